package app.cast3;

import cast.ChromecastDevice;

import java.util.List;

/**
 * Callback that receives a list of ChromecastDevice when audio tracks change.
 */
public interface AudioTracksListener {
    void onAudioTracksChanged(List<ChromecastDevice> list);
}
