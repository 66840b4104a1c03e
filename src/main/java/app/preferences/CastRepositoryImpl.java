/*
 * Keeps the offline-download state in a private SharedPreferences file and mirrors it in volatile
 * fields. read() loads the flags and the config, ensureInitialised() runs it lazily only while
 * nothing has been read yet, and reload() forces it again and marks the preferences loaded. The
 * getters call ensureInitialised before returning a field, except isLoaded and the start marker.
 * Writers set the field, then queue the same value to disk with apply(). Methods that change
 * stored values are synchronized on the instance, while plain getters read the volatile fields
 * without the lock.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.offline.OfflineConfig;
import app.offline.VirtuosoConfig;

/**
 * SharedPreferences-backed OfflinePreferences. The stored values are read into memory by reload();
 * the "start in progress" marker lives in memory only.
 */
public final class CastRepositoryImpl implements OfflinePreferences {
    static final String PREFS_NAME = "offline_preferences";
    static final String KEY_BACKPLANE_URL = "backplaneUrl";
    static final String KEY_APP_SIGNATURE = "appSignature";
    static final String KEY_APP_KEY = "appKey";
    static final String KEY_USER_ID = "userId";
    static final String KEY_MAXIMUM_STORAGE = "maximumStorage";
    static final String KEY_MINIMAL_HEADROOM = "minimalHeadroom";
    static final String KEY_USE_DPS = "useDps";
    static final String KEY_AUTHENTICATED = "authenticated";
    static final String KEY_ENGINE_STARTED = "engineStarted";
    static final String KEY_MOBILE_DOWNLOADING = "mobileDownloading";

    private final SharedPreferences preferences;
    /**
     * Set by read() and by clear(); once it is true, ensureInitialised no longer touches the file.
     */
    private volatile boolean initialised;
    /**
     * Only reload() sets this, not the lazy first read, so isLoaded tells whether reload has run
     * in this process.
     */
    private volatile boolean loaded;
    private volatile boolean starting;
    private volatile boolean authenticated;
    private volatile boolean engineStarted;
    private volatile boolean mobileDownloading;
    private volatile OfflineConfig offlineConfig;

    public CastRepositoryImpl(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void ensureInitialised() {
        if (!initialised) {
            read();
        }
    }

    @Override
    public synchronized void reload() {
        read();
        loaded = true;
    }

    private void read() {
        authenticated = preferences.getBoolean(KEY_AUTHENTICATED, false);
        engineStarted = preferences.getBoolean(KEY_ENGINE_STARTED, false);
        mobileDownloading = preferences.getBoolean(KEY_MOBILE_DOWNLOADING, false);
        offlineConfig = readConfig();
        initialised = true;
    }

    private OfflineConfig readConfig() {
        // The backplane URL alone decides whether a config exists: without it the result is null
        // even when the other config keys are stored.
        if (!preferences.contains(KEY_BACKPLANE_URL)) {
            return null;
        }
        VirtuosoConfig virtuosoConfig = new VirtuosoConfig(
                preferences.getString(KEY_BACKPLANE_URL, null),
                preferences.getString(KEY_APP_SIGNATURE, null),
                preferences.getString(KEY_APP_KEY, null),
                preferences.getString(KEY_USER_ID, null));
        // The defaults here (storage -1, headroom 512, DPS on) apply only to keys that are missing
        // while a backplane URL is stored.
        return new OfflineConfig(virtuosoConfig,
                preferences.getInt(KEY_MAXIMUM_STORAGE, -1),
                preferences.getInt(KEY_MINIMAL_HEADROOM, 512),
                preferences.getBoolean(KEY_USE_DPS, true));
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isAuthenticated() {
        ensureInitialised();
        return authenticated;
    }

    @Override
    public synchronized void onEngineAuthenticated() {
        ensureInitialised();
        authenticated = true;
        // apply() writes asynchronously; the field is set first so that reads in this process see
        // the change at once.
        preferences.edit().putBoolean(KEY_AUTHENTICATED, true).apply();
    }

    @Override
    public boolean isEngineStarted() {
        ensureInitialised();
        return engineStarted;
    }

    /**
     * Saving a config starts the engine for its user (the service starter may then start the
     * download service). A config for another user than the stored one starts that user afresh:
     * the authentication flag is reset, so isFirstStart() answers true again.
     */
    @Override
    public synchronized void saveConfig(OfflineConfig config) {
        ensureInitialised();
        VirtuosoConfig credentials = config.getVirtuosoConfig();
        // Captured before any change, so the user check below compares against the config stored
        // until now.
        OfflineConfig previous = offlineConfig;
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY_BACKPLANE_URL, credentials.backplaneUrl)
                .putString(KEY_APP_SIGNATURE, credentials.appSignature)
                .putString(KEY_APP_KEY, credentials.appKey)
                .putString(KEY_USER_ID, credentials.userId)
                .putInt(KEY_MAXIMUM_STORAGE, config.getMaximumStorage())
                .putInt(KEY_MINIMAL_HEADROOM, config.getMinimalHeadroom())
                .putBoolean(KEY_USE_DPS, config.getUseDps());
        // Example: the stored userId is "a" and the new config carries "b", so authenticated
        // becomes false. A first save (previous null) or the same user keeps the flag.
        // Objects.equals treats two null ids as equal.
        if (previous != null && !java.util.Objects.equals(previous.getVirtuosoConfig().userId, credentials.userId)) {
            authenticated = false;
            editor.putBoolean(KEY_AUTHENTICATED, false);
        }
        // Every save, even a repeated one, marks the engine started. All keys, including a reset
        // authentication flag, go out in this single apply.
        engineStarted = true;
        editor.putBoolean(KEY_ENGINE_STARTED, true).apply();
        offlineConfig = config;
    }

    @Override
    public OfflineConfig getOfflineConfig() {
        ensureInitialised();
        return offlineConfig;
    }

    @Override
    public boolean isFirstStart() {
        ensureInitialised();
        // It turns false only after onEngineAuthenticated, and true again after a user change in
        // saveConfig or after clear.
        return !authenticated;
    }

    @Override
    public boolean isMobileDownloadingEnabled() {
        ensureInitialised();
        return mobileDownloading;
    }

    @Override
    public synchronized void setMobileDownloadingEnabled(boolean enabled) {
        ensureInitialised();
        mobileDownloading = enabled;
        preferences.edit().putBoolean(KEY_MOBILE_DOWNLOADING, enabled).apply();
    }

    @Override
    public void beginStart() {
        // The start marker is never written to the preferences, so it is false again in a new
        // process; these three methods take no lock.
        starting = true;
    }

    @Override
    public void endStart() {
        starting = false;
    }

    @Override
    public boolean isStarting() {
        return starting;
    }

    @Override
    public synchronized void clear() {
        preferences.edit().clear().apply();
        authenticated = false;
        engineStarted = false;
        mobileDownloading = false;
        offlineConfig = null;
        starting = false;
        // Left true so the next getter does not re-read the file that was just emptied; loaded
        // keeps its previous value.
        initialised = true;
    }
}
