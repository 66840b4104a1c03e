/*
 * Holds one asset's download settings, built by the HLS and MPEG-DASH builders and passed between
 * components as an Android Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. groupId, both observers, the ancillary file list and playlistName
 * do not cross a parcel and come back null. withObservers makes a copy with new observers by
 * re-running the constructor, so the max-bitrate setting is applied again to the copy.
 */
package com.briridor.virtuososdk.client.builders;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.AncillaryFile;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asset params are used to build a file object.
 * The asset params can be written to and recreated from a parcel.
 */
public class AssetParams implements Parcelable {

    /**
     * Android calls this to rebuild an AssetParams through the Parcel constructor; the HLS and MPD
     * subclasses declare their own CREATOR so their parcels come back as the subclass.
     */
    public final static Creator CREATOR = new Creator<AssetParams>() {
        @Override
        public AssetParams createFromParcel(Parcel source) {
            return new AssetParams(source);
        }

        @Override
        public AssetParams[] newArray(int size) {
            return new AssetParams[size];
        }
    };

    public final String assetId;
    public final String groupId;
    public final String title;
    public final URL url;
    public final long startOffset;
    public final long endOffset;
    public final Set<String> resolutionFilter;
    public final ISegmentedAssetFromParserObserver parserObserver;
    public final IQueue.IQueuedAssetPermissionObserver permissionObserver;
    public final ArrayList<AncillaryFile> ancillaryFiles;
    public final AssetBuilder.AssetParamsType type;
    public final boolean secure;
    public final boolean cacheable;
    public final int maxBitrate;
    public final long minBytes;
    public final long maxBytes;
    public final long timeout;
    public final long expiry;
    public final int priority;
    /**
     * Not final and not a constructor argument: callers set it after construction, and it is the
     * only parcelled field set that way.
     */
    public String metadata;
    public final boolean requiresWifi;

    public AssetParams(AssetBuilder.AssetParamsType type, String assetId, String groupId, String title, boolean requiresWifi, URL url, long segmentDuration, long segmentCount, Set<String> resolutionFilter, boolean isSecure, int maxBitrate, ISegmentedAssetFromParserObserver parserObserver, IQueue.IQueuedAssetPermissionObserver permissionObserver, ArrayList<AncillaryFile> ancillaryFiles, boolean isCacheable, long minBytes, long maxBytes, long timeout, long expiry, int priority)
    {
        this.type = type;
        this.assetId = assetId;
        this.groupId = groupId;
        this.title = title;
        this.requiresWifi = requiresWifi;
        this.url = url;
        this.startOffset = segmentDuration;
        this.endOffset = segmentCount;
        this.resolutionFilter = resolutionFilter;
        this.secure = isSecure;
        this.parserObserver = parserObserver;
        this.permissionObserver = permissionObserver;
        this.ancillaryFiles = ancillaryFiles;
        this.cacheable = isCacheable;

        // The SDK setting is read at each construction, so while it is off maxBitrate is 0
        // whatever the argument, and a withObservers copy takes whatever the setting says at copy
        // time.
        if (CommonUtil.getSdkSettings().maxBitrateEnabled) {
            this.maxBitrate = maxBitrate;
        } else {
            this.maxBitrate = 0;
        }
        this.minBytes = minBytes;
        this.maxBytes = maxBytes;
        this.timeout = timeout;
        this.expiry = expiry;
        this.priority = priority;
    }

    // Recreates asset params from a parcel. Parcel created in AssetParams.writeToParcel
    public AssetParams(Parcel in) {
        // Reads must follow writeToParcel's order exactly; one shifted read garbles every field
        // after it.
        assetId = in.readString();
        title = in.readString();

        URL temp = null;
        try {
            String urlString = in.readString();
            // A null string yields a null url; a malformed one is logged and also leaves url null
            // rather than failing the read.
            if (urlString != null) {
                temp = new URL(urlString);
            }
        } catch (MalformedURLException e) {
            Logger.warn("Malformed url in asset params");
        }
        url = temp;
        startOffset = in.readLong();
        endOffset = in.readLong();
        secure = in.readInt() == 1;
        requiresWifi = in.readInt() == 1;
        // The stored ordinal indexes the enum directly, so a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        type = AssetBuilder.AssetParamsType.values()[in.readInt()];
        metadata = in.readString();
        // These fields are not in the parcel, so a rebuilt object has no group, observers or
        // ancillary files.
        groupId = null;
        parserObserver = null;
        permissionObserver = null;
        ancillaryFiles = null;
        cacheable = in.readInt() == 1;
        maxBitrate = in.readInt();
        minBytes = in.readLong();
        maxBytes = in.readLong();
        timeout = in.readLong();
        expiry = in.readLong();
        priority = in.readInt();

        // writeToParcel turns a null filter into an empty list, so after a round trip both a null
        // and an empty filter come back as null.
        List<String> filter = new ArrayList<String>();
        in.readStringList(filter);
        // If the list is not empty then set it as the filter
        if (filter.size()>0)
        {
            resolutionFilter = new HashSet<>();
            resolutionFilter.addAll(filter);
        }
        else
        {
            resolutionFilter = null;
        }
    }

    public boolean isRequiresWifi() {
        return requiresWifi;
    }

    public AssetBuilder.AssetParamsType getType() {
        return type;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getMinBytes() {
        return minBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public URL getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Set<String> getResolutionFilter() {
        return resolutionFilter;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
        dest.writeString(title);
        dest.writeString(url != null ? url.toString() : null);
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeInt(secure ? 1 : 0);
        dest.writeInt(requiresWifi ? 1 : 0);
        // type must be non-null here, since its ordinal is written unconditionally.
        dest.writeInt(type.ordinal());
        dest.writeString(metadata);
        dest.writeInt(cacheable ? 1 : 0);
        dest.writeInt(maxBitrate);
        dest.writeLong(minBytes);
        dest.writeLong(maxBytes);
        dest.writeLong(timeout);
        dest.writeLong(expiry);
        dest.writeInt(priority);
        // Always writes a list, empty when there is no filter, so the reader's readStringList
        // always has one to consume.
        List<String>filters = new ArrayList<String>();
        if (resolutionFilter != null) {
            if (resolutionFilter.size() > 0) {
                filters.addAll(resolutionFilter);
            }
        }
        dest.writeStringList(filters);
    }

    public String getAssetId() {
        return assetId;
    }

    /**
     * Name of the playlist the asset is downloaded for; null when it is not a playlist item. Not
     * parcelled: set by whoever queues the asset for a playlist, in the same process.
     */
    public String playlistName;

    /**
     * A copy of these parameters with other observers attached; metadata and playlistName are
     * taken over. Subclasses return their own type with their own fields.
     */
    public AssetParams withObservers(ISegmentedAssetFromParserObserver parserObserver, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
        // startOffset and endOffset go into the segmentDuration and segmentCount positions, which
        // the constructor stores back into startOffset and endOffset, so the copy keeps both
        // values unchanged.
        AssetParams copy = new AssetParams(type, assetId, groupId, title, requiresWifi, url, startOffset, endOffset,
                resolutionFilter, secure, maxBitrate, parserObserver, permissionObserver, ancillaryFiles, cacheable,
                minBytes, maxBytes, timeout, expiry, priority);
        copy.metadata = metadata;
        copy.playlistName = playlistName;
        return copy;
    }

    /**
     * Depends only on playlistName, which parcelling does not keep, so a params object rebuilt
     * from a parcel always reports false here.
     */
    public boolean isPlaylistItem() {
        return playlistName != null;
    }

    public String getPlaylistName() {
        return playlistName;
    }
}
