package mapper;

import cast.ChromeCastDevice;

import com.google.android.gms.cast.CastDevice;

/**
 * Turns the device of the current cast session into the cast layer's device model; that device is
 * the selected one.
 */
public final class DeviceConverter {

    private DeviceConverter() {
    }

    public static ChromeCastDevice fromCastDevice(CastDevice device) {
        String name = device.getFriendlyName();
        return new ChromeCastDevice(device.getDeviceId(), name != null ? name : "", true);
    }
}
