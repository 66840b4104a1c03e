package util;

/**
 * Argument and state checks shared by the audio, speech and OEM classes. A failed argument check
 * throws IllegalArgumentException, a failed state check IllegalStateException.
 */
public final class ArgChecker {

    private ArgChecker() {
    }

    /** Fails when value is null. */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /** Fails when any of the values is null; names lists them for the message. */
    public static void checkAllNotNull(String names, Object... values) {
        if (values == null) {
            throw new IllegalArgumentException(names + " must not be null");
        }
        for (Object value : values) {
            checkNotNull(names, value);
        }
    }

    /** Fails when value is null or empty. */
    public static void checkString(String name, String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name + " must be a non-empty string");
        }
    }

    /** Fails when condition is false: name must be as requirement says. */
    public static void checkArgument(String name, String requirement, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(name + " must be " + requirement);
        }
    }

    /** Fails with message when condition about arg is false. */
    public static void checkArgument(Object arg, boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message + " (got " + arg + ")");
        }
    }

    /** Same check as {@link #checkArgument(String, String, boolean)}. */
    public static void checkTrue(String name, String requirement, boolean condition) {
        checkArgument(name, requirement, condition);
    }

    /** Fails with message when owner is not in the state that condition describes. */
    public static void checkState(Object owner, boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(OemLogName.of(owner) + message);
        }
    }

    /** Checks that a named value is present and hands it back. */
    public static Object check(String key, Object value) {
        checkNotNull(key, value);
        return value;
    }

    private static final class OemLogName {
        static String of(Object owner) {
            return owner == null ? "" : ClassNames.nameOf(owner instanceof Class ? (Class<?>) owner : owner.getClass()) + ": ";
        }
    }
}
