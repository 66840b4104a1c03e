package logging;

import android.util.Log;

/**
 * Writes check messages to the Android log: errors, messages at a given log level, warnings at a
 * given level, and a failure that stops the caller.
 */
public final class LogWriter {

    private static final String TAG = "Check";

    private LogWriter() {
    }

    /** Logs an error message. */
    public static void write(String message) {
        Log.e(TAG, message);
    }

    /** Logs a message at the given {@link Log} priority (VERBOSE .. ASSERT). */
    public static void writeAtLevel(String message, int level) {
        Log.println(clamp(level), TAG, message);
    }

    /** Logs a warning; the level is the priority above which it is written as an error. */
    public static void writeWarningAtLevel(String message, int level) {
        Log.println(level > Log.WARN ? clamp(level) : Log.WARN, TAG, message);
    }

    /** Reports a failed check by throwing. */
    public static void fail() throws RuntimeException {
        throw new RuntimeException("Check failed");
    }

    private static int clamp(int level) {
        return Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
    }
}
