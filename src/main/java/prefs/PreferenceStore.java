package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The private preferences file of the download SDK's device-level values (for example the device
 * UUID that DeviceUuidProvider keeps).
 */
public final class PreferenceStore {

    public static final String FILE_NAME = "com.briridor.virtuososdk.device";

    private PreferenceStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
