package app.json2;

import org.json.JSONException;
import org.json.JSONObject;

import android.oem.OemLog;

/**
 * A JSONObject that does not throw on invalid values in a put
 */
public class SafeJsonObject extends JSONObject {

    /**
     * A safe put that returns a result if the put was successful.
     * @param key The key to add
     * @param value The value to add
     * @return True if the put was successful, false if it failed or the value was null
     */
    public boolean putSafe(String key, Object value) {
        // A null value is never stored and returns false, the same result as a failed put.
        if (value != null) {
            try {
                super.put(key, value);
                return true;
            } catch (JSONException e) {
                // A rejected put is logged and reported as false instead of being thrown.
                OemLog.error(this, "Error adding to JSON");
                return false;
            }
        }
        return false;
    }
}
