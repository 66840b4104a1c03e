package app.cast3;

import cast.ChromeCastDevice;

import java.util.List;

/**
 * Callback that receives the list of ChromeCastDevice when the cast devices change.
 */
public interface AudioTracksListener {
    void onDevicesChanged(List<ChromeCastDevice> devices);
}
