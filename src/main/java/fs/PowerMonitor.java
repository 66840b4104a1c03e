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

    /** The server requires a permission check for queued assets (rpq): settings row requirePermissionOnQueued. */
    boolean isRpqEnabled();

    /** Default expire-after-download ("ead") for an asset that sets none: settings row expireAfterDownload. */
    long getDefaultEndTime();

    /** Default expire-after-play ("eap") for an asset that sets none: settings row expireAfterPlay. */
    long getDefaultExpiryTime();

    /** The server's download rules are switched off, so no quota applies: settings row serverDisabled. */
    boolean isCharging();

    /** Max downloads per account (MDA), -1 = unlimited: settings row maxAccountDownload. */
    long getMaxBytes();

    /** Max downloads of one asset (MAD), -1 = unlimited: settings row maxAssetDownloads. */
    long getMaxCount();

    /** Max copies of one asset (MAC), -1 = unlimited: settings row maxAssetCopies. */
    long getMaxDuration();

    /** The application key of the registration (settings row publicKey). */
    String getApplicationKey();

    /** The application secret of the registration (settings row privateKey). */
    String getApplicationSecret();

    /** The backplane user of this device (settings row deviceUserId). */
    String getUserId();

    /** Hears that the stored registration settings changed. */
    interface Listener {
        void onChange();
    }
}
