/*
 * Converts a Cast MediaStatus into app.cast2 models: toMedia combines the content id, duration,
 * stream type, active track ids, the track list from toMediaList, the metadata from toMediaData
 * and both custom data objects into one ChromeCastMedia. toMediaList pairs each SDK track with its
 * active flag through contains, and toTrack turns its subtype, roles and custom data into flags.
 * Every method is static and keeps no state.
 */
package mapper;

import app.cast2.ChromeCastMedia;
import app.cast2.MediaData;
import app.cast2.MediaTrack;
import app.cast2.StreamType;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the receiver's media status into the cast layer's own media and track models.
 */
public final class MediaConverter {

    private MediaConverter() {
    }

    /**
     * The media the status describes, or null when the status carries no media info.
     */
    public static ChromeCastMedia toMedia(MediaStatus status) {
        if (status == null) {
            return null;
        }
        MediaInfo info = status.getMediaInfo();
        if (info == null) {
            return null;
        }
        // A missing content id becomes an empty string, not null.
        String contentId = info.getContentId() != null ? info.getContentId() : "";
        // Any negative duration is passed on as null, so only zero or positive values reach the
        // model; for example -1 gives null and 0 gives 0.
        long duration = info.getStreamDuration();
        return new ChromeCastMedia(
                contentId,
                duration >= 0 ? Long.valueOf(duration) : null,
                StreamType.fromValue(info.getStreamType()),
                status.getActiveTrackIds(),
                toMediaList(status),
                toMediaData(info.getMetadata()),
                info.getCustomData(),
                status.getCustomData());
    }

    /**
     * Same as toMedia, under the name the remote media session uses.
     */
    public static ChromeCastMedia toChromeCastMedia(MediaStatus status) {
        return toMedia(status);
    }

    /**
     * The tracks of the current media, each marked selected when the receiver lists it as active;
     * null when there is no media info.
     */
    public static List<MediaTrack> toMediaList(MediaStatus status) {
        // A null status or missing media info gives null, while media with no tracks gives an
        // empty list, so callers can tell no media from no tracks.
        if (status == null || status.getMediaInfo() == null) {
            return null;
        }
        List<com.google.android.gms.cast.MediaTrack> tracks = status.getMediaInfo().getMediaTracks();
        List<MediaTrack> result = new ArrayList<>();
        if (tracks == null) {
            return result;
        }
        // The active ids may be null; contains then answers false, and every track comes out
        // unselected.
        long[] active = status.getActiveTrackIds();
        for (com.google.android.gms.cast.MediaTrack track : tracks) {
            result.add(toTrack(track, contains(active, track.getId())));
        }
        return result;
    }

    public static MediaTrack toTrack(com.google.android.gms.cast.MediaTrack track, boolean selected) {
        List<String> roles = track.getRoles();
        // Only the first role is kept as the track's role, but the flags look at the whole list:
        // audio description comes from the descriptions subtype or a "description" role, hard of
        // hearing from the captions subtype or a "caption" role.
        String role = roles != null && !roles.isEmpty() ? roles.get(0) : null;
        boolean audioDescription = track.getSubtype() == com.google.android.gms.cast.MediaTrack.SUBTYPE_DESCRIPTIONS
                || (roles != null && roles.contains("description"));
        boolean hardOfHearing = track.getSubtype() == com.google.android.gms.cast.MediaTrack.SUBTYPE_CAPTIONS
                || (roles != null && roles.contains("caption"));
        // False when the track has no custom data or the key isAdBreakTrack is absent.
        boolean adBreak = track.getCustomData() != null && track.getCustomData().optBoolean("isAdBreakTrack", false);
        return new MediaTrack(track.getId(), toTrackType(track.getType()), track.getLanguage(), role,
                audioDescription, hardOfHearing, adBreak, selected);
    }

    /**
     * Any other type code, including the SDK's unknown type, maps to UNKNOWN.
     */
    public static MediaTrack.TrackType toTrackType(int type) {
        switch (type) {
            case com.google.android.gms.cast.MediaTrack.TYPE_AUDIO:
                return MediaTrack.TrackType.AUDIO;
            case com.google.android.gms.cast.MediaTrack.TYPE_TEXT:
                return MediaTrack.TrackType.TEXT;
            case com.google.android.gms.cast.MediaTrack.TYPE_VIDEO:
                return MediaTrack.TrackType.VIDEO;
            default:
                return MediaTrack.TrackType.UNKNOWN;
        }
    }

    public static MediaData toMediaData(MediaMetadata metadata) {
        if (metadata == null) {
            return null;
        }
        // Season and episode are read only when their key is present and are null otherwise, so an
        // absent number is never turned into a stored value.
        return new MediaData(
                metadata.getString(MediaMetadata.KEY_TITLE),
                metadata.getString(MediaMetadata.KEY_STUDIO),
                metadata.getString(MediaMetadata.KEY_SERIES_TITLE),
                metadata.containsKey(MediaMetadata.KEY_SEASON_NUMBER) ? Integer.valueOf(metadata.getInt(MediaMetadata.KEY_SEASON_NUMBER)) : null,
                metadata.containsKey(MediaMetadata.KEY_EPISODE_NUMBER) ? Integer.valueOf(metadata.getInt(MediaMetadata.KEY_EPISODE_NUMBER)) : null);
    }

    /**
     * A plain linear scan; a null array counts as no active ids.
     */
    private static boolean contains(long[] ids, long id) {
        if (ids == null) {
            return false;
        }
        for (long candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }
}
