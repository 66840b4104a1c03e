/*
 * Base for tasks that fill a segmented asset with its segments and then record the download's
 * bitrate and configuration. A subclass implements populate, and callers run it through
 * runPopulate, which catches any failure, marks the asset in the store when its flags are negative
 * and publishes a cancelled-parse notification. initialize must be called first, because
 * reporting, the retry limit and cleanup read the settings, stores, context and authority it sets.
 * The shared callbacks object links segment processing back to the observers, and its onComplete
 * stores the PopulateState that getPopulateState returns.
 */
package app.manifest;

import android.util.Log;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IManifestParserObserver;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;
import download.service.DownloadAsset;
import app.download3.DownloadStore;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.LanguageSettingsContract;
import fs.AdDispatcher;
import events.BitrateEvent;

import java.util.Iterator;

public abstract class PopulateTask {
    public AssetFactory downloadStartObserver;
    public IManifestParserObserver parserObserver;
    public AssetStore assetStore;

    public Context context;
    public DownloadMonitor settings;

    public String manifestUrl;
    public String baseUrl;
    public String authority;

    public AdDispatcher manifestStore;

    public final boolean isVod;
    public final boolean isLive;

    public final long startTime;
    public final long endTime;


    public IEngVSegmentedFile asset;

    public final String assetName;

    /**
     * Replaced by the start observer's createAsset result when segment processing completes; it
     * stays null if there is no observer or that call throws.
     */
    public PopulateState populateState = null;
    public final AssetParams params;

    /**
     * Fixes the asset, parameters, time window and stream kind. Every collaborator field stays
     * null until initialize is called.
     */
    public PopulateTask(IEngVSegmentedFile asset, AssetParams params, String assetName, long startTime, long endTime, boolean isVod, boolean isLive) {


        this.asset = asset;
        this.params = params;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isVod = isVod;
        this.isLive = isLive;
        this.assetName = assetName;
    }

    public void initialize(AdDispatcher manifestStore,Context context, String authority, DownloadMonitor settings, AssetStore assetStore, String manifestUrl, String baseUrl
            , AssetFactory downloadStartObserver, IManifestParserObserver parserObserver) {
        this.manifestStore = manifestStore;
        this.context = context;
        this.authority = authority;
        this.settings = settings;
        this.assetStore = assetStore;
        this.manifestUrl = manifestUrl;
        this.baseUrl = baseUrl;
        this.downloadStartObserver = downloadStartObserver;
        this.parserObserver = parserObserver;
    }

    /**
     * Builds a BitrateEvent from the download settings, the asset and its parameters, stores it in
     * the download store under the asset id and uuid, and always returns true. Assets that are not
     * IEngVSegmentedFile keep the defaults below: empty path and url, passthrough DRM, peak
     * bitrate, non-segmented format, start offset 0 and null end offset, segment size,
     * last-modified and quality list.
     */
    public boolean reportAsset(DownloadAsset asset, AssetParams params, boolean isAvgBitrate) {
        LanguageSettingsContract langs = settings.getLanguageSettingsImpl();
        String[] nameFilters = settings.getCodecs();
        // A state of 0 means not secured, and any other state counts as secured; the same state
        // also drives the ad server choice below.
        Boolean secured = (asset.getState() == 0) ? false : true;

        DownloadStore.AdServerType adServer = DownloadStore.AdServerType.UNKNOWN;

        // Each list becomes a comma-joined string, or "All" when it is null or empty; the codec
        // list fills the subtitle field of the event.
        String subtitle = (nameFilters == null || nameFilters.length <= 0) ? "All" : TextUtils.join(",", nameFilters);

        String preferredAudio = (langs.hasAudioLanguages() ? TextUtils.join(",", langs.getAudioLanguages()) : "All");

        String preferredCC = langs.hasCaptionLanguages() ? TextUtils.join(",", langs.getCaptionLanguages()) : "All";

        DownloadStore.DownloadOrigin origin = DownloadStore.DownloadOrigin.USER;

        // An expiry or bitrate of -1, and a priority of Long.MAX_VALUE, mark a value as unset and
        // become null in the event.
        Long expireAfter = (asset.getExpiryTime() != -1) ? asset.getExpiryTime() : null;


        Long maxBitrate = (asset.getBitrate() != -1) ? (Long) (long) asset.getBitrate() : null;
        Long priority = (asset.getPriority() != Long.MAX_VALUE) ? asset.getPriority() : null;

        String path = "";
        Long endOffset = null;
        Long maxSegmentSize = null;
        Long lastModified = null;
        DownloadStore.DrmType drmtype = DownloadStore.DrmType.PASSTHROUGH;
        Long startOffset = (long) 0;
        DownloadStore.BitrateType bitrateType = DownloadStore.BitrateType.PEAK;
        DownloadStore.StreamingFormat format = DownloadStore.StreamingFormat.NON_SEGMENTED;
        String qualityList = null;
        String url = "";

        Boolean secureManifest = params.isSecure();
        // Origin switches to PLAYLIST only when the parameters flag a playlist item and carry a
        // non-empty playlist name.
        origin = (params.isPlaylistItem() && !TextUtils.isEmpty(params.getPlaylistName())) ? DownloadStore.DownloadOrigin.PLAYLIST : origin;

        if (asset instanceof IEngVSegmentedFile) {
            IEngVSegmentedFile assetSegmented = (IEngVSegmentedFile) asset;
            path = assetSegmented.getLocalPath();
            // State 1 selects server-side ads, and state 2 selects client-side ads only when the
            // dispatcher resolves an ad URL resolver for the asset. Any other non-zero state, or a
            // null resolver, leaves UNKNOWN.
            if (asset.getState() != 0) {
                Object gmfPass;
                if (asset.getState() == 1) {
                    adServer = DownloadStore.AdServerType.GOOGLE_SERVER_SIDE;
                } else if (asset.getState() == 2) {
                    gmfPass = manifestStore.getAdUrlResolver(asset);
                    if (gmfPass != null) {
                        adServer = DownloadStore.AdServerType.GOOGLE_CLIENT_SIDE;
                    }
                }
            }
            // For live assets, the manifest path is compared with the DRM system UUID strings, and
            // a path that matches none gives UNKNOWN. A null path or a non-live asset keeps
            // PASSTHROUGH.
            if (assetSegmented.isLive() && assetSegmented.getManifestPath() != null) {
                if (assetSegmented.getManifestPath().equals(UUIDS.WIDEVINE_UUID.toString())) {
                    drmtype = DownloadStore.DrmType.WIDEVINE;
                } else if (assetSegmented.getManifestPath().equals(UUIDS.CLEARKEY_UUID.toString())) {
                    drmtype = DownloadStore.DrmType.CLEARKEY;
                } else if (assetSegmented.getManifestPath().equals(UUIDS.PLAYREADY_UUID.toString())) {
                    drmtype = DownloadStore.DrmType.PLAYREADY;
                } else {
                    drmtype = DownloadStore.DrmType.UNKNOWN;
                }
            }
            endOffset = params.getEndOffset();
            startOffset = params.getStartOffset();

            maxSegmentSize = assetSegmented.getMaxSegmentSize();
            lastModified = assetSegmented.getLastModified();
            // A last-modified value equal to Integer.MAX_VALUE is reported as unset.
            if (lastModified == (long) Integer.MAX_VALUE) {
                lastModified = null;
            }
            // Joins the resolution filter entries with commas, so entries "720" and "1080" yield
            // "720,1080". A null or empty filter leaves qualityList null.
            if (params.getResolutionFilter() != null && params.getResolutionFilter().size() > 0) {
                StringBuffer buffer = new StringBuffer();
                Iterator<String> it = params.getResolutionFilter().iterator();
                while (it.hasNext()) {
                    String element = it.next();
                    if (buffer.length() > 0) {
                        buffer.append(',');
                    }
                    buffer.append(element);
                }
                qualityList = buffer.toString();
            }
            url = assetSegmented.getBaseUrl();
            // A null or empty base URL is reported as "unknown".
            if (TextUtils.isEmpty(url)) {
                url = "unknown";
            }

            // The segment count selects the streaming format: 6 gives HLS, 7 HSS and 8 DASH, and
            // any other value gives UNKNOWN.
            switch (assetSegmented.getSegmentCount()) {
                case 6:
                    // hls
                    format = DownloadStore.StreamingFormat.HLS;
                    if (isAvgBitrate) {
                        bitrateType = DownloadStore.BitrateType.AVERAGE;
                    } else {
                        bitrateType = DownloadStore.BitrateType.PEAK;
                    }
                    // HLS events never carry an end offset or maximum segment size, overriding the
                    // values read above.
                    endOffset = null;
                    maxSegmentSize = null;
                    break;
                case 7:
                    // hss
                    format = DownloadStore.StreamingFormat.HSS;
                    break;
                case 8:
                    // dash
                    format = DownloadStore.StreamingFormat.DASH;
                    break;
                default:
                    format = DownloadStore.StreamingFormat.UNKNOWN;
                    break;
            }
        }
        BitrateEvent report = new BitrateEvent(secured, adServer, preferredAudio, subtitle, preferredCC, origin, priority, expireAfter, maxBitrate, path, drmtype, endOffset
                , startOffset, maxSegmentSize, lastModified, bitrateType, format, qualityList, url, secureManifest);
        assetStore.getDownloadStore().setBitrateType(asset.getAssetId(), asset.getUuid(), report);
        return true;
    }

    /**
     * Handed to the segment download and refresh calls. It reads the observers that initialize
     * sets, so its answers depend on initialize having run.
     */
    public IEngVSegmentedFile.SegmentCallback callbacks = new IEngVSegmentedFile.SegmentCallback() {

        @Override
        public boolean isCancelled() {
            return PopulateTask.this.parserObserver != null;
        }

        @Override
        public void onComplete() {
            // With a start observer set, its createAsset result replaces populateState. An
            // exception from it is only logged and leaves the earlier state in place.
            if (PopulateTask.this.downloadStartObserver != null) {
                try {
                    PopulateTask.this.populateState = PopulateTask.this.downloadStartObserver.createAsset(PopulateTask.this.asset, PopulateTask.this.params);
                } catch (Exception e) {
                    Logger.warn("Issue in download start observer " + e.getMessage());
                }
            }
        }

        @Override
        public String describeSegment(ISegment segment) {
            // The segment description comes from the parser observer, and is null when none is
            // set.
            if (PopulateTask.this.parserObserver != null) {
                return PopulateTask.this.parserObserver.onSegmentParsed(PopulateTask.this.asset, segment);
            }
            return null;
        }
    };

    /**
     * Subclasses fetch or refresh segments here. Throwing AssetCreationFailedException signals an
     * expected failure, which runPopulate handles without an error log.
     */
    abstract public void populate() throws AssetCreationFailedException;

    /**
     * Reads the maximum retries from settings, so initialize must have run first.
     */
    public int getRetryLimit() {
        return settings.getMaxRetries();
    }

    public PopulateState getPopulateState() {
        return populateState;
    }

    /**
     * Returns true only if populate completes without throwing. Any exception is caught, followed
     * by cleanup, and turned into false. A null asset is rejected with IllegalArgumentException
     * before populate runs.
     */
    public boolean runPopulate() {
        if (asset == null) {
            Logger.error("Populate task started with null asset");
            throw new IllegalArgumentException("Asset unavailable for population");
        }
        boolean isCreated = false;
        try {
            populate();
            isCreated = true;
        } catch (Exception e) {
            // Other exception types get an error log and a stack trace before the shared cleanup.
            if (!(e instanceof AssetCreationFailedException)) {
                Logger.error("Unmanaged exception in populate task: " + e);
                e.printStackTrace();
            }
            // clean up the asset and notify that parsing was cancelled
            try {
                String uuid = asset.getUuid();
                // Only assets whose flags are -1 or lower get a start count of 21 and are written
                // back to the store.
                if (asset.getFlags() <= -1) {
                    asset.setStartCount(21);
                    assetStore.update(asset);
                }

                Uri uri = Uri.parse("content://" + authority + "/dq/cancelparse");
                context.getContentResolver().notifyChange(uri, null);
                if (Logger.isLoggable(Log.DEBUG))
                    Logger.debug("Cleaned up asset on creation error with uuid: " + uuid);
            } catch (Exception ignore) {
                // A failure during cleanup is logged and swallowed, so runPopulate still returns
                // false instead of throwing.
                Logger.warn("Could not clean up after asset creation failed for uuid: " + asset.getUuid() + " : " + ignore.getMessage());
            }
        }
        return isCreated;
    }

}
