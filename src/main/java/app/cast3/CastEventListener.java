package app.cast3;

import cast.PlaybackEvent;

import java.util.List;

import media.ChromecastMedia;
import app.cast2.MediaTrack;

/**
 * Callbacks for device list, disconnection, media status, position with duration, and text track
 * changes.
 */
public interface CastEventListener {

    void onDevicesChanged(List<MediaTrack> list);

    void onDisconnected();

    void onMediaStatusChanged(ChromecastMedia media);

    void onPositionChanged(long position, long duration);

    void onTextTracksChanged(PlaybackEvent event);
}
