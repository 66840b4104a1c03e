package com.briridor.virtuososdk.client.builders;

import android.os.Parcel;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.AncillaryFile;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Used to build a HLSAssetParams object with appropriate asset params
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HLSAssetBuilder extends AssetBuilder<HLSAssetBuilder.HLSAssetParams> {

    // Optional asset values
    public boolean preserveContent = false;
    public ArrayList<AncillaryFile> ancillaryFiles;

    public HLSAssetBuilder setRequiresWifi(boolean requiresWifi) {
        this.requiresWifi = requiresWifi;
        return this;
    }

    public HLSAssetBuilder setAssetId(String assetId) {
        this.assetId = assetId;
        return this;
    }

    public HLSAssetBuilder setParserObserver(ISegmentedAssetFromParserObserver observer) {
        this.parserObserver = observer;
        return this;
    }

    // Only assetId is checked; null or empty throws HLSAssetParamsException, and every other field
    // is passed as set.
    public HLSAssetParams build() {
        if (TextUtils.isEmpty(assetId)) throw new HLSAssetParamsException("assetId");
        return new HLSAssetParams(assetId, groupId, segmentDuration, resolutionFilter, url,
                requiresWifi, preserveContent, parserObserver, preload, drmMode, cacheable,
                permissionObserver, userId, ancillaryFiles, startOffset, endOffset, minBytes,
                maxBytes, maxBitrate);
    }

    public HLSAssetBuilder setSegmentDuration(long segmentDuration) {
        this.segmentDuration = segmentDuration;
        return this;
    }

    public HLSAssetBuilder setPreserveContent(boolean preserveContent) {
        this.preserveContent = preserveContent;
        return this;
    }

    /**
     * Sets url of the HLS asset
     * @param url the url of the asset
     * @return Builder object
     */
    public HLSAssetBuilder setUrl(URL url) {
        this.url = url;
        return this;
    }

    /**
     * Enable drm on an asset<br>
     * Sets the drm mode to 2 when enabled, otherwise to 0.
     * @return Builder object
     */
    public HLSAssetBuilder setDrmEnabled(boolean enabled) {
        // 2 and 0 are the only drm modes these setters produce.
        this.drmMode = enabled ? 2 : 0;
        return this;
    }

    /**
     * Sets the preload flag.
     * @param preload true to preload, false if not <p>Default is false
     * @return Builder object
     */
    public HLSAssetBuilder setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * Ancillary files of the asset.
     * @param ancillaryFiles Attached files list
     * @return Builder object
     */
    public HLSAssetBuilder setAncillaryFiles(List<AncillaryFile> ancillaryFiles) {
        // Copies the list so later changes by the caller don't reach the builder; a null list
        // throws NullPointerException.
        this.ancillaryFiles = new ArrayList<>(ancillaryFiles);
        return this;
    }

    /**
     * Set group id
     * <p>Default is null
     * @return Builder object
     */
    public HLSAssetBuilder setGroupId(String group) {
        this.groupId = group;
        return this;
    }

    public HLSAssetBuilder setPermissionObserver(IQueue.IQueuedAssetPermissionObserver observer) {
        this.permissionObserver = observer;
        return this;
    }

    public HLSAssetBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Set HLS Asset Resolution Filter
     * <p>
     *  Resolutions should be of the format <width>x<height> e.g. 720x480, 1280x720 etc
     * @return Builder object
     * @throws IllegalArgumentException if a resolution is not of the format <width>x<height>
     */
    public HLSAssetBuilder setResolutionFilter(Set<String> filter) throws IllegalArgumentException {
        // Rejects entries that are not integer <width>x<height> pairs; null or an empty set
        // passes.
        this.resolutionFilter = filter;
        if (!hasValidResolutionFilter()) {
            throw new IllegalArgumentException("Invalid resolution in resolutionFilter. Format is <width>x<height>");
        }
        return this;
    }

    // Thrown when a required value is missing or invalid
    public static class HLSAssetParamsException extends RuntimeException{
        public HLSAssetParamsException(String param) {
            super("Invalid value provided for: " + param);
        }
    }

    // Unparcel through this CREATOR, not the base one, or isLive is never read.
    public static class HLSAssetParams extends AssetParams {
        public final static Creator CREATOR = new Creator<HLSAssetParams>() {
            @Override
            public HLSAssetParams createFromParcel(Parcel source) {
                return new HLSAssetParams(source);
            }

            @Override
            public HLSAssetParams[] newArray(int size) {
                return new HLSAssetParams[size];
            }
        };

        public final boolean isLive;

        public HLSAssetParams(String assetId, String groupId, long segmentDuration, Set<String> resolutionFilter, URL url,
                              boolean wifiOnly, boolean preserveContent, ISegmentedAssetFromParserObserver parserObserver, boolean secure,
                              int mediaTypes, boolean cacheable, IQueue.IQueuedAssetPermissionObserver permissionObserver, String title, ArrayList<AncillaryFile> ifiles,
                              long startOffset, long endOffset, long minBytes, long maxBytes, int priority)
        {
            super(AssetParamsType.HLS, assetId, groupId, title, wifiOnly, url, segmentDuration, 0, resolutionFilter, secure, mediaTypes, parserObserver, permissionObserver, ifiles, cacheable, startOffset, endOffset, minBytes, maxBytes, priority);
            // The preserveContent flag ends up in isLive, the only HLS field parcelled beyond the
            // base.
            this.isLive = preserveContent;
        }

        @Override
        public HLSAssetParams withObservers(ISegmentedAssetFromParserObserver parserObserver, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
            // Each stored field goes back into the constructor position it was set from.
            HLSAssetParams copy = new HLSAssetParams(assetId, groupId, startOffset, resolutionFilter, url, requiresWifi, isLive,
                    parserObserver, secure, maxBitrate, cacheable, permissionObserver, title, ancillaryFiles, minBytes, maxBytes,
                    timeout, expiry, priority);
            copy.metadata = metadata;
            copy.playlistName = playlistName;
            return copy;
        }

        // Creates HLS Asset Params from parcel
        public HLSAssetParams(Parcel in) {
            // Base fields must be read first because writeToParcel writes them before isLive.
            super(in);
            isLive = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written last, after the base fields, to match the read in the parcel constructor.
            dest.writeInt(isLive ? 1 : 0);
        }
    }
}
