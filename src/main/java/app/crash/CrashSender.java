package app.crash;

/**
 * Receives the cast layer's crash-report breadcrumbs.
 */
public interface CrashSender {
    void sendCrash(String message);

    /**
     * Session-state breadcrumbs go the same way as every other message.
     */
    default void log(String message) {
        sendCrash(message);
    }
}
