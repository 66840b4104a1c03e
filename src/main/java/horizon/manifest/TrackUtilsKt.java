package horizon.manifest;

import androidx.media3.common.C;
import androidx.media3.common.Format;

import accessibility.PlayerAccessibilityModel;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.Representation;

import app.player.debug.LanguageCodeNormalizer;

public final class TrackUtilsKt {
    public static final Pair<String, Boolean> getAccessibilityFlagPair(String id, String language, int trackType, PlayerAccessibilityModel accessibilityModel) {
        return toAccessibilityPair(id, language, trackType, accessibilityModel);
    }

    /**
     * Returns the first representation's format.roleFlags as a decimal string, or "" when there is no
     * representation or format; never null.
     */
    public static final String getBitrate(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String roleFlags = null;
        if (representation != null) {
            Format format = representation.format;
            if (format != null) {
                roleFlags = Integer.valueOf(format.roleFlags).toString();
            }
        }
        return roleFlags != null ? roleFlags : "";
    }

    /**
     * A missing language becomes "" so normalizeLanguage never receives null.
     */
    public static final String getCorrectedLanguage(AdaptationSet adaptationSet, LanguageCodeNormalizer languageCodeNormalizer) {
        Format format;
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String language = null;
        if (representation != null && (format = representation.format) != null) {
            language = format.language;
        }
        if (language == null) {
            language = "";
        }
        return languageCodeNormalizer.normalizeLanguage(language);
    }

    public static final String getLanguage(AdaptationSet adaptationSet, LanguageCodeNormalizer languageCodeNormalizer) {
        return getCorrectedLanguage(adaptationSet, languageCodeNormalizer);
    }

    public static final String getMimeType(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String mimeType = null;
        if (representation != null) {
            Format format = representation.format;
            if (format != null) {
                mimeType = format.sampleMimeType;
            }
        }
        return mimeType != null ? mimeType : "";
    }

    /**
     * The "id" map key holds this value, which is the first representation's format id.
     */
    public static final String getRepresentationId(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String id = (representation != null && representation.format != null) ? representation.format.id : null;
        return id != null ? id : "";
    }

    /**
     * The "role" map key holds this value, which is the getBitrate string.
     */
    public static final String getRole(AdaptationSet adaptationSet) {
        return getBitrate(adaptationSet);
    }

    /**
     * Types other than 1 and 3 yield ("", false) without consulting the model.
     */
    public static final Pair<String, Boolean> toAccessibilityPair(String id, String language, int trackType, PlayerAccessibilityModel playerAccessibilityModel) {
        String flagName;
        Boolean flag;
        if (C.TRACK_TYPE_AUDIO == trackType) {
            flagName = "audioDescription";
            flag = playerAccessibilityModel.isAudioDescription(id, language);
        } else if (C.TRACK_TYPE_TEXT == trackType) {
            flagName = "hardOfHearing";
            flag = playerAccessibilityModel.isHardOfHearing(id, language);
        } else {
            flagName = "";
            flag = Boolean.FALSE;
        }
        return TuplesKt.to(flagName, flag);
    }
}
