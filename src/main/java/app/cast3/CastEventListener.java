package app.cast3;

import cast.PlaybackEvent;

import java.util.List;

import app.cast2.ChromeCastMedia;
import app.cast2.MediaTrack;

/**
 * Callbacks for media track list, disconnection, media status, position with duration, and
 * playback state changes.
 */
public interface CastEventListener {

    void onMediaTracksChanged(List<MediaTrack> tracks);

    void onDisconnected();

    void onMediaStatusChanged(ChromeCastMedia media);

    void onPositionChanged(long position, long duration);

    void onPlaybackStateChanged(PlaybackEvent event);
}
