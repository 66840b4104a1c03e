package app.check;

import logging.LogWriter;

public final class LogHelper {
    public static void logError(String str) {
        LogWriter.write(truncateForLog(str));
    }

    public static void logAtLevel(String str, int i) {
        LogWriter.writeAtLevel(truncateForLog(str), i);
    }

    /**
     * Strings of 124 chars or more keep the first 124 chars plus "...", so a 130-char message
     * becomes 127 chars.
     */
    public static String truncateForLog(String inputString) {
        if (inputString.length() >= 124) {
            return inputString.substring(0, 124) + "...";
        }
        return inputString;
    }

    public static void throwRuntimeFailure() throws RuntimeException{
        LogWriter.fail();
    }

    public static void logWarningAtLevel(String str, int i) {
        LogWriter.writeWarningAtLevel(truncateForLog(str), i);
    }
}
