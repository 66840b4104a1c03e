/*
 * A value holder for a media item that is being cast. It has a required content id and seven
 * nullable fields: duration, stream type, active track ids, track list, media data, and two JSON
 * custom-data objects. The constructor, equals, hashCode and toString all walk the eight fields in
 * the same order. Every field is final, but the array, list and JSON objects stay whatever the
 * caller passed in.
 */
package app.cast2;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ChromeCastMedia {
    /**
     * Track ids that are currently active, kept as a primitive array; the equality, hashing and
     * printing of this field differ from the other fields.
     */
    public final long[] activeMediaTrackIds;
    public final String contentId;
    public final Long duration;
    public final MediaData mediaData;
    public final JSONObject mediaInfoCustomData;
    public final List<MediaTrack> mediaTracks;
    public final JSONObject mediaStatusCustomData;
    public final StreamType streamType;

    /**
     * Only contentId is checked, and a null there throws at once; every other argument may be
     * null. Each reference is stored as given, so a later change by the caller to the array, list
     * or JSON objects shows through this instance.
     */
    public ChromeCastMedia(String contentId, Long duration, StreamType streamType, long[] activeMediaTrackIds, List<MediaTrack> mediaTracks, MediaData mediaData, JSONObject mediaInfoCustomData, JSONObject mediaStatusCustomData) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        this.contentId = contentId;
        this.duration = duration;
        this.streamType = streamType;
        this.activeMediaTrackIds = activeMediaTrackIds;
        this.mediaTracks = mediaTracks;
        this.mediaData = mediaData;
        this.mediaInfoCustomData = mediaInfoCustomData;
        this.mediaStatusCustomData = mediaStatusCustomData;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChromeCastMedia)) {
            return false;
        }
        ChromeCastMedia chromeCastMedia = (ChromeCastMedia) other;
        // Each field goes through Intrinsics.areEqual, which treats two nulls as equal and
        // otherwise calls equals. For the long[] that is Object.equals, so two instances holding
        // separate arrays with the same ids compare unequal. streamType uses != because enum
        // constants are unique.
        if (!Intrinsics.areEqual(this.contentId, chromeCastMedia.contentId) || !Intrinsics.areEqual(this.duration, chromeCastMedia.duration) || this.streamType != chromeCastMedia.streamType || !Intrinsics.areEqual(this.activeMediaTrackIds, chromeCastMedia.activeMediaTrackIds) || !Intrinsics.areEqual(this.mediaTracks, chromeCastMedia.mediaTracks) || !Intrinsics.areEqual(this.mediaData, chromeCastMedia.mediaData) || !Intrinsics.areEqual(this.mediaInfoCustomData, chromeCastMedia.mediaInfoCustomData) || !Intrinsics.areEqual(this.mediaStatusCustomData, chromeCastMedia.mediaStatusCustomData)) {
            return false;
        }
        return true;
    }

    public final Long getDuration() {
        return this.duration;
    }

    public final MediaData getMediaData() {
        return this.mediaData;
    }

    public final JSONObject getMediaInfoCustomData() {
        return this.mediaInfoCustomData;
    }

    public final List<MediaTrack> getMediaTracks() {
        return this.mediaTracks;
    }

    public final StreamType getStreamType() {
        return this.streamType;
    }

    @Override
    public int hashCode() {
        // Uses the standard multiply-by-31 fold, with 0 for each null field; int arithmetic wraps
        // silently on overflow. For example, if all seven nullable fields are null, the result is
        // contentId.hashCode() multiplied by 31 seven times.
        int hashCode = ((this.contentId.hashCode() * 31) + (this.duration == null ? 0 : this.duration.hashCode())) * 31;
        StreamType streamType = this.streamType;
        // Arrays.hashCode hashes the array contents, so equal instances, which share the same
        // array, always get equal hashes.
        int hashCode2 = (((hashCode + (streamType == null ? 0 : streamType.hashCode())) * 31) + (this.activeMediaTrackIds == null ? 0 : Arrays.hashCode(this.activeMediaTrackIds))) * 31;
        List<MediaTrack> list = this.mediaTracks;
        return ((((((hashCode2 + (list == null ? 0 : list.hashCode())) * 31) + (this.mediaData == null ? 0 : this.mediaData.hashCode())) * 31) + (this.mediaInfoCustomData == null ? 0 : this.mediaInfoCustomData.hashCode())) * 31) + (this.mediaStatusCustomData != null ? this.mediaStatusCustomData.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the id values rather than the array's identity.
        return "ChromeCastMedia(contentId=" + this.contentId + ", duration=" + this.duration + ", streamType=" + this.streamType + ", activeMediaTrackIds=" + Arrays.toString(this.activeMediaTrackIds) + ", mediaTracks=" + this.mediaTracks + ", mediaData=" + this.mediaData + ", mediaInfoCustomData=" + this.mediaInfoCustomData + ", mediaStatusCustomData=" + this.mediaStatusCustomData + ')';
    }
}
