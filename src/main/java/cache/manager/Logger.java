package cache.manager;

import android.oem.OemLog;

/**
 * Static-only wrapper. Every call forwards to OemLog with the tag object unchanged, so callers
 * such as AssetFileManager pass this as the tag.
 */
public final class Logger {

    /**
     * Logs a verbose message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logVerbose(Object tag, String msg) {
        OemLog.verbose(tag, msg);
    }

    /**
     * Logs an exception.
     *
     * @param tag tag
     * @param msg message
     * @param tr  throwable to be logged
     */
    public static void logException(Object tag, String msg, Throwable tr) {
        // Passes the throwable along with the message, unlike logError.
        OemLog.errorWithCause(tag, msg, tr);
    }

    /**
     * Logs an info message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logInfo(Object tag, String msg) {
        OemLog.debug(tag, msg);
    }

    /**
     * Logs a debug message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logDebug(Object tag, String msg) {
        OemLog.info(tag, msg);
    }

    /**
     * Logs a warning message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logWarning(Object tag, String msg) {
        OemLog.warn(tag, msg);
    }

    /**
     * Logs an error message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logError(Object tag, String msg) {
        OemLog.error(tag, msg);
    }
}
