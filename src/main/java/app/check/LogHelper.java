/*
 * Static logging helpers that pass each message through truncateForLog before handing it to
 * LogWriter, plus a direct passthrough to LogWriter.fail.
 */
package app.check;

import logging.LogWriter;

public final class LogHelper {
    public static void logError(String message) {
        LogWriter.write(truncateForLog(message));
    }

    public static void logAtLevel(String message, int level) {
        LogWriter.writeAtLevel(truncateForLog(message), level);
    }

    public static String truncateForLog(String inputString) {
        // A 200-character message becomes its first 124 characters plus "...", 127 in all. Exactly
        // 124 characters also gets the suffix, and a null message throws NullPointerException.
        if (inputString.length() >= 124) {
            return inputString.substring(0, 124) + "...";
        }
        return inputString;
    }

    public static void throwRuntimeFailure() throws RuntimeException{
        LogWriter.fail();
    }

    public static void logWarningAtLevel(String message, int level) {
        LogWriter.writeWarningAtLevel(truncateForLog(message), level);
    }
}
