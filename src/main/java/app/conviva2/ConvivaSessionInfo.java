package app.conviva2;

import java.util.Objects;

/**
 * What one Conviva session knows: the content (custom) info, the device info and the settings.
 * Replaced by copies; copy$default keeps each field whose mask bit (custom 1, device 2,
 * settings 4) is set and takes the given value for the others.
 */
public final class ConvivaSessionInfo {
    public final ConvivaCustomInfo customInfo;
    public final ConvivaDeviceInfo deviceInfo;
    public final ConvivaSettingsInfo settingsInfo;

    public ConvivaSessionInfo(ConvivaCustomInfo customInfo, ConvivaDeviceInfo deviceInfo, ConvivaSettingsInfo settingsInfo) {
        this.customInfo = customInfo;
        this.deviceInfo = deviceInfo;
        this.settingsInfo = settingsInfo;
    }

    /**
     * Mask bit 1 leaves customInfo at its default, null.
     */
    public ConvivaSessionInfo(ConvivaCustomInfo customInfo, ConvivaDeviceInfo deviceInfo, ConvivaSettingsInfo settingsInfo, int mask, Object marker) {
        this((mask & 1) != 0 ? null : customInfo, deviceInfo, settingsInfo);
    }

    public final ConvivaSessionInfo copy(ConvivaCustomInfo customInfo, ConvivaDeviceInfo deviceInfo, ConvivaSettingsInfo settingsInfo) {
        return new ConvivaSessionInfo(customInfo, deviceInfo, settingsInfo);
    }

    public static ConvivaSessionInfo copy$default(ConvivaSessionInfo input, ConvivaCustomInfo customInfo, ConvivaDeviceInfo deviceInfo, ConvivaSettingsInfo settingsInfo, int mask, Object marker) {
        return input.copy(
                (mask & 1) != 0 ? input.customInfo : customInfo,
                (mask & 2) != 0 ? input.deviceInfo : deviceInfo,
                (mask & 4) != 0 ? input.settingsInfo : settingsInfo);
    }

    public final ConvivaCustomInfo getCustomInfo() {
        return customInfo;
    }

    /**
     * The custom info under the name the analytics parameters read it by.
     */
    public final ConvivaCustomInfo getContentInfo() {
        return customInfo;
    }

    public final ConvivaDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public final ConvivaSettingsInfo getSettingsInfo() {
        return settingsInfo;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConvivaSessionInfo)) {
            return false;
        }
        ConvivaSessionInfo that = (ConvivaSessionInfo) other;
        return Objects.equals(customInfo, that.customInfo) && Objects.equals(deviceInfo, that.deviceInfo) && Objects.equals(settingsInfo, that.settingsInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customInfo, deviceInfo, settingsInfo);
    }

    @Override
    public String toString() {
        return "ConvivaSessionInfo(customInfo=" + customInfo + ", deviceInfo=" + deviceInfo + ", settingsInfo=" + settingsInfo + ')';
    }
}
