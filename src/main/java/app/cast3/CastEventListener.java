package app.cast3;

import cast.PlaybackEvent;

import java.util.List;

import app.cast2.ChromeCastMedia;
import app.cast2.MediaTrack;

/**
 * Callbacks for device list, disconnection, media status, position with duration, and text track
 * changes.
 */
public interface CastEventListener {

    void onDevicesChanged(List<MediaTrack> list);

    void onDisconnected();

    void onMediaStatusChanged(ChromeCastMedia media);

    void onPositionChanged(long position, long duration);

    void onTextTracksChanged(PlaybackEvent event);
}
