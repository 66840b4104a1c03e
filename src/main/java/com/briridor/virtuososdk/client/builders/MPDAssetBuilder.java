package com.briridor.virtuososdk.client.builders;

import android.os.Parcel;

import com.briridor.virtuososdk.client.AncillaryFile;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Used to build a MPDAssetParams object with appropriate asset params
 */
@SuppressWarnings("unused")
public class MPDAssetBuilder extends AssetBuilder {

    // Optional asset values
    public long segmentCount = 1;
    public ArrayList<AncillaryFile> ancillaryFiles;

    /**
     * Sets the WifiOnly flag.
     * @return Builder object
     */
    public MPDAssetBuilder setRequiresWifi(boolean requiresWifi) {
        this.requiresWifi = requiresWifi;
        return this;
    }

    /**
     * Id of the mpd.
     * @param assetId the asset id
     * @return Builder object
     */
    public MPDAssetBuilder setAssetId(String assetId) {
        this.assetId = assetId;
        return this;
    }


    /**
     * Sets the parser observer of the asset
     * @param observer the parser observer
     * @return Builder object
     */
    public MPDAssetBuilder setParserObserver(ISegmentedAssetFromParserObserver observer) {
        this.parserObserver = observer;
        return this;
    }

    /**
     * Unlike the HLS builder nothing is checked here, so a null or empty assetId passes through.
     */
    public MPDAssetParams build() {
        return new MPDAssetParams(assetId, groupId, segmentDuration, segmentCount, resolutionFilter,
                requiresWifi, url, preload, drmMode, cacheable, parserObserver, permissionObserver, userId,
                ancillaryFiles, startOffset, endOffset, minBytes,
                maxBytes, maxBitrate);
    }

    /**
     * Only MPD builds carry a segment count; HLS passes 0 in its place.
     */
    public MPDAssetBuilder setSegmentCount(long segmentCount) {
        this.segmentCount = segmentCount;
        return this;
    }

    public MPDAssetBuilder setSegmentDuration(long segmentDuration) {
        this.segmentDuration = segmentDuration;
        return this;
    }

    public MPDAssetBuilder setUrl(URL url) {
        this.url = url;
        return this;
    }

    /**
     * Sets the drm mode to 2 when enabled, otherwise to 0.
     * @return Builder object
     */
    public MPDAssetBuilder setDrmEnabled(boolean enabled) {
        this.drmMode = enabled ? 2 : 0;
        return this;
    }

    /**
     * Sets the preload flag.
     * @param preload true to preload, false if not <p>Default is false
     * @return Builder object
     */
    public MPDAssetBuilder setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * Ancillary files of the asset.
     * @param ancillaryFiles Attached files list
     * @return Builder object
     */
    public MPDAssetBuilder setAncillaryFiles(List<AncillaryFile> ancillaryFiles) {
        // Copies the list so later changes by the caller don't reach the builder; a null list
        // throws NullPointerException.
        this.ancillaryFiles = new ArrayList<>(ancillaryFiles);
        return this;
    }

    /**
     * Selection of bitrate.<br>
     * <p>Default is -1
     */
    public MPDAssetBuilder setMaxBitrate(int bitrate) {
        this.maxBitrate = bitrate;
        return this;
    }

    /**
     * Set group id
     * <p>Default is null
     * @return Builder object
     */
    /** Maximum number of downloads permitted for the asset; -1 when not set. */
    public int downloadLimit = -1;

    public MPDAssetBuilder setDownloadLimit(int limit) {
        this.downloadLimit = limit;
        return this;
    }

    public MPDAssetBuilder setGroupId(String group) {
        this.groupId = group;
        return this;
    }

    public MPDAssetBuilder setPermissionObserver(IQueue.IQueuedAssetPermissionObserver observer) {
        this.permissionObserver = observer;
        return this;
    }

    public MPDAssetBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Set MPD Asset Resolution Filter
     * <p>
     *  Resolutions should be of the format <width>x<height> e.g. 720x480, 1280x720 etc
     * @return Builder object
     * @throws IllegalArgumentException if a resolution is not of the format <width>x<height>
     */
    public MPDAssetBuilder setResolutionFilter(Set<String> filter) throws IllegalArgumentException {
        // Rejects entries that are not integer <width>x<height> pairs; null or an empty set
        // passes.
        this.resolutionFilter = filter;
        if (!hasValidResolutionFilter()) {
            throw new IllegalArgumentException("Invalid resolution in resolutionFilter. Format is <width>x<height>");
        }
        return this;
    }

    // Exception type for invalid MPD asset params
    public static class MPDAssetParamsException extends RuntimeException{}

    /**
     * Asset params of an MPEG-DASH asset.
     */
    public static class MPDAssetParams extends AssetParams {
        /**
         * Its own CREATOR makes unparcelled objects MPDAssetParams even though the layout is the
         * base one.
         */
        public final static Creator CREATOR = new Creator<MPDAssetParams>() {
            @Override
            public MPDAssetParams createFromParcel(Parcel source) {
                return new MPDAssetParams(source);
            }
            @Override
            public MPDAssetParams[] newArray(int size) {
                return new MPDAssetParams[size];
            }
        };

        public MPDAssetParams(String assetId, String groupId, long segmentDuration, long segmentCount, Set<String> resolutionFilter, boolean wifiOnly, URL url, boolean secure, int mediaTypes, boolean cacheable, ISegmentedAssetFromParserObserver resolutionObserver,
                               IQueue.IQueuedAssetPermissionObserver permissionObserver, String title, ArrayList<AncillaryFile> ifiles, long startOffset, long endOffset, long minBytes, long maxBytes, int priority)
        {
            super(AssetParamsType.MPDASH, assetId, groupId, title, wifiOnly, url, segmentDuration, segmentCount, resolutionFilter, secure, mediaTypes, resolutionObserver, permissionObserver, ifiles, cacheable, startOffset, endOffset, minBytes, maxBytes, priority);
        }

        @Override
        public MPDAssetParams withObservers(ISegmentedAssetFromParserObserver parserObserver, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
            // Each stored field goes back into the constructor position it was set from.
            MPDAssetParams copy = new MPDAssetParams(assetId, groupId, startOffset, endOffset, resolutionFilter, requiresWifi, url,
                    secure, maxBitrate, cacheable, parserObserver, permissionObserver, title, ancillaryFiles, minBytes, maxBytes,
                    timeout, expiry, priority);
            copy.metadata = metadata;
            copy.playlistName = playlistName;
            return copy;
        }

        // Creates MPD Asset Params from parcel
        public MPDAssetParams(Parcel in) {
            // No extra fields, so the parcel holds only the base layout.
            super(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Adds nothing, keeping the written layout identical to the base so the base reader
            // matches it.
            super.writeToParcel(dest, flags);
        }
    }
}
