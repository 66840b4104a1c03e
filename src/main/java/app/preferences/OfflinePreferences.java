package app.preferences;

import app.offline.OfflineConfig;

/**
 * Persistent state of the offline download feature: the configuration received at startup, the
 * engine and authentication flags, the mobile-data setting, and the in-memory "start in
 * progress" marker used by the download handler. Bound in Koin to CastRepositoryImpl.
 */
public interface OfflinePreferences {
    /** Makes sure the stored values have been read once; cheap when they already are. */
    void ensureInitialised();

    /** Reads the stored values again and marks the preferences as loaded. */
    void reload();

    /** True once reload() has run in this process. */
    boolean isLoaded();

    /** True after the engine was authenticated and until clear(). */
    boolean isAuthenticated();

    /** Records that the engine has been authenticated. */
    void onEngineAuthenticated();

    /** True once startup has saved a config (the engine was started) and until clear(). */
    boolean isEngineStarted();

    void saveConfig(OfflineConfig config);

    /** The configuration stored by saveConfig, or null when none is stored. */
    OfflineConfig getOfflineConfig();

    /** True while the engine has never been authenticated for the stored user. */
    boolean isFirstStart();

    boolean isMobileDownloadingEnabled();

    void setMobileDownloadingEnabled(boolean enabled);

    /** Marks an engine (re)start for a download as in progress. */
    void beginStart();

    /** Ends the marker set by beginStart. */
    void endStart();

    boolean isStarting();

    /** Removes every stored value and resets the in-memory state. */
    void clear();
}
