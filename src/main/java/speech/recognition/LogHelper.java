/*
 * Lazily created singleton that forwards each message, tagged with its origin object, to OemLog at
 * error level.
 */
package speech.recognition;

import android.oem.OemLog;

public class LogHelper {

    /**
     * Singleton instance
     */
    public static LogHelper instance;

    /**
     * Retrieve the singleton instance
     */
    public static LogHelper getInstance() {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    public void log(Object origin, String m) {
        OemLog.error(origin, m);
    }

}
