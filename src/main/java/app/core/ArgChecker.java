package app.core;

/**
 * Argument checks for the start-up code.
 */
public final class ArgChecker {

    private ArgChecker() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
