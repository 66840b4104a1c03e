package app.check;

public final class Preconditions {
    /**
     * Throws IllegalStateException when expression is false, with String.valueOf(errorMessage) as the
     * message. A null errorMessage gives "null".
     */
    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
