package app.check;

public final class Preconditions {
    /**
     * Throws IllegalStateException when z is false, with String.valueOf(obj) as the message. A
     * null obj gives "null".
     */
    public static void checkState(boolean z, Object obj) {
        if (!z) {
            throw new IllegalStateException(String.valueOf(obj));
        }
    }
}
