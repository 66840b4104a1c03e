/*
 * Keeps the SDK's download, storage and DRM settings as two sets of values: those loaded through
 * the settings content URI and pending ones written by the setters. Getters read the loaded values
 * and fall back to fixed defaults before a load, while setters clamp their input, put it in
 * pendingValues and call scheduleSave. scheduleSave debounces the save onto a background handler
 * thread. There persistChanges runs computeChangeFlags to build a bit mask of changed columns, and
 * broadcastChanges then writes the values and notifies the service and client receivers. Getters,
 * setters and the save path synchronize on the instance, so caller-thread edits and handler-thread
 * saves do not interleave.
 */
package ads.store;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.briridor.common.utility.SdkConfig;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ILanguageSettings;
import com.briridor.virtuososdk.client.IMimeTypeSettings;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.drm.DrmRefreshWorker;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.impl.RegistryInstanceImpl;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.injection.DatabaseHolder;
import fs.DownloadMonitor;
import fs.LanguageSettingsContract;
import fs.ManifestParsingContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Virtuoso settings read through the settings content URI. Changes are collected, saved on a
 * background thread and broadcast to the service and the client.
 */
public final class ContentSettings
        extends SettingsStore
        implements DownloadMonitor {

    /**
     * Registry whose "cell_quota_used" entry broadcastChanges sets to "0" when the cell-quota
     * start changes (flag 4).
     */
    public final RegistryInstanceImpl registry;
    /**
     * Lower bound for the MIN_CLEANUP_INTERVAL value, enforced by both getCleanupInterval and
     * setCleanupInterval. Being public and static, it is shared by every instance, and raising it
     * makes the next read of a smaller stored value write the new bound back.
     */
    public static long minHeadroom = 500L;
    /**
     * Bound to settingsThread's looper; scheduleSave posts the delayed saves here, so persistence
     * runs off the caller's thread.
     */
    public Handler handler;
    public HandlerThread settingsThread;

    public ContentSettings(Context context, String packageName, RegistryInstanceImpl registry) {
        super(context, packageName);
        this.registry = registry;
        settingsThread = new HandlerThread("SettingsSaveOperations");
        try {
            settingsThread.start();
        } catch (IllegalStateException e) {
            Logger.warning("Failed to start message handler thread on settings saving.");
        }
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // tied to the background thread rather than to the constructing one.
        handler = new Handler(settingsThread.getLooper());
    }

    /**
     * Returns the full URI for the ContentProvider, using the pckg name.
     */
    public static Uri buildSettingsUri(String pckg) {
        return Uri.parse("content://" + pckg + "/settings");
    }

    /**
     * Target posted by scheduleSave; it saves with the context held by the base class, so the
     * delayed save needs no caller-supplied context.
     */
    private void persistPendingChanges() {
        persistChanges(context);
    }

    /**
     * Whether the path starts with the "!" marker.
     */
    public static boolean hasMarkerPrefix(String path) {
        // Null or empty input gives false; for example "!/sdcard/x" gives true and "/sdcard/x"
        // gives false.
        return !TextUtils.isEmpty(path) && path.startsWith("!");
    }

    /**
     * Returns the path without a leading "!" marker.
     */
    public static String stripMarkerPrefix(String path) {
        // Only one leading "!" is removed, so "!!/a" becomes "!/a"; null and empty strings come
        // back unchanged.
        return !TextUtils.isEmpty(path) && path.startsWith("!") ? path.substring(1) : path;
    }

    @Override
    public Uri buildUri(String pckg) {
        return buildSettingsUri(pckg);
    }

    @Override
    public String[] getProjection() {
        // Columns.getColumns builds a new array on each call, so a caller may change the returned
        // array without affecting other callers.
        return Columns.getColumns();
    }

    @Override
    public synchronized void load() {
        // Loading goes through apply and flushChanges to the inherited loadSettings; holding the
        // lock here keeps a load from interleaving with a getter or with a save on the handler
        // thread.
        apply();
    }

    @Override
    public synchronized void createDefaults() {
        // Seeds pendingValues with first-run defaults without calling scheduleSave. The getters'
        // not-loaded fallbacks use the same numbers, for example 5 * 1024 = 5120 for storage, 50
        // for battery, 100 for free space and "/" for the destination path.
        DatabaseHolder h = new DatabaseHolder();
        pendingValues.put(Columns.CELL_QUOTA_START, h.getDatabase().getCurrentTime());
        pendingValues.put(Columns.MAX_STORAGE_SPACE_MB, 5L * 1024L);
        pendingValues.put(Columns.BATTERY_THRESHOLD_PERCENT, 50);
        pendingValues.put(Columns.MIN_FREE_SPACE_MB, 100L);
        pendingValues.put(Columns.DESTINATION_PATH, "/");

        pendingValues.put(Columns.MIN_CLEANUP_INTERVAL, 1L * 1024L);
        pendingValues.put(Columns.EXPIRY_INTERVAL, 3L * 1000L);
        pendingValues.put(Columns.RETRY_COUNT, 1);
        pendingValues.put(Columns.UPDATE_PROGRESS_SEGMENT, 10);
        // The headers column starts as null rather than empty; getExtras then returns a null
        // Bundle until headers are set.
        pendingValues.putNull(Columns.ADDITIONAL_HTTP_HEADERS);
        pendingValues.put(Columns.HTTP_SOCKET_TIMEOUT, 30 * 1000);
        pendingValues.put(Columns.HTTP_CONN_TIMEOUT, 60 * 1000);

        pendingValues.put(Columns.LIMIT_DOWNLOAD_RATE, 1);
        pendingValues.put(Columns.CHUNKS_MAX_DOWNLOAD_ERR, 0);
        pendingValues.put(Columns.CHUNKS_ERR_HTTP_CODE, 200);

        pendingValues.put(Columns.ALWAYS_REQ_PERM_FOR_DL, 0);
        pendingValues.put(Columns.MAX_CONCURRENT_DOWNLOADS, 0);
        pendingValues.put(Columns.AUDIO_CODECS_TO_DL, "");
        pendingValues.put(Columns.AUTO_RENEW_DRM_LICENSE, 1);
        pendingValues.put(Columns.PAUSE_NOTIFICATIONS, 1);

        pendingValues.put(Columns.LANGUAGES_TO_DL, "");


        pendingValues.put(Columns.MIMETYPE_SETTINGS, "");
        // Flag-like columns here hold 1 or 0, and isQaDrmRefresh, isEnabled and isSecure return
        // true only for exactly 1.
        pendingValues.put(Columns.QA_DRM_REFRESH, 0);
        pendingValues.put(Columns.PELVARA_COUNT, 5);
        pendingValues.put(Columns.DRM_FAIL_ASSET, 0);
        pendingValues.put(Columns.DRM_PROPERTIES, "");
        // -1 is also what getDrmSecLevel returns before a load.
        pendingValues.put(Columns.DRM_SEC_LEVEL, -1);
        pendingValues.put(Columns.RESET_ON_SIZE, 0);
        pendingValues.put(Columns.AUTODELETE_ENABLED, 1);
        pendingValues.put(Columns.AUTODELETE_INTERVAL_DAYS, 30);
    }

    @Override
    public LanguageSettingsContract getLanguageSettingsImpl() {
        // Casts the HostFilter built by getLanguageSettings, so every call also reparses the
        // languages string.
        return (LanguageSettingsContract) getLanguageSettings();
    }

    @Override
    public synchronized ISettings getDefaultSettings() {
        // Unlike createDefaults, this resets only the cell-quota start, to the database's current
        // time. When the save finds that value different from the stored one, flag 4 is set and
        // broadcastChanges resets "cell_quota_used" to "0".
        DatabaseHolder h = new DatabaseHolder();
        pendingValues.put(Columns.CELL_QUOTA_START, h.getDatabase().getCurrentTime());
        scheduleSave();
        return this;
    }

    @Override
    public synchronized long getSyncTime() {
        // Falls back to 5120 before a load; computeChangeFlags compares the pending storage value
        // against this result.
        return isLoaded() ? values.getAsLong(Columns.MAX_STORAGE_SPACE_MB) : 5 * 1024L;
    }

    @Override
    public synchronized ISettings setSyncTime(long sizeMb) {
        // Any negative size collapses to -1, so -20 is stored as -1; zero and positive sizes are
        // stored as given.
        if (sizeMb < 0) {
            sizeMb = -1;
        }
        pendingValues.put(Columns.MAX_STORAGE_SPACE_MB, sizeMb);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized int getBatteryThreshold() {
        return isLoaded() ? values.getAsInteger(Columns.BATTERY_THRESHOLD_PERCENT) : 50;
    }

    @Override
    public synchronized float getPlaybackRate() {
        // Reads the same column as getBatteryThreshold and scales it to a fraction, so a stored 45
        // returns 0.45; the 0.5 fallback matches the default threshold of 50.
        return isLoaded() ? values.getAsInteger(Columns.BATTERY_THRESHOLD_PERCENT) / 100f : 0.5f;
    }

    @Override
    public synchronized ISettings setPlaybackRate(float percent) {
        // Negative input becomes 0, anything under 0.01 is stored as 0, and the rest is multiplied
        // by 100 and truncated. For example, 0.456 is stored as 45 and 0.005 as 0.
        if (percent < 0f) {
            percent = 0f;
        }
        pendingValues.put(
                Columns.BATTERY_THRESHOLD_PERCENT,
                percent < 0.01 ? 0 : (int) (100f * percent));
        scheduleSave();
        return this;
    }

    @Override
    public synchronized long getCacheSize() {
        // Before a load, a new DatabaseHolder supplies the current time as the fallback instead of
        // a fixed constant.
        return isLoaded() ? values.getAsLong(Columns.CELL_QUOTA_START) : new DatabaseHolder().getDatabase().getCurrentTime();
    }

    @Override
    public synchronized long getMinFreeSpace() {
        return isLoaded() ? values.getAsLong(Columns.MIN_FREE_SPACE_MB) : 100L;
    }

    @Override
    public synchronized ISettings setMinFreeSpace(long mb) {
        // Same clamp as setSyncTime: any negative value becomes -1.
        if (mb < 0L) {
            mb = -1L;
        }
        pendingValues.put(Columns.MIN_FREE_SPACE_MB, mb);
        scheduleSave();
        return this;
    }

    /**
     * Returns the headroom, raising it to the minimum when it is lower.
     */
    @Override
    public synchronized long getCleanupInterval() {
        // A value below minHeadroom is both returned as minHeadroom and written back through
        // setCleanupInterval, which schedules a save. For example, a stored 300 with the bound at
        // 500 returns 500 and queues 500 as pending. Because computeChangeFlags calls this getter,
        // a save can itself queue another save.
        long headroom = isLoaded() ? values.getAsLong(Columns.MIN_CLEANUP_INTERVAL) : 1024L;
        if (headroom < minHeadroom) {
            headroom = minHeadroom;
            setCleanupInterval(minHeadroom);
            scheduleSave();
        }
        return headroom;
    }

    @Override
    public synchronized ISettings setCleanupInterval(long mb) {
        // Values under minHeadroom are raised to it, so 100 becomes 500 with the default bound.
        if (mb < minHeadroom) {
            mb = minHeadroom;
        }
        pendingValues.put(Columns.MIN_CLEANUP_INTERVAL, mb);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized long getExpiryInterval() {
        return isLoaded() ? values.getAsLong(Columns.EXPIRY_INTERVAL) : 3000L;
    }

    @Override
    public synchronized ISettings setExpiryInterval(long interval) {
        // Anything below 1000 is replaced by 3000: 999 is stored as 3000, while 1000 is stored as
        // given.
        if (interval < 1000L) {
            interval = 3000L;
        }
        pendingValues.put(Columns.EXPIRY_INTERVAL, interval);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized int getRetryCount() {
        return isLoaded() ? values.getAsInteger(Columns.RETRY_COUNT) : 1;
    }

    @Override
    public synchronized ISettings setRetryLimit(int retries) {
        // Goes into MAX_CONCURRENT_DOWNLOADS, the column getPriority reads, with no clamping; a
        // change sets flag 0x200000 on the next save.
        pendingValues.put(Columns.MAX_CONCURRENT_DOWNLOADS, retries);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized int getBufferSize() {
        // Reads the socket-timeout column; computeChangeFlags compares the pending socket timeout
        // against this result, including its 30000 fallback.
        return isLoaded() ? values.getAsInteger(Columns.HTTP_SOCKET_TIMEOUT) : 30 * 1000;
    }

    @Override
    public synchronized int getTimeout() {
        return isLoaded() ? values.getAsInteger(Columns.PELVARA_COUNT) : 5;
    }

    @Override
    public synchronized int getMaxRetries() {
        // Reads the connection-timeout column; computeChangeFlags compares the pending connection
        // timeout against this result, so an unloaded store is compared with 60000.
        return isLoaded() ? values.getAsInteger(Columns.HTTP_CONN_TIMEOUT) : 60 * 1000;
    }

    @Override
    public synchronized ISettings setMaxBitrate(int bitrate) {
        // Zero or negative input becomes 1. The value lands in RETRY_COUNT, which getRetryCount
        // returns, and a change there sets flag 0x100.
        if (bitrate <= 0) {
            bitrate = 1;
        }
        pendingValues.put(Columns.RETRY_COUNT, bitrate);
        scheduleSave();
        return this;
    }

    /**
     * The version of the settings. Placeholder: the stored settings carry no version value (no
     * column or key holds one), so a neutral 1 is reported until one is known.
     */
    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public synchronized Map<String, String> getHeaders() {
        if (isLoaded()) {
            // The DRM properties string is handed to DrmProperties for parsing. An empty string or
            // an unloaded store yields a new empty HashMap rather than null.
            String dpis = values.getAsString(Columns.DRM_PROPERTIES);
            if (!TextUtils.isEmpty(dpis)) {
                DrmProperties drmProperties = new DrmProperties(dpis);
                return drmProperties.getProperties();
            }
        }
        return new HashMap<>();
    }

    @Override
    public synchronized int getDrmSecLevel() {
        return isLoaded() ? values.getAsInteger(Columns.DRM_SEC_LEVEL) : -1;
    }

    @Override
    public synchronized boolean isSecure() {
        // Only an exact 1 in RESET_ON_SIZE counts as true; 0, any other number or an unloaded
        // store gives false.
        return isLoaded() && values.getAsInteger(Columns.RESET_ON_SIZE) == 1;
    }

    @Override
    public synchronized Bundle getExtras() {
        // Before a load this returns null; after a load the headers JSON goes through
        // parseHeaders, so an unset or malformed value also gives null.
        return isLoaded() ?
                parseHeaders(values.getAsString(Columns.ADDITIONAL_HTTP_HEADERS)) : null;
    }

    @Override
    public synchronized boolean isWifiOnly() {
        return isLoaded() && values.getAsInteger(Columns.ALWAYS_REQ_PERM_FOR_DL) == 1;
    }

    @Override
    public synchronized ISettings setWifiOnly(boolean flag) {
        // Booleans are stored as 1 or 0, and a change sets flag 0x80000 on the next save.
        pendingValues.put(Columns.ALWAYS_REQ_PERM_FOR_DL, (flag) ? 1 : 0);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized int getMaxDownloads() {
        return isLoaded() ? values.getAsInteger(Columns.CHUNKS_MAX_DOWNLOAD_ERR) : 0;
    }

    @Override
    public synchronized ISettings setConcurrentLimit(int max) {
        // Negative limits are stored as 0. The value goes to CHUNKS_MAX_DOWNLOAD_ERR, which
        // getMaxDownloads returns, and a change sets flag 0x8000.
        if (max < 0) {
            max = 0;
        }
        pendingValues.put(Columns.CHUNKS_MAX_DOWNLOAD_ERR, max);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized int getPriority() {
        return isLoaded() ? values.getAsInteger(Columns.MAX_CONCURRENT_DOWNLOADS) : 0;
    }

    @Override
    public synchronized String getUserAgent() {
        // Any leading "!" marker is removed here, while hasMarkedDestinationPath reports whether
        // it was present. For example, "!/data/x" gives "/data/x" here and true there.
        return isLoaded() ? stripMarkerPrefix(values.getAsString(Columns.DESTINATION_PATH)) : "/";
    }

    @Override
    public synchronized boolean hasMarkedDestinationPath() {
        if (!isLoaded()) {
            return false;
        }
        return hasMarkerPrefix(values.getAsString(Columns.DESTINATION_PATH));
    }

    @Override
    public synchronized boolean isEnabled() {
        return isLoaded() && values.getAsInteger(Columns.DRM_FAIL_ASSET) == 1;
    }

    @Override
    public synchronized boolean isDebug() {
        // Together with isBackgroundAllowed and isAutoStart, this flag defaults to true before a
        // load, which matches the stored default of 1; the other flag getters default to false.
        return !isLoaded() || values.getAsInteger(Columns.PAUSE_NOTIFICATIONS) == 1;
    }

    @Override
    public synchronized ISettings setDebug(boolean flag) {
        pendingValues.put(Columns.PAUSE_NOTIFICATIONS, (flag) ? 1 : 0);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized boolean isRoamingAllowed() {
        // Reads EXTERNAL_LOCK, a column that createDefaults does not seed; a change to it sets
        // flag 0x40000000.
        return isLoaded() && values.getAsInteger(Columns.EXTERNAL_LOCK) == 1;
    }

    @Override
    public synchronized ILanguageSettings getLanguageSettings() {
        // A new HostFilter is built on every call, and it parses the languages string only when
        // the store is loaded; before a load it holds no parsed rules.
        HostFilter filter = new HostFilter(this);
        if (isLoaded()) {
            String ss = values.getAsString(Columns.LANGUAGES_TO_DL);
            filter.parseHostRules(ss);
        }
        return filter;
    }

    @Override
    public synchronized int getThrottleDownload() {
        return isLoaded() ? values.getAsInteger(Columns.LIMIT_DOWNLOAD_RATE) : 1;
    }

    @Override
    public synchronized ISettings setRoamingAllowed(boolean flag) {
        // The flag lands in AUTO_RENEW_DRM_LICENSE, which isBackgroundAllowed reads; a change sets
        // flag 0x2000000.
        pendingValues.put(Columns.AUTO_RENEW_DRM_LICENSE, (flag) ? 1 : 0);
        scheduleSave();
        return this;
    }

    @Override
    public synchronized boolean isBackgroundAllowed() {
        return !isLoaded() || values.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE) == 1;
    }

    @Override
    public synchronized int getConcurrentLimit() {
        return isLoaded() ? values.getAsInteger(Columns.CHUNKS_ERR_HTTP_CODE) : 200;
    }

    @Override
    public synchronized String[] getAllowedTypes() {
        String[] allowed = null;
        if (isLoaded()) {
            String types = values.getAsString(Columns.AUDIO_CODECS_TO_DL);
            // The list is split on commas with no trimming, so "aac, ac3" gives "aac" and " ac3";
            // an empty or unloaded value returns null rather than an empty array.
            if (!TextUtils.isEmpty(types)) {
                allowed = types.split(",");
            }
        }
        return allowed;
    }

    @Override
    public synchronized boolean isQaDrmRefresh() {
        return isLoaded() && values.getAsInteger(Columns.QA_DRM_REFRESH) == 1;
    }

    public synchronized IMimeTypeSettings getMimeTypeSettings() {
        // As with getLanguageSettings, a new SegmentFilter is built on each call and loaded only
        // from a non-empty mime-type string; getManifestParsingContext casts this same kind of
        // object.
        SegmentFilter segmentFilter = new SegmentFilter(this);
        if (isLoaded()) {
            String ss = values.getAsString(Columns.MIMETYPE_SETTINGS);

            if (!TextUtils.isEmpty(ss)) {
                segmentFilter.load(ss);
            }
        }
        return segmentFilter;
    }

    @Override
    public ManifestParsingContext getManifestParsingContext() {
        return (ManifestParsingContext)this.getMimeTypeSettings();
    }

    @Override
    public synchronized boolean isAutoStart() {
        return !isLoaded() || values.getAsInteger(Columns.AUTODELETE_ENABLED) == 1;
    }

    @Override
    public synchronized int getRetryDelay() {
        return isLoaded() ? values.getAsInteger(Columns.AUTODELETE_INTERVAL_DAYS) : 30;
    }

    /**
     * Expects an object whose "headers" array holds objects of key/value pairs, and flattens them
     * all into one Bundle. For example, {"headers":[{"A":"1"},{"B":""},{"A":"2"}]} gives A=2,
     * since empty values are skipped and later keys overwrite earlier ones. Null or empty input
     * returns null.
     */
    public final Bundle parseHeaders(String json) {
        Bundle b = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonHeaders = new JSONObject(json);
                // A missing "headers" array, like malformed JSON, throws JSONException; that is
                // logged and yields null, which discards any keys already copied.
                JSONArray headers = jsonHeaders.getJSONArray("headers");
                b = new Bundle();
                for (int i = 0; i < headers.length(); i++) {
                    JSONObject map = headers.getJSONObject(i);
                    Iterator<String> keys = map.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into text, so a number 5 becomes "5".
                        String value = map.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            b.putString(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                // something wrong with the header JSON
                b = null;
                Logger.error(ContentSettings.class.getName(), "Invalid JSON header object", e);
            }
        }
        return b;
    }

    /**
     * Reloads the settings from storage.
     */
    @Override
    public ISettings apply() {
        // Returns this so the call can be chained with setters.
        flushChanges();
        return this;
    }

    public final synchronized ISettings persistChanges(Context context) {
        // Flags are computed before anything is written, so the comparisons see the old stored
        // values. A zero mask makes broadcastChanges return at once, leaving storage untouched.
        int changed = computeChangeFlags();

        broadcastChanges(context, changed);

        return this;
    }

    /**
     * Compares the pending values with the current ones and returns the flags of the settings that changed.
     */
    public final synchronized int computeChangeFlags() {
        // Each block compares one pending column with its current value and ORs a fixed bit into
        // the mask. Some columns go through their getter and the rest are read straight from
        // values. For example, a new storage size and a new destination path give 1 | 0x20 = 0x21.
        int changed = 0;

        if (pendingValues.containsKey(Columns.CELL_QUOTA_START)) {
            // Compared against getCacheSize, so before a load the pending start is compared with
            // the database's current time.
            if (pendingValues.getAsLong(Columns.CELL_QUOTA_START) != getCacheSize()) {
                changed |= 4;
            }
        } else {
            pendingValues.remove(Columns.CELL_QUOTA_START);
        }


        if (pendingValues.containsKey(Columns.MAX_STORAGE_SPACE_MB)) {
            if (pendingValues.getAsLong(Columns.MAX_STORAGE_SPACE_MB) != getSyncTime()) {
                changed |= 1;
            }
        } else {
            pendingValues.remove(Columns.MAX_STORAGE_SPACE_MB);
        }

        if (pendingValues.containsKey(Columns.MIN_FREE_SPACE_MB)) {
            if (pendingValues.getAsLong(Columns.MIN_FREE_SPACE_MB) != getMinFreeSpace()) {
                changed |= 8;
            }
        } else {
            pendingValues.remove(Columns.MIN_FREE_SPACE_MB);
        }

        if (pendingValues.containsKey(Columns.DESTINATION_PATH)) {
            // The pending path is compared with getUserAgent, which strips the "!" marker, so a
            // pending "/a" and a stored "!/a" count as equal.
            if (!pendingValues.getAsString(Columns.DESTINATION_PATH).equals(getUserAgent())) {
                changed |= 0x20;
            }
        } else {
            pendingValues.remove(Columns.DESTINATION_PATH);
        }

        if (pendingValues.containsKey(Columns.MIN_CLEANUP_INTERVAL)) {
            // getCleanupInterval may itself queue minHeadroom into pendingValues and schedule
            // another save while this comparison runs.
            if (pendingValues.getAsLong(Columns.MIN_CLEANUP_INTERVAL) != getCleanupInterval()) {
                changed |= 2;
            }
        } else {
            pendingValues.remove(Columns.MIN_CLEANUP_INTERVAL);
        }


        if (pendingValues.containsKey(Columns.EXPIRY_INTERVAL)) {
            if (pendingValues.getAsLong(Columns.EXPIRY_INTERVAL) != getExpiryInterval()) {
                changed |= 0x200;
            }
        } else {
            pendingValues.remove(Columns.EXPIRY_INTERVAL);
        }

        if (pendingValues.containsKey(Columns.RETRY_COUNT)) {
            if (pendingValues.getAsInteger(Columns.RETRY_COUNT) != getRetryCount()) {
                changed |= 0x100;
            }
        } else {
            pendingValues.remove(Columns.RETRY_COUNT);
        }

        if (pendingValues.containsKey(Columns.ADDITIONAL_HTTP_HEADERS)) {
            String hs1 = pendingValues.getAsString(Columns.ADDITIONAL_HTTP_HEADERS);
            String hs2 = values.getAsString(Columns.ADDITIONAL_HTTP_HEADERS);
            // Null-aware comparison: the flag is set when exactly one side is null or when both
            // are non-null and differ. An equal value is dropped from pendingValues so it no
            // longer counts as pending.
            if ((hs1 == null && hs2 != null) || (hs1 != null && hs2 == null) || (hs1 != null && hs2 != null && !hs1.equals(hs2))) {
                changed |= 0x400;
            } else {
                pendingValues.remove(Columns.ADDITIONAL_HTTP_HEADERS);
            }
        }

        if (pendingValues.containsKey(Columns.HTTP_SOCKET_TIMEOUT)) {
            if (pendingValues.getAsLong(Columns.HTTP_SOCKET_TIMEOUT) != getBufferSize()) {
                changed |= 0x800;
            }
        } else {
            pendingValues.remove(Columns.HTTP_SOCKET_TIMEOUT);
        }

        if (pendingValues.containsKey(Columns.HTTP_CONN_TIMEOUT)) {
            if (pendingValues.getAsLong(Columns.HTTP_CONN_TIMEOUT) != getMaxRetries()) {
                changed |= 0x2000;
            }
        } else {
            pendingValues.remove(Columns.HTTP_CONN_TIMEOUT);
        }

        if (pendingValues.containsKey(Columns.BATTERY_THRESHOLD_PERCENT)) {
            if (pendingValues.getAsInteger(Columns.BATTERY_THRESHOLD_PERCENT).intValue() != values.getAsInteger(Columns.BATTERY_THRESHOLD_PERCENT).intValue()) {
                changed |= 0x10;
            }
        } else {
            pendingValues.remove(Columns.BATTERY_THRESHOLD_PERCENT);
        }

        if (pendingValues.containsKey(Columns.LIMIT_DOWNLOAD_RATE)) {
            if (pendingValues.getAsInteger(Columns.LIMIT_DOWNLOAD_RATE).intValue() != values.getAsInteger(Columns.LIMIT_DOWNLOAD_RATE).intValue()) {
                changed |= 0x1000;
            }
        } else {
            pendingValues.remove(Columns.LIMIT_DOWNLOAD_RATE);
        }

        if (pendingValues.containsKey(Columns.CHUNKS_MAX_DOWNLOAD_ERR)) {
            if (pendingValues.getAsInteger(Columns.CHUNKS_MAX_DOWNLOAD_ERR).intValue() != values.getAsInteger(Columns.CHUNKS_MAX_DOWNLOAD_ERR).intValue()) {
                changed |= 0x8000;
            }
        } else {
            pendingValues.remove(Columns.CHUNKS_MAX_DOWNLOAD_ERR);
        }

        if (pendingValues.containsKey(Columns.CHUNKS_ERR_HTTP_CODE)) {
            if (pendingValues.getAsInteger(Columns.CHUNKS_ERR_HTTP_CODE).intValue() != values.getAsInteger(Columns.CHUNKS_ERR_HTTP_CODE).intValue()) {
                changed |= 0x40000;
            }
        } else {
            pendingValues.remove(Columns.CHUNKS_ERR_HTTP_CODE);
        }

        if (pendingValues.containsKey(Columns.ALWAYS_REQ_PERM_FOR_DL)) {
            if (pendingValues.getAsInteger(Columns.ALWAYS_REQ_PERM_FOR_DL).intValue() != values.getAsInteger(Columns.ALWAYS_REQ_PERM_FOR_DL).intValue()) {
                changed |= 0x80000;
            }
        } else {
            pendingValues.remove(Columns.ALWAYS_REQ_PERM_FOR_DL);
        }

        if (pendingValues.containsKey(Columns.MAX_CONCURRENT_DOWNLOADS)) {
            if (pendingValues.getAsInteger(Columns.MAX_CONCURRENT_DOWNLOADS).intValue() != values.getAsInteger(Columns.MAX_CONCURRENT_DOWNLOADS).intValue()) {
                changed |= 0x200000;
            }
        } else {
            pendingValues.remove(Columns.MAX_CONCURRENT_DOWNLOADS);
        }

        if (pendingValues.containsKey(Columns.AUDIO_CODECS_TO_DL)) {
            if (!pendingValues.getAsString(Columns.AUDIO_CODECS_TO_DL).equals(values.getAsString(Columns.AUDIO_CODECS_TO_DL))) {
                changed |= 0x400000;
            }
        } else {
            pendingValues.remove(Columns.AUDIO_CODECS_TO_DL);
        }

        if (pendingValues.containsKey(Columns.PAUSE_NOTIFICATIONS)) {
            if (!pendingValues.getAsInteger(Columns.PAUSE_NOTIFICATIONS).equals(values.getAsInteger(Columns.PAUSE_NOTIFICATIONS))) {
                changed |= 0x800000;
            }
        } else {
            pendingValues.remove(Columns.PAUSE_NOTIFICATIONS);
        }

        if (pendingValues.containsKey(Columns.AUTO_RENEW_DRM_LICENSE)) {
            if (pendingValues.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE).intValue() != values.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE).intValue()) {
                changed |= 0x2000000;
            }
        } else {
            pendingValues.remove(Columns.AUTO_RENEW_DRM_LICENSE);
        }

        // From here on, most string and flag columns drop an unchanged pending entry instead of
        // keeping it.
        if (pendingValues.containsKey(Columns.LANGUAGES_TO_DL)) {
            if (!pendingValues.getAsString(Columns.LANGUAGES_TO_DL).equals(values.getAsString(Columns.LANGUAGES_TO_DL))) {
                changed |= 0x4000000;
            } else {
                pendingValues.remove(Columns.LANGUAGES_TO_DL);
            }
        }


        if (pendingValues.containsKey(Columns.MIMETYPE_SETTINGS)) {
            if (!pendingValues.getAsString(Columns.MIMETYPE_SETTINGS).equals(values.getAsString(Columns.MIMETYPE_SETTINGS))) {
                changed |= 0x8000000;
            } else {
                pendingValues.remove(Columns.MIMETYPE_SETTINGS);
            }
        }

        if (pendingValues.containsKey(Columns.QA_DRM_REFRESH)) {
            // Compared as strings, so getAsString converts the stored integer flag. A change sets
            // 0x20000000, the bit broadcastChanges uses to reschedule the DRM refresh.
            if (!pendingValues.getAsString(Columns.QA_DRM_REFRESH).equals(values.getAsString(Columns.QA_DRM_REFRESH))) {
                changed |= 0x20000000;
            } else {
                pendingValues.remove(Columns.QA_DRM_REFRESH);
            }
        }

        if (pendingValues.containsKey(Columns.PELVARA_COUNT)) {
            if (pendingValues.getAsInteger(Columns.PELVARA_COUNT).intValue() != values.getAsInteger(Columns.PELVARA_COUNT).intValue()) {
                changed |= 0x10000000;
            }
        }

        if (pendingValues.containsKey(Columns.EXTERNAL_LOCK)) {
            if (!pendingValues.getAsInteger(Columns.EXTERNAL_LOCK).equals(values.getAsInteger(Columns.EXTERNAL_LOCK))) {
                changed |= 0x40000000;
            } else {
                pendingValues.remove(Columns.EXTERNAL_LOCK);
            }
        }

        if (pendingValues.containsKey(Columns.DRM_FAIL_ASSET)) {
            if (!pendingValues.getAsInteger(Columns.DRM_FAIL_ASSET).equals(values.getAsInteger(Columns.DRM_FAIL_ASSET))) {
                // 0x80000000 is the int sign bit, so the mask turns negative when this column
                // changes; broadcastChanges only tests for non-zero, so the save still goes ahead.
                changed |= 0x80000000;
            } else {
                pendingValues.remove(Columns.DRM_FAIL_ASSET);
            }
        }

        if (pendingValues.containsKey(Columns.DRM_PROPERTIES)) {
            if (!pendingValues.getAsString(Columns.DRM_PROPERTIES).equals(values.getAsString(Columns.DRM_PROPERTIES))) {
                changed |= 0x20000;
            } else {
                pendingValues.remove(Columns.DRM_PROPERTIES);
            }
        }

        if (pendingValues.containsKey(Columns.DRM_SEC_LEVEL)) {
            // Also compared as strings, so a stored -1 and a pending -1 both become "-1" and
            // match.
            if (!pendingValues.getAsString(Columns.DRM_SEC_LEVEL).equals(values.getAsString(Columns.DRM_SEC_LEVEL))) {
                changed |= 0x4000;
            } else {
                pendingValues.remove(Columns.DRM_SEC_LEVEL);
            }
        }

        if (pendingValues.containsKey(Columns.RESET_ON_SIZE)) {
            if (pendingValues.getAsInteger(Columns.RESET_ON_SIZE).intValue() != values.getAsInteger(Columns.RESET_ON_SIZE).intValue()) {
                changed |= 0x10000;
            } else {
                pendingValues.remove(Columns.RESET_ON_SIZE);
            }
        }

        if (pendingValues.containsKey(Columns.AUTODELETE_ENABLED)) {
            if (pendingValues.getAsInteger(Columns.AUTODELETE_ENABLED).intValue() != values.getAsInteger(Columns.AUTODELETE_ENABLED).intValue()) {
                changed |= 0xb000000;
            }
        } else {
            pendingValues.remove(Columns.AUTODELETE_ENABLED);
        }

        if (pendingValues.containsKey(Columns.AUTODELETE_INTERVAL_DAYS)) {
            if (pendingValues.getAsInteger(Columns.AUTODELETE_INTERVAL_DAYS).intValue() != values.getAsInteger(Columns.AUTODELETE_INTERVAL_DAYS).intValue()) {
                changed |= 0xc000000;
            }
        } else {
            pendingValues.remove(Columns.AUTODELETE_INTERVAL_DAYS);
        }

        return changed;
    }

    /**
     * Broadcasts changes in settings, and writes the values back to
     * permanent storage.
     */
    public final synchronized void broadcastChanges(Context context, int changed) {
        // A zero mask means no compared column differs, so no values are written and no broadcast
        // is sent.
        if (changed == 0) {
            return;
        }

        try {

            // First, persist the values
            persistValues(context);

            // cell quota
            if (4 == (changed & 4)) {
                // Bit 4 comes from a changed cell-quota start; the registry's used value is reset
                // to "0" only after the values have been written.
                registry.setRegistryValue("cell_quota_used", "0");
            }

            // Notify the service and the client of the changes
            Bundle options = new Bundle();
            // Every receiver gets the package name and the full change mask, so each can test the
            // bits it handles; the same Bundle is reused for the destination-path broadcast.
            options.putString("com.briridor.virtuososdk.client.pckg", name);
            options.putInt("flags", changed);

            SdkConfig.BroadcastHelper.sendBroadcast(
                    name + ".virtuoso.intent.action.SETTING_CHANGED",
                     options,
                    VirtuosoService.ServiceMessageReceiver.class,
                    VirtuosoContentBox.ClientMessageReceiver.class);


            // Bit 0x20 (32) marks a changed destination path and adds a second broadcast with the
            // same options.
            if (32 == (changed & 0x20)) {
                SdkConfig.BroadcastHelper.sendBroadcast(
                        name + ".virtuoso.intent.action.DESTINATION_PATH_CHANGED",
                         options,
                        VirtuosoService.ServiceMessageReceiver.class,
                        VirtuosoContentBox.ClientMessageReceiver.class);

            }

            //need to reschedule if changed
            if (536870912 == (changed & 0x20000000)) {
                // Bit 0x20000000 comes from the QA DRM refresh column; the refresh is rescheduled
                // with the application context from CommonUtil rather than the context passed in.
                DrmRefreshWorker.rescheduleDrmRefresh(CommonUtil.getAppContext());
            }

        } catch (Exception e) {
            // Any failure while writing or broadcasting is logged and then rethrown unchecked, so
            // the thread running the save sees it.
            Logger.error(ContentSettings.class.getName(), "persist exception: ", e);
            throw new RuntimeException("persist exception: ", e);
        }
    }

    /**
     * Saves the pending changes shortly after the last change.
     */
    public final void scheduleSave() {
        // Passing null removes every pending callback and message on this handler, so a burst of
        // setters collapses into one save. For example, changes at 0, 50 and 100 ms produce a
        // single save at about 300 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::persistPendingChanges, 200L);
    }

    public final void flushChanges() {
        loadSettings();
    }

    /**
     * Column names of the settings table.
     */
    public static final class Columns {

        /**
         * These strings serve both as pendingValues keys and as projection columns, and several
         * differ from their constant names: MIN_FREE_SPACE_MB is stored as "cellQuota" and
         * RETRY_COUNT as "progressUpdatePercent". Match the table by the string.
         */
        static final String MAX_STORAGE_SPACE_MB = "maxStorage";
        static final String BATTERY_THRESHOLD_PERCENT = "batteryThreshold";
        static final String MIN_FREE_SPACE_MB = "cellQuota";
        static final String CELL_QUOTA_START = "cellQuotaStart";
        static final String DESTINATION_PATH = "destinationPath";
        final static String MIN_CLEANUP_INTERVAL = "headroom";
        static final String EXPIRY_INTERVAL = "progressUpdateTime";
        static final String RETRY_COUNT = "progressUpdatePercent";
        static final String UPDATE_PROGRESS_SEGMENT = "progressUpdateSegment";

        public static final String ADDITIONAL_HTTP_HEADERS = "httpHeaders";
        public static final String HTTP_SOCKET_TIMEOUT = "httpSocketTimeout";
        public static final String HTTP_CONN_TIMEOUT = "httpConnTimeout";
        public static final String LIMIT_DOWNLOAD_RATE = "throttleDownload";
        static final String CHUNKS_MAX_DOWNLOAD_ERR = "segsMaxDownloadErrors";
        static final String CHUNKS_ERR_HTTP_CODE = "segErrorHttpCode";

        static final String ALWAYS_REQ_PERM_FOR_DL = "alwaysRequestPermission";
        public static final String MAX_CONCURRENT_DOWNLOADS = "maxDownloadConnections";
        public static final String AUDIO_CODECS_TO_DL = "audioCodecsToDL";
        static final String AUTO_RENEW_DRM_LICENSE = "autoRenewDrmLicense";

        static final String PAUSE_NOTIFICATIONS = "pauseNotifications";

        static final String LANGUAGES_TO_DL = "langToDL";

        static final String MIMETYPE_SETTINGS = "mimeTypeSettings";

        static final String QA_DRM_REFRESH = "qaDRMRefresh";

        static final String PELVARA_COUNT = "pelvaraCount";

        static final String EXTERNAL_LOCK = "externalLock";

        static final String DRM_FAIL_ASSET = "drmFailAsset";

        static final String DRM_PROPERTIES = "drmProperties";

        static final String DRM_SEC_LEVEL = "drmSecLevel";

        static final String RESET_ON_SIZE = "resetOnSize";
        static final String AUTODELETE_ENABLED = "autodelete_enabled";
        static final String AUTODELETE_INTERVAL_DAYS = "autoDeleteInterval";

        private static final String ID = "_id";

        public static String[] getColumns() {
            return new String[]{
                    ID, MAX_STORAGE_SPACE_MB, BATTERY_THRESHOLD_PERCENT, MIN_FREE_SPACE_MB,
                    CELL_QUOTA_START, DESTINATION_PATH, MIN_CLEANUP_INTERVAL,
                    EXPIRY_INTERVAL, RETRY_COUNT, UPDATE_PROGRESS_SEGMENT,
                    ADDITIONAL_HTTP_HEADERS,
                    HTTP_SOCKET_TIMEOUT, HTTP_CONN_TIMEOUT,
                    LIMIT_DOWNLOAD_RATE,
                    CHUNKS_MAX_DOWNLOAD_ERR, CHUNKS_ERR_HTTP_CODE,
                    ALWAYS_REQ_PERM_FOR_DL,
                    MAX_CONCURRENT_DOWNLOADS,
                    AUDIO_CODECS_TO_DL,
                    PAUSE_NOTIFICATIONS,
                    AUTO_RENEW_DRM_LICENSE,
                    LANGUAGES_TO_DL,
                    MIMETYPE_SETTINGS,
                    QA_DRM_REFRESH,
                    EXTERNAL_LOCK,
                    PELVARA_COUNT,
                    DRM_FAIL_ASSET,
                    DRM_PROPERTIES,
                    DRM_SEC_LEVEL,
                    RESET_ON_SIZE,
                    AUTODELETE_ENABLED,
                    AUTODELETE_INTERVAL_DAYS
            };
        }

    }


}
