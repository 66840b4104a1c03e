/*
 * Supplies a device identifier that stays the same across calls: a value stored in preferences is
 * returned first, otherwise one is taken from the Android secure ID, or a random UUID, and saved.
 */
package device;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import prefs.PreferenceStore;

public final class DeviceUuidProvider {
    public static final DeviceUuidProvider INSTANCE = new DeviceUuidProvider();

    /**
     * Reads before generating, so preferences are written only when no stored value exists.
     */
    public final String getDeviceUuid(Context context) {
        String persisted = readStoredUuid(context);
        if (persisted != null) {
            return persisted;
        }
        return generateDeviceUuid(context);
    }

    public final String generateDeviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A missing or empty id, or the one fixed value rejected here, is replaced by a random UUID.
        if (androidId == null || androidId.length() == 0 || androidId.equals("9774d56d682e549c")) {
            androidId = UUID.randomUUID().toString();
        }
        // commit writes synchronously, so later calls find this value and return it without
        // reading the system setting.
        PreferenceStore.getPreferences(context).edit().putString("briridor_device_uuid_key", androidId).commit();
        return androidId;
    }

    /**
     * Returns null when no identifier has been stored yet.
     */
    public final String readStoredUuid(Context context) {
        return PreferenceStore.getPreferences(context).getString("briridor_device_uuid_key", null);
    }
}
