/*
 * Serves server settings from a lazily created DownloadManager: reads go straight to its data
 * store, and writes go through saveAsync. saveAsync posts the write to a handler on the main
 * looper and runs it inline on other threads. The store's progress listener is attached when the
 * store is created. On each change code it rebroadcasts the flags, clears the cached license check
 * on bit 0x800000, and notifies the PowerMonitor listener. License checks cache the
 * LicenseCheckFactory result in cachedLicense, lastStatus and firstRun. Host, port and security
 * are derived from the server URL supplied by SdkConfig.delegate.
 */
package com.briridor.virtuososdk.internal.impl;

import android.util.Log;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.briridor.common.utility.LicenseCheckFactory;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.client.IServerSettings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import device.DeviceUuidProvider;
import app.injection.DatabaseHolder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import fs.PowerMonitor;
import settings.Preferences;
import app.download3.DownloadManager;
import app.work.WorkScheduler;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Concrete implementation of the IServerSettings interface
 */
public final class ServerSettingsImpl implements PowerMonitor, IServerSettings {

    //region Class Members
    public final Context context;
    /**
     * Returned as the product id, put in the broadcast bundle and used as the prefix of the
     * broadcast action.
     */
    public final String authority;
    /**
     * Built on the first getValue; SYNCHRONIZED mode runs the initializer once even when several
     * threads race. The same call registers the progress listener.
     */
    public final Lazy<DownloadManager> settingsStore;

    /**
     * Computed once from CommonUtil.isBackplaneDisabled and then kept for the object's lifetime;
     * isSettingsLoaded reports this value.
     */
    public final Lazy<Boolean> persistenceReady;
    /**
     * Empty means the license check has not run or was reset, so isLicenseValid and
     * isLicenseCached run it again. A null or empty stored license keeps the field empty and makes
     * the check rerun on every call.
     */
    public String cachedLicense;
    /**
     * True when the last license check returned 0; isLicenseValid returns false whenever this is
     * false.
     */
    public boolean firstRun;
    /**
     * Result of the last license check, handed to handleLicenseError when the check did not return
     * 0.
     */
    public int lastStatus;

    public PowerMonitor.Listener listener;
    /**
     * Created on the first persistSettings call and reused afterwards.
     */
    public WorkScheduler backplaneClient;
    /**
     * Set by the first progress callback; after that, refresh no longer touches the store.
     */
    public boolean settingsLoaded;
    //endregion

    //region Constructor
    public ServerSettingsImpl(Context appContext, String authority) {

        this.context = appContext;

        this.authority = authority;
        settingsStore = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<DownloadManager>() {
            public DownloadManager invoke() {
                Logger.Companion.debug("Entering lazy settings instantiation");
                DownloadManager store = DownloadManager.instance.getOrCreate(context);

                store.setProgressListener(new Function1<Integer, Unit>() {
                    public final Unit invoke(Integer code) {
                        // Set before the code is examined, so a callback with a null code also
                        // counts as loaded.
                        settingsLoaded = true;
                        if (code != null) {
                            persistSettings(code);
                            clearLicenseCache(code);
                            // Worked example: code 0x800400 is rebroadcast, clears the license
                            // cache because bit 0x800000 is set, and notifies the listener because
                            // bit 0x400 is set. Code 0x1 is only rebroadcast.
                            if ((code & 0x400) > 0) {
                                if (listener != null) listener.onChange();
                            }
                        }
                        // A null code is not broadcast but still notifies the listener.
                        if (code == null) {
                            if (listener != null) {
                                listener.onChange();
                            }
                        }
                        return Unit.INSTANCE;
                    }
                });

                return store;

            }
        });

        persistenceReady = LazyKt.lazy(new Function0<Boolean>() {
            public Boolean invoke() {
                return CommonUtil.isBackplaneDisabled(context);
            }
        });

        cachedLicense = "";
    }

    //endregion

    //region Properties
    /**
     * Set the settings status to suspended.
     */
    @Override
    public void setStatusSuspended() {
        setStatus(3);
    }

    /**
     * @return true if the account is blocked
     */
    @Override
    public boolean isAccountBlocked() {
        // Status 4 is the blocked state; setStatus(4) also clears the stat_auth credential.
        return getSettingsStoreInstance().getDataStore().getAuthenticationStatus() == 4;
    }

    /**
     * @return True if enabled.
     */
    @Override
    public boolean isEnabled() {
        return getSettingsStoreInstance().getDataStore().getDownloadEnabled();
    }

    /**
     * Set the settings status to active.
     */
    @Override
    public void setStatusActive() {
        setStatus(1);
    }

    /**
     * Obtain the last update time that we had a successful setting change.
     *
     * @return the time stamp.
     */
    @Override
    public long getLastUpdateTime() {
        return getSettingsStoreInstance().getDataStore().getModifiedAt();
    }

    /**
     * The next permitted check for the backplane.
     *
     * @return the time stamp.
     */
    @Override
    public long getNextCheckTime() {
        // Worked example: with a retention of 2 days, this is the last authentication time plus
        // 172,800,000 ms.
        return getLastCheckTime() + getSyncInterval();
    }

    /**
     * Obtain the auth token.
     *
     * @return the auth token.
     */
    @Override
    public String getAuthToken() {
        return getSettingsStoreInstance().getSetting("stat_auth");
    }

    public int getRetentionDays() {
        return getSettingsStoreInstance().getDataStore().getAppLaunchFrequencyDays();
    }

//endregion

    //region Methods

    @Override
    public boolean isSettingsLoaded() {
        // Reports the cached isBackplaneDisabled result, not the settingsLoaded flag.
        return isPersistenceReady();
    }

    /**
     * Synchronized, so concurrent progress callbacks send their broadcasts one at a time. Any
     * exception is logged and swallowed, so the listener still goes on to clearLicenseCache.
     */
    public final synchronized void persistSettings(int flags) {
        try {
            Bundle data = new Bundle();
            data.putString("com.briridor.virtuososdk.client.pckg", authority);
            data.putInt("flags", flags);
            if (backplaneClient == null) {
                // The scheduler's flag depends on whether this runs outside the main app process.
                boolean notMainProcess = SdkConfig.ProcessUtils.getProcessType(context)
                        != SdkConfig.ProcessUtils.ProcessType.MAIN_PROCESS;
                backplaneClient = new WorkScheduler(notMainProcess);
            }
            if (backplaneClient != null) {
                backplaneClient.resetPermissionsWithFlags(flags);
            }

            // The action is built from the authority, and the broadcast is sent to both the client
            // and the service receivers.
            SdkConfig.BroadcastHelper.sendBroadcast(authority + ".virtuoso.intent.action.BACKPLANE_UPDATED", data,
                    VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
        } catch (Exception e) {
            Logger.Companion.error("persist exception: " + e.getMessage());
        }
    }

    public final boolean isPersistenceReady() {
        return persistenceReady.getValue();
    }

    public final DownloadManager getSettingsStoreInstance() {
        return settingsStore.getValue();
    }

    /**
     * Only bit 0x800000 clears the cache, which forces the next license query to rerun the check.
     */
    public final synchronized void clearLicenseCache(int flags) {
        if ((flags & 0x800000) > 0) {
            try {
                cachedLicense = "";
            } catch (Exception e) {
                Logger.Companion.error("Issue resetting cached license value upon key change: " + e.getMessage());
            }
        }
    }

    /**
     * Obtain the last time in milliseconds since 1970, that we did a sync check.
     *
     * @return the time stamp.
     */
    public long getLastCheckTime() {
        return getSettingsStoreInstance().getDataStore().getLastAuthentication();
    }

    /**
     * Reset the settings tracker data.
     */
    @Override
    public void resetSettings() {
        // Replaces the whole data store with a new Preferences object.
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().setDataStore(new Preferences());
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    public String getStoredLicense() {
        return getSettingsStoreInstance().getDataStore().getLicenseKey();
    }

    /**
     * Set the external Id for this device.
     */
    @Override
    public void setExternalDeviceId(String externalDeviceId) {
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().removeEntry(externalDeviceId);
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Returns the last authentication time; isLicenseValid and getLicenseExpiry use it as the base
     * time for expiry.
     */
    public long getPollInterval() {
        return getSettingsStoreInstance().getDataStore().getLastAuthentication();
    }

    /**
     * Set the device id.
     */
    @Override
    public void setDeviceId(String deviceId) {
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().setBaseUrl(deviceId);
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    /// Public Properties

    @Override
    public String getDeviceId() {
        return getSettingsStoreInstance().getDataStore().getDeviceId();
    }

    /**
     * The external device id, or the generated device id if none was set.
     *
     * @return the device id.
     */
    @Override
    public String getDeviceIdOrDefault() {
        String externalId = getSettingsStoreInstance().getDataStore().getExternalDeviceId();
        // Falls back to the generated device UUID only when no external id is stored.
        return externalId == null ? DeviceUuidProvider.INSTANCE.getDeviceUuid(context) : externalId;
    }

    @Override
    public void setDebugMode(final boolean value) {
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().setWifiOnly(value);
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Duration to wait before retrying a failed settings synchronisation.
     *
     * @return the duration.
     */
    @Override
    public long getRetryDelay() {
        return getSettingsStoreInstance().getDataStore().getMaxOfflineTime();
    }

    /**
     * Obtain the settings status; negative codes are reported as 0.
     *
     * @return settings status code.
     */
    @Override
    public int getStatus() {
        // Negative codes are clamped, so a stored -1 reads as 0, which the license checks treat as
        // invalid.
        int code = getStatusCode();
        if (code < 0)
            code = 0;
        return code;
    }

    @Override
    public int getStatusCode() {
        final int code = getSettingsStoreInstance().getDataStore().getAuthenticationStatus();
        // Suspended Rule
        if (code == 3 && getRetryDelay() <= 0) {
            return 0;
        }
        return code;
    }

    @Override
    public IServerSettings refresh() {
        // Only runs while no progress callback has arrived yet. On the main looper, the first
        // store access is posted so that creating the store does not run on the main thread. The
        // method returns this at once, before the posted work runs.
        if (!settingsLoaded) {
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                CommonUtil.postOnHandler(new Runnable() {
                    public void run() {
                        try {
                            getSettingsStoreInstance().getDataStore();
                        } catch (Exception e) {
                            Logger.Companion.error("Exception in fetching server settings");
                        }
                    }

                });
            } else {
                getSettingsStoreInstance().getDataStore();
            }
        }
        return this;
    }

    /**
     * Obtain the attempt count for this priority retry.
     *
     * @return the attempt count
     */
    @Override
    public int getAttemptCount() {
        return getSettingsStoreInstance().getDataStore().getAppLaunchCount();
    }

    /**
     * Increment the retry count and save it.
     */
    @Override
    public void incrementRetryCount() {
        saveAsync(new Function0<Unit>() {
            public void save() {
                // Reads the current count when the save runs and adds one, so a count of 2 becomes
                // 3.
                settingsStore.getValue().setPriority(getAttemptCount() + 1);
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void setTimeout(final long timeout) {
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().setMaxSize(timeout);
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Get the server url set for this app.
     *
     * @return URL object or null if not set or invalid.
     */
    @Override
    public URL getServerUrl() {
        URL result = null;
        // A missing or malformed URL yields null; the malformed case is logged only at debug
        // level.
        String proxyUrl = SdkConfig.delegate.getServerUrl();
        if (proxyUrl != null) {
            try {
                result = new URL(proxyUrl);
            } catch (MalformedURLException e) {
                Logger.Companion logger = Logger.Companion;
                if (logger.isLoggable(Log.DEBUG)) {
                    logger.debug("This exception has been gracefully handled.  Logging here for tracking purposes.", e);
                }
            }
        }
        return result;
    }

    @Override
    public String getProductId() {
        return authority;
    }

    /**
     * Obtain the server version.
     *
     * @return the version.
     */
    @Override
    public String getServerVersion() {
        return SERVER_VERSION;
    }

    /**
     * Clear the saved settings.
     */
    @Override
    public void clearSettings() {
        saveAsync(new Function0<Unit>() {
            public void save() {
                settingsStore.getValue().start();
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void setListener(PowerMonitor.Listener listener) {
        this.listener = listener;
    }
    //endregion

    @Override
    public boolean isSyncDue() {

        int days = getRetentionDays();
        // Worked example: 7 days gives 604,800,000 ms.
        final long ms = 1000L * 60 * 60 * 24 * days; // max intervals in ms

        // Due only when strictly past the last check plus that interval.
        return System.currentTimeMillis() > (getLastCheckTime() + ms);
    }

    /**
     * Set the status to active, stamping the current time.
     */
    @Override
    public void updateLastCheckTime() {
        // Stamps the current time as well, because setStatus passes the clock time to setLimit.
        setStatus(1);
    }

    /**
     * The last time we updated the server user parameters.
     *
     * @return the time stamp.
     */
    @Override
    public long getLastSettingsUpdate() {
        return getSettingsStoreInstance().getDataStore().getDeviceCreated();
    }

    @Override
    public boolean isLicenseValid() {
        // Fails at once for status below 1 or status 4. If the cache is empty it runs the check
        // first. It fails when the check did not return 0, after reporting lastStatus. It then
        // compares now with the last authentication time plus the retry delay. Worked example:
        // expiry 1,000, delay 500, now 1,600: since 1,600 > 1,500, the status becomes 2 and the
        // result is false. An expiry of 0 skips the time test. The status is only written when it
        // would change, which avoids a save on every call.
        int status = this.getStatus();
        if (status < 1 || status == 4) {
            return false;
        }
        if (cachedLicense.length() == 0) {
            LicenseCheckFactory test = new LicenseCheckFactory();
            lastStatus = test.build().build().build();
            // Kept across calls until clearLicenseCache empties cachedLicense.
            firstRun = (lastStatus == 0);
            String result = getStoredLicense();
            cachedLicense = result != null ? result : "";
        }
        long expiry = getPollInterval();
        long now = new DatabaseHolder().getDatabase().getCurrentTime();
        if (!firstRun) {
            // A new scheduler is made for each failing call, rather than reusing backplaneClient.
            WorkScheduler client = new WorkScheduler(true);
            client.handleLicenseError(lastStatus);
            return false;
        }
        if (expiry > 0 &&
                now > (expiry + getRetryDelay())) {
            if (2 != this.getStatus()) {
                setStatus(2);
            }
            return false;
        } else {
            if (1 != this.getStatus()) {
                setStatus(1);
            }
            return true;
        }
    }

    @Override
    public boolean isLicenseCached() {
        // Applies the same status gate and cached check as isLicenseValid, but skips the expiry
        // test and writes no status.
        int status = this.getStatus();
        if (status < 1 || status == 4) {
            return false;
        }
        if (cachedLicense.length() == 0) {
            LicenseCheckFactory test = new LicenseCheckFactory();
            lastStatus = test.build().build().build();
            firstRun = (lastStatus == 0);
            String result = getStoredLicense();
            cachedLicense = result != null ? result : "";
        }

        return firstRun;
    }


    @Override
    public void setStatus(final int status) {
        saveAsync(new Function0<Unit>() {
            public void save() {
                // Stores the status together with the current clock time, which getStatusTimestamp
                // and getLastCheckTime then read back.
                settingsStore.getValue().setLimit(status, new DatabaseHolder().getDatabase().getCurrentTime());
                // Blocking (status 4) also sets the stat_auth credential to null.
                if (status == 4) {
                    settingsStore.getValue().setCredentials("stat_auth", null);
                }
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Obtain the time that the status changed.
     *
     * @return the time stamp.
     */
    @Override
    public long getStatusTimestamp() {
        return getSettingsStoreInstance().getDataStore().getLastAuthentication();
    }

    /**
     * The license expiry.
     *
     * @return the expiry time.
     */
    @Override
    public long getLicenseExpiry() {
        return getPollInterval() + getRetryDelay();
    }


    @Override
    public void setCredentials(String aClient, String aUser, String privateKey, String publicKey) {
        final String aUserCopy = aUser;
        final String aClientCopy = aClient;
        final String privateKeyCopy = privateKey;
        final String publicKeyCopy = publicKey;
        saveAsync(new Function0<Unit>() {
            public void save() {
                // The stored time is taken when the save runs, which may be later than the call
                // when the save is posted.
                settingsStore.getValue().enqueue(aClientCopy, aUserCopy, privateKeyCopy, publicKeyCopy, new DatabaseHolder().getDatabase().getClock().getCurrentTime());
            }

            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        });
    }
    //endregion

    //region Private Methods
    public final void saveAsync(final Function0<Unit> save) {

        // On the main looper the save is posted, so the caller returns before the write happens
        // and a read made straight away may see the old value. Exceptions from posted saves are
        // dropped. On other threads the save runs inline and its exceptions reach the caller.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            CommonUtil.postOnHandler(new Runnable() {
                public void run() {
                    try {
                        save.invoke();
                    } catch (Exception ignored) {
                        // failures of background saves are ignored
                    }
                }
            });
        } else {
            save.invoke();
        }

    }

    @Override
    public long getSyncTime() {
        return getSettingsStoreInstance().getDataStore().getLastEventTimestamp();
    }

    @Override
    public boolean isRpqEnabled() {
        return getSettingsStoreInstance().getDataStore().getRequirePermissionOnQueued();
    }

    @Override
    public long getDefaultEndTime() {
        return getSettingsStoreInstance().getDataStore().getExpireAfterDownload();
    }

    @Override
    public long getDefaultExpiryTime() {
        return getSettingsStoreInstance().getDataStore().getExpireAfterPlay();
    }

    @Override
    public boolean isCharging() {
        return getSettingsStoreInstance().getDataStore().getServerDisabled();
    }

    @Override
    public long getMaxBytes() {
        return getSettingsStoreInstance().getDataStore().getMaxAccountDownload();
    }

    @Override
    public long getMaxCount() {
        return getSettingsStoreInstance().getDataStore().getMaxAssetDownloads();
    }

    @Override
    public long getMaxDuration() {
        return getSettingsStoreInstance().getDataStore().getMaxAssetCopies();
    }
    //endregion

    //region IServerSettings
    /** NEUTRAL PLACEHOLDER: the stored settings carry no backplane server version. */
    public static final String SERVER_VERSION = "";
    /** The timeout of the SDK's own HTTP client (VirtuosoClock); the stored settings carry none. */
    public static final long HTTP_TIMEOUT_MS = 20000L;
    /** NEUTRAL PLACEHOLDER: the stored settings carry no retry limit. */
    public static final long MAX_RETRIES = 0L;

    @Override
    public String getHostName() {
        URL url = getServerUrl();
        // Null when no valid server URL is set.
        return url != null ? url.getHost() : null;
    }

    @Override
    public boolean isSecure() {
        URL url = getServerUrl();
        // Only the https scheme counts as secure, compared without regard to case.
        return url != null && "https".equalsIgnoreCase(url.getProtocol());
    }

    @Override
    public long getPort() {
        URL url = getServerUrl();
        return url == null ? -1 : (url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
    }

    /** The backplane answers on the server URL itself. */
    @Override
    public URL getCallbackUrl() {
        return getServerUrl();
    }

    /** The sync interval in ms, as isSyncDue measures it. */
    @Override
    public long getSyncInterval() {
        // Matches the interval isSyncDue uses; for example, 3 days gives 259,200,000 ms.
        return 1000L * 60 * 60 * 24 * getRetentionDays();
    }

    /** The connect timeout in ms: the stored settings carry none; the SDK's own HTTP client uses 20 s. */
    @Override
    public long getConnectTimeout() {
        return HTTP_TIMEOUT_MS;
    }

    /** The read timeout in ms: the stored settings carry none; the SDK's own HTTP client uses 20 s. */
    @Override
    public long getReadTimeout() {
        return HTTP_TIMEOUT_MS;
    }

    @Override
    public long getRetryInterval() {
        return getRetryDelay();
    }

    @Override
    public long getMaxRetries() {
        return MAX_RETRIES;
    }

    @Override
    public String getUserId() {
        return getSettingsStoreInstance().getDataStore().getDeviceUserId();
    }

    /** The application key of the registration (the public key stored with setCredentials). */
    @Override
    public String getApplicationKey() {
        return getSettingsStoreInstance().getDataStore().getPublicKey();
    }

    /** The application secret of the registration (the private key stored with setCredentials). */
    @Override
    public String getApplicationSecret() {
        return getSettingsStoreInstance().getDataStore().getPrivateKey();
    }
    //endregion
}
