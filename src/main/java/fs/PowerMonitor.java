package fs;

import com.briridor.virtuososdk.client.IServerSettings;

import java.net.URL;

/**
 * The SDK's registration with the backplane server, implemented by ServerSettingsImpl: the
 * device's status (active, suspended, blocked), its ids and credentials, the licence and the
 * times of the last and next checks. The listener hears every change of the stored settings.
 */
public interface PowerMonitor {

    void setStatusSuspended();

    boolean isAccountBlocked();

    boolean isEnabled();

    void setStatusActive();

    long getLastUpdateTime();

    long getNextCheckTime();

    String getAuthToken();

    boolean isSettingsLoaded();

    void resetSettings();

    void setExternalDeviceId(String externalDeviceId);

    void setDeviceId(String deviceId);

    String getDeviceId();

    String getDeviceIdOrDefault();

    void setDebugMode(boolean value);

    long getRetryDelay();

    int getStatus();

    int getStatusCode();

    IServerSettings refresh();

    int getAttemptCount();

    void incrementRetryCount();

    void setTimeout(long timeout);

    URL getServerUrl();

    String getProductId();

    String getServerVersion();

    void clearSettings();

    void setListener(Listener listener);

    boolean isSyncDue();

    void updateLastCheckTime();

    long getLastSettingsUpdate();

    boolean isLicenseValid();

    boolean isLicenseCached();

    void setStatus(int status);

    long getStatusTimestamp();

    long getLicenseExpiry();

    void setCredentials(String aClient, String aUser, String privateKey, String publicKey);

    long getSyncTime();

    /** Hears that the stored registration settings changed. */
    interface Listener {
        void onChange();
    }
}
