package app.cast3;

import cast.ChromeCastDevice;

import java.util.List;

/**
 * Callback that receives a list of ChromecastDevice when audio tracks change.
 */
public interface AudioTracksListener {
    void onAudioTracksChanged(List<ChromeCastDevice> list);
}
