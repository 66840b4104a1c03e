package cache.manager;

import android.oem.OemLog;

/**
 * Static logging used by the audio, speech and OEM classes: every call forwards to {@link OemLog}
 * at its level, with the tag object unchanged.
 */
public final class Log2 {

    private Log2() {
    }

    public static void logVerbose(Object tag, String msg) {
        OemLog.verbose(tag, msg);
    }

    public static void logDebug(Object tag, String msg) {
        OemLog.debug(tag, msg);
    }

    public static void logInfo(Object tag, String msg) {
        OemLog.info(tag, msg);
    }

    public static void logWarning(Object tag, String msg) {
        OemLog.warn(tag, msg);
    }

    public static void logError(Object tag, String msg) {
        OemLog.error(tag, msg);
    }

    public static void logException(Object tag, String msg, Throwable tr) {
        OemLog.errorWithCause(tag, msg, tr);
    }

    public static void debug(Object tag, String msg) {
        OemLog.debug(tag, msg);
    }

    public static void error(Object tag, String msg) {
        OemLog.error(tag, msg);
    }
}
