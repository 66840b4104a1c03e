package engine;

/**
 * Hears that the downloader has finished its cleanup (all running downloads stopped and released),
 * so that it can be replaced.
 */
public interface CleanupListener {

    void cleanupComplete();
}
