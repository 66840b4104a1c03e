/*
 * Decides whether a segment's MIME type is accepted for a manifest type by matching it against
 * lists read from a JSON configuration. load parses the string and, on success, indexConfig builds
 * segmentLists: one inner map per top-level HLS, DASH or ALL key, each mapping segment-type names
 * to string lists from readSegmentLists. isSupported turns the integer codes into enum values,
 * tries the manifest-specific list first, lets TEXT fall back to MimeTypeUtil, and then tries the
 * ALL list. Until a load succeeds, segmentLists is null and every query returns false.
 */
package ads.store;

import com.briridor.virtuososdk.client.IMimeTypeSettings;

import app.media.MimeTypeUtil;
import fs.DownloadMonitor;
import fs.ManifestParsingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for supported content type detection. The class is loaded with a JSON configuration
 * of segment matching data and queried in {@link ManifestParsingContext#isSupported(int, int, String, ArrayList)}
 */
public class SegmentFilter implements ManifestParsingContext {

    public DownloadMonitor settings;
    /**
     * Parsed configuration; set to null when the last load failed to parse, which also makes
     * toString return an empty string.
     */
    public JSONObject config;

    /**
     * Access to segment matching data indexed by {@link IMimeTypeSettings.ManifestType} and {@link IMimeTypeSettings.SegmentType}
     */
    public HashMap<String, HashMap<String, List<String>>> segmentLists;

    public SegmentFilter(DownloadMonitor settings) {
        this.settings = settings;
    }

    /**
     * Keys are the SegmentType enum names; a type whose array is absent or empty gets no key at
     * all, so later lookups for it find nothing.
     */
    public static HashMap<String, List<String>> readSegmentLists(JSONObject segmentSettings) {
        HashMap<String, List<String>> segmentLists = new HashMap<>();
        IMimeTypeSettings.SegmentType[] vals = IMimeTypeSettings.SegmentType.values();
        for (IMimeTypeSettings.SegmentType val : vals) {
            JSONArray array = segmentSettings.optJSONArray(val.name());
            if ((array != null) && (array.length() > 0)) {
                ArrayList<String> mimeList = new ArrayList<>();
                for (int i1 = 0; i1 < array.length(); i1++) {
                    String mimeType = array.optString(i1, "");
                    mimeList.add(mimeType);
                }
                segmentLists.put(val.name(), mimeList);
            }
        }
        return segmentLists;
    }

    /**
     * Only the mime argument is lowercased, so entries must already be lowercase to match; e.g.
     * "VIDEO/MP4" becomes "video/mp4" and matches an entry "video/mp4", and "mp4" also matches
     * that entry because it is a substring of it.
     */
    public static boolean containsMatch(List<String> list, String mime) {
        boolean match = false;
        for (String s : list) {
            if (mime.toLowerCase(Locale.US).equals(s) || (s.contains(mime.toLowerCase(Locale.US)))) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Codes other than 6, 4 and 8 give null, in which case isSupported skips the manifest-specific
     * lookup and consults only the ALL lists.
     */
    public static IMimeTypeSettings.ManifestType toManifestType(int manifestType) {
        switch (manifestType) {
            case 6:
                return IMimeTypeSettings.ManifestType.HLS;
            case 4:
                return IMimeTypeSettings.ManifestType.ALL;
            case 8:
                return IMimeTypeSettings.ManifestType.DASH;
            default:
                return null;
        }
    }

    /**
     * Codes 4 and 5 both map to TEXT; an unmapped code gives null, which makes isSupported return
     * false without adding any hints.
     */
    public static IMimeTypeSettings.SegmentType toSegmentType(int segmentType) {
        switch (segmentType) {
            case 3:
                return IMimeTypeSettings.SegmentType.AUDIO;
            case 4:
            case 5:
                return IMimeTypeSettings.SegmentType.TEXT;
            case 2:
                return IMimeTypeSettings.SegmentType.VIDEO;
            case 8:
                return IMimeTypeSettings.SegmentType.IFRAME;
            case 6:
                return IMimeTypeSettings.SegmentType.INIT;
            case 7:
                return IMimeTypeSettings.SegmentType.LICENSE;
            case 9:
                return IMimeTypeSettings.SegmentType.ANCILLARY;
            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see ManifestParsingContext#isSupported(int, int, String, ArrayList)
     */
    @Override
    public boolean isSupported(int manifestType, int segmentType, String mimeType, ArrayList<String> hints) {
        // Covers both a SegmentFilter that was never loaded and one whose last load failed to
        // parse.
        if (segmentLists == null) {
            return false;
        }

        IMimeTypeSettings.ManifestType mtype = toManifestType(manifestType);
        Map<String, List<String>> mData = null;
        if (mtype != null) {
            mData = segmentLists.get(mtype.name());
        }
        // The ALL lists are fetched whatever the manifest type, since they serve as the fallback
        // for every manifest.
        Map<String, List<String>> tData = segmentLists.get(IMimeTypeSettings.ManifestType.ALL.name());
        IMimeTypeSettings.SegmentType stype = toSegmentType(segmentType);

        // manifest specific data has precedence over all
        boolean matchDetected = false;
        if (stype != null) {

            // The TEXT fallback to MimeTypeUtil runs only when lists exist for this manifest type.
            if (mData != null) {
                if (mData.containsKey(stype.name())) {

                    List<String> matchList = mData.get(stype.name());
                    if (matchList != null) {
                        matchDetected = containsMatch(matchList, mimeType);
                        // On a miss, the whole configured list is appended to hints so the caller
                        // can see which types would have been accepted.
                        if (!matchDetected) {
                            if (hints != null) {
                                hints.addAll(matchList);
                            }
                        }
                    }
                }
                // text special case - we can match this ourselves

                if (!matchDetected && (stype == IMimeTypeSettings.SegmentType.TEXT)) {
                    // if we didn't get a match, use the internal mime type check
                    matchDetected = MimeTypeUtil.isSupportedMimeTypeWithHints(mimeType, hints);
                }
            }

            // Reached only after the manifest-specific check and the TEXT fallback both failed;
            // e.g. if HLS has no AUDIO key but ALL has AUDIO ["audio/mp4"], then "audio/mp4" still
            // matches here.
            if (!matchDetected && (tData != null) && tData.containsKey(stype.name())) {
                List<String> matchList = tData.get(stype.name());
                if (matchList != null) {
                    matchDetected = containsMatch(matchList, mimeType);
                    if (!matchDetected) {
                        if (hints != null) {
                            hints.addAll(matchList);
                        }
                    }
                }
            }
        }
        return matchDetected;
    }

    /**
     * Needs config to be non-null; a fresh map replaces any earlier lists, and top-level keys
     * other than HLS, DASH and ALL are ignored.
     */
    public final void indexConfig() {
        segmentLists = new HashMap<>();
        JSONObject mimeList = config.optJSONObject(IMimeTypeSettings.ManifestType.HLS.name());

        // build the segment data from settings
        if (mimeList != null) {
            segmentLists.put(IMimeTypeSettings.ManifestType.HLS.name(), readSegmentLists(mimeList));
        }
        mimeList = config.optJSONObject(IMimeTypeSettings.ManifestType.DASH.name());
        if (mimeList != null) {
            segmentLists.put(IMimeTypeSettings.ManifestType.DASH.name(), readSegmentLists(mimeList));
        }
        mimeList = config.optJSONObject(IMimeTypeSettings.ManifestType.ALL.name());
        if (mimeList != null) {
            segmentLists.put(IMimeTypeSettings.ManifestType.ALL.name(), readSegmentLists(mimeList));
        }
    }

    /**
     * Loads the JSON configuration
     * @param config The configuration string to parse.
     */
    public void load(String config) {
        // On a JSONException both fields are cleared, so a bad string also discards any previously
        // loaded lists.
        try {
            this.config = new JSONObject(config);
        } catch (JSONException e) {
            this.config = null;
            this.segmentLists = null;
        }
        if (this.config != null) {
            indexConfig();
        }
    }

    @Override
    public String toString() {
        // Returns the re-serialized parsed JSON, which need not match the exact text passed to
        // load.
        return (this.config != null) ? this.config.toString() : "";
    }
}
