/*
 * Declares the single callback that HeadsetReceiver and MuteState call to signal a device change.
 */
package app.volume;

public interface DeviceChangeListener {
    void onDeviceChanged();
}
