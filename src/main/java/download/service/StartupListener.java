package download.service;

/**
 * A single-method interface, so a lambda can implement it.
 */
public interface StartupListener {

    /**
     * Callback to be called when the manager has started up
     */
    void startupComplete();
}
