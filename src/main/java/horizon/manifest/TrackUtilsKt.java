package horizon.manifest;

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
     * Returns the first representation's format.t as a decimal string, or "" when there is no
     * representation or format; never null.
     */
    public static final String getBitrate(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String num = null;
        if (representation != null) {
            Format format = representation.format;
            if (format != null) {
                num = Integer.valueOf(format.roleFlags).toString();
            }
        }
        return num != null ? num : "";
    }

    /**
     * A missing language becomes "" so normalizeLanguage never receives null.
     */
    public static final String getCorrectedLanguage(AdaptationSet adaptationSet, LanguageCodeNormalizer languageCodeNormalizer) {
        Format format;
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String str = null;
        if (representation != null && (format = representation.format) != null) {
            str = format.language;
        }
        if (str == null) {
            str = "";
        }
        return languageCodeNormalizer.normalizeLanguage(str);
    }

    public static final String getLanguage(AdaptationSet adaptationSet, LanguageCodeNormalizer languageCodeNormalizer) {
        return getCorrectedLanguage(adaptationSet, languageCodeNormalizer);
    }

    public static final String getMimeType(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String str = null;
        if (representation != null) {
            Format format = representation.format;
            if (format != null) {
                str = format.sampleMimeType;
            }
        }
        return str != null ? str : "";
    }

    /**
     * The "id" map key holds this value, which is the first representation's format id.
     */
    public static final String getRepresentationId(AdaptationSet adaptationSet) {
        Representation representation = (Representation) CollectionsKt.firstOrNull(adaptationSet.representations);
        String str = (representation != null && representation.format != null) ? representation.format.id : null;
        return str != null ? str : "";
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
    public static final Pair<String, Boolean> toAccessibilityPair(String str, String str2, int i, PlayerAccessibilityModel playerAccessibilityModel) {
        String str3;
        Boolean bool;
        if (1 == i) {
            str3 = "audioDescription";
            bool = playerAccessibilityModel.isAudioDescription(str, str2);
        } else if (3 == i) {
            str3 = "hardOfHearing";
            bool = playerAccessibilityModel.isHardOfHearing(str, str2);
        } else {
            str3 = "";
            bool = Boolean.FALSE;
        }
        return TuplesKt.to(str3, bool);
    }
}
