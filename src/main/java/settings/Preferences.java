/*
 * Holds one settings row as plain private fields, all set at once through a 41-argument
 * constructor whose order copy repeats. Only the device id and the modification time can be
 * changed in place. Any other change means building a new object with copy, which leaves the
 * current one as it was. Several getters are second names that read the same field as another
 * getter. toString shows only a handful of the fields.
 */
package settings;

/**
 * The SDK's server settings, one row of the {@code common_server_settings} table: download limits
 * and quotas, the device's registration (ids, nickname, push token, authentication state and key
 * pair), the backplane url, licence key and signature, app-launch limits, playback-assurance
 * tuning, event upload limits and the row's timestamps. Read and written by the settings DAO;
 * {@link #copy} builds the updated settings that a backplane sync stores.
 */
public final class Preferences {
    /**
     * Row id; 0 in the default row.
     */
    private int id;
    private long maxDevicesAllowedForDownload;
    private long maxOfflineTime;
    private long expireAfterPlay;
    private long expireAfterDownload;
    private long usedDownloadQuota;
    /**
     * True in the default row, where the other three flags are false.
     */
    private boolean downloadEnabled;
    /**
     * The only field besides modifiedAt that can change after construction, through setDeviceId.
     */
    private String deviceId;
    private String externalDeviceId;
    private String deviceUserId;
    private String deviceNickname;
    private String deviceNotificationToken;
    private int authenticationStatus;
    private long lastAuthentication;
    private String publicKey;
    private String privateKey;
    private String serverUrl;
    private boolean serverDisabled;
    private long maxPermittedDownloads;
    private long maxAccountDownload;
    private long maxAssetDownloads;
    /**
     * Returned by both getStartupTime and getSyncTimestamp; there is no separate sync time field.
     */
    private long startupTime;
    private boolean requirePermissionOnQueued;
    private String licenseKey;
    private String licenseSignature;
    private long maxAssetCopies;
    private int appLaunchFrequencyDays;
    private int appLaunchCount;
    private long appLaunchLastTimestamp;
    private boolean playbackMetricsCollectionOptOut;
    /**
     * The only floating-point setting, 0.0 in the default row. Because its name starts with
     * capitals, the getter is getABPlaybackPercentage.
     */
    private double ABPlaybackPercentage;
    private int lookAheadMaxSegmentCount;
    private int lookAheadBackupLevel;
    private int playerBackupLevel;
    private int playAssureProcessingMode;
    private int eventMaxDefer;
    private int eventMaxBuffer;
    /**
     * Set to System.currentTimeMillis by the default constructor and overwritten in place by
     * setTimestamp. Every other timestamp starts at 0.
     */
    private long modifiedAt;
    private long lastEventTimestamp;
    private long deviceCreated;
    private long userCreated;

    /** The default row (as the settings store writes on a first read), modified now. */
    public Preferences() {
        // Positional order matches the full constructor. id, every limit, count and timestamp are
        // 0, every string is null, downloadEnabled is true, the other three flags are false and
        // ABPlaybackPercentage is 0.0. modifiedAt, the 38th value, is the only one taken from the
        // clock, so two default rows differ only there.
        this(0, 0L, 0L, 0L, 0L, 0L, true, null, null, null, null, null, 0, 0L,
            null, null, null, false, 0L, 0L, 0L, 0L, false, null, null, 0L, 0, 0, 0L, false, 0.0, 0, 0,
            0, 0, 0, 0, System.currentTimeMillis(), 0L, 0L, 0L);
    }

    /**
     * Stores each argument as given, with no checks, so null strings and negative counts are kept
     * as they are. Many neighbouring parameters share a type: five longs follow id and five
     * strings follow downloadEnabled. Arguments swapped among them still compile.
     */
    public Preferences(int id, long maxDevicesAllowedForDownload, long maxOfflineTime, long expireAfterPlay, long expireAfterDownload, long usedDownloadQuota, boolean downloadEnabled, String deviceId, String externalDeviceId, String deviceUserId, String deviceNickname, String deviceNotificationToken, int authenticationStatus, long lastAuthentication, String publicKey, String privateKey, String serverUrl, boolean serverDisabled, long maxPermittedDownloads, long maxAccountDownload, long maxAssetDownloads, long startupTime, boolean requirePermissionOnQueued, String licenseKey, String licenseSignature, long maxAssetCopies, int appLaunchFrequencyDays, int appLaunchCount, long appLaunchLastTimestamp, boolean playbackMetricsCollectionOptOut, double ABPlaybackPercentage, int lookAheadMaxSegmentCount, int lookAheadBackupLevel, int playerBackupLevel, int playAssureProcessingMode, int eventMaxDefer, int eventMaxBuffer, long modifiedAt, long lastEventTimestamp, long deviceCreated, long userCreated) {
        this.id = id;
        this.maxDevicesAllowedForDownload = maxDevicesAllowedForDownload;
        this.maxOfflineTime = maxOfflineTime;
        this.expireAfterPlay = expireAfterPlay;
        this.expireAfterDownload = expireAfterDownload;
        this.usedDownloadQuota = usedDownloadQuota;
        this.downloadEnabled = downloadEnabled;
        this.deviceId = deviceId;
        this.externalDeviceId = externalDeviceId;
        this.deviceUserId = deviceUserId;
        this.deviceNickname = deviceNickname;
        this.deviceNotificationToken = deviceNotificationToken;
        this.authenticationStatus = authenticationStatus;
        this.lastAuthentication = lastAuthentication;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.serverUrl = serverUrl;
        this.serverDisabled = serverDisabled;
        this.maxPermittedDownloads = maxPermittedDownloads;
        this.maxAccountDownload = maxAccountDownload;
        this.maxAssetDownloads = maxAssetDownloads;
        this.startupTime = startupTime;
        this.requirePermissionOnQueued = requirePermissionOnQueued;
        this.licenseKey = licenseKey;
        this.licenseSignature = licenseSignature;
        this.maxAssetCopies = maxAssetCopies;
        this.appLaunchFrequencyDays = appLaunchFrequencyDays;
        this.appLaunchCount = appLaunchCount;
        this.appLaunchLastTimestamp = appLaunchLastTimestamp;
        this.playbackMetricsCollectionOptOut = playbackMetricsCollectionOptOut;
        this.ABPlaybackPercentage = ABPlaybackPercentage;
        this.lookAheadMaxSegmentCount = lookAheadMaxSegmentCount;
        this.lookAheadBackupLevel = lookAheadBackupLevel;
        this.playerBackupLevel = playerBackupLevel;
        this.playAssureProcessingMode = playAssureProcessingMode;
        this.eventMaxDefer = eventMaxDefer;
        this.eventMaxBuffer = eventMaxBuffer;
        this.modifiedAt = modifiedAt;
        this.lastEventTimestamp = lastEventTimestamp;
        this.deviceCreated = deviceCreated;
        this.userCreated = userCreated;
    }

    /** A copy of these settings with every field given anew. */
    public Preferences copy(int id, long maxDevicesAllowedForDownload, long maxOfflineTime, long expireAfterPlay, long expireAfterDownload, long usedDownloadQuota, boolean downloadEnabled, String deviceId, String externalDeviceId, String deviceUserId, String deviceNickname, String deviceNotificationToken, int authenticationStatus, long lastAuthentication, String publicKey, String privateKey, String serverUrl, boolean serverDisabled, long maxPermittedDownloads, long maxAccountDownload, long maxAssetDownloads, long startupTime, boolean requirePermissionOnQueued, String licenseKey, String licenseSignature, long maxAssetCopies, int appLaunchFrequencyDays, int appLaunchCount, long appLaunchLastTimestamp, boolean playbackMetricsCollectionOptOut, double ABPlaybackPercentage, int lookAheadMaxSegmentCount, int lookAheadBackupLevel, int playerBackupLevel, int playAssureProcessingMode, int eventMaxDefer, int eventMaxBuffer, long modifiedAt, long lastEventTimestamp, long deviceCreated, long userCreated) {
        // Reads no field of this object, since every value comes from the arguments. To keep a
        // field, the caller passes its current value back, for example getId() for id. The result
        // is a new object, and this one stays unchanged.
        return new Preferences(id, maxDevicesAllowedForDownload, maxOfflineTime, expireAfterPlay, expireAfterDownload, usedDownloadQuota, downloadEnabled, deviceId, externalDeviceId, deviceUserId, deviceNickname, deviceNotificationToken, authenticationStatus, lastAuthentication, publicKey, privateKey, serverUrl, serverDisabled, maxPermittedDownloads, maxAccountDownload, maxAssetDownloads, startupTime, requirePermissionOnQueued, licenseKey, licenseSignature, maxAssetCopies, appLaunchFrequencyDays, appLaunchCount, appLaunchLastTimestamp, playbackMetricsCollectionOptOut, ABPlaybackPercentage, lookAheadMaxSegmentCount, lookAheadBackupLevel, playerBackupLevel, playAssureProcessingMode, eventMaxDefer, eventMaxBuffer, modifiedAt, lastEventTimestamp, deviceCreated, userCreated);
    }

    public int getId() {
        return id;
    }

    public long getMaxDevicesAllowedForDownload() {
        return maxDevicesAllowedForDownload;
    }

    public long getMaxOfflineTime() {
        return maxOfflineTime;
    }

    public long getExpireAfterPlay() {
        return expireAfterPlay;
    }

    public long getExpireAfterDownload() {
        return expireAfterDownload;
    }

    public long getUsedDownloadQuota() {
        return usedDownloadQuota;
    }

    public boolean getDownloadEnabled() {
        return downloadEnabled;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExternalDeviceId() {
        return externalDeviceId;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public String getDeviceNickname() {
        return deviceNickname;
    }

    public String getDeviceNotificationToken() {
        return deviceNotificationToken;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public long getLastAuthentication() {
        return lastAuthentication;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean getServerDisabled() {
        return serverDisabled;
    }

    public long getMaxPermittedDownloads() {
        return maxPermittedDownloads;
    }

    public long getMaxAccountDownload() {
        return maxAccountDownload;
    }

    public long getMaxAssetDownloads() {
        return maxAssetDownloads;
    }

    public long getStartupTime() {
        return startupTime;
    }

    public boolean getRequirePermissionOnQueued() {
        return requirePermissionOnQueued;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getLicenseSignature() {
        return licenseSignature;
    }

    public long getMaxAssetCopies() {
        return maxAssetCopies;
    }

    public int getAppLaunchFrequencyDays() {
        return appLaunchFrequencyDays;
    }

    public int getAppLaunchCount() {
        return appLaunchCount;
    }

    public long getAppLaunchLastTimestamp() {
        return appLaunchLastTimestamp;
    }

    public boolean getPlaybackMetricsCollectionOptOut() {
        return playbackMetricsCollectionOptOut;
    }

    public double getABPlaybackPercentage() {
        return ABPlaybackPercentage;
    }

    public int getLookAheadMaxSegmentCount() {
        return lookAheadMaxSegmentCount;
    }

    public int getLookAheadBackupLevel() {
        return lookAheadBackupLevel;
    }

    public int getPlayerBackupLevel() {
        return playerBackupLevel;
    }

    public int getPlayAssureProcessingMode() {
        return playAssureProcessingMode;
    }

    public int getEventMaxDefer() {
        return eventMaxDefer;
    }

    public int getEventMaxBuffer() {
        return eventMaxBuffer;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public long getLastEventTimestamp() {
        return lastEventTimestamp;
    }

    public long getDeviceCreated() {
        return deviceCreated;
    }

    public long getUserCreated() {
        return userCreated;
    }

    /**
     * Changes this object itself rather than a copy, so every holder of this reference sees the
     * new id.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Stamps the row's modification time ({@code modified_at}). */
    public void setTimestamp(long timestamp) {
        // Writes only modifiedAt; the rest of the row stays as it was.
        this.modifiedAt = timestamp;
    }

    /** The id of the user that the device is registered to. */
    public String getUserId() {
        // Same value as getDeviceUserId.
        return deviceUserId;
    }

    /** The push notification token registered for this device. */
    public String getPushToken() {
        // Same value as getDeviceNotificationToken.
        return deviceNotificationToken;
    }

    /** The device's nickname as registered with the backplane. */
    public String getNickName() {
        // Same value as getDeviceNickname.
        return deviceNickname;
    }

    /** The key sent in request headers: the public key of the device's authentication key pair. */
    public String getKey() {
        // Same value as getPublicKey. The other half of the pair is read only through
        // getPrivateKey.
        return publicKey;
    }

    /** The time of the last backplane sync, kept in the startup-time column. */
    public long getSyncTimestamp() {
        // Same value as getStartupTime, so a new sync time is stored by passing it as copy's
        // startupTime argument.
        return startupTime;
    }

    @Override
    public String toString() {
        // Includes only id, deviceId, downloadEnabled, serverUrl and modifiedAt. The keys, tokens,
        // licence values, limits and the other ids are left out of the text.
        return "Preferences(id=" + id + ", deviceId=" + deviceId + ", downloadEnabled=" + downloadEnabled + ", serverUrl=" + serverUrl + ", modifiedAt=" + modifiedAt + ")";
    }
}
