package app.player.debug;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import accessibility.AccessibilityModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
  Provides cached audio and text track information for the current player state.
  The lists are populated in [refreshTracks] based on available renderers and
  track groups. Accessibility hints for audio description and hard-of-hearing
  tracks are derived from [AccessibilityModel]. */
public final class TrackInfoProvider {
    @NotNull
    public final e2.n_2 player;
    @Nullable
    public final r2.m_2 trackSelector;
    @NotNull
    public final AccessibilityModel accessibilityModel;
    @NotNull
    public final LanguageCodeNormalizer trackLanguageCorrector;
    @NotNull
    public final Collection<Map<String, Object>> audioTracks;
    @NotNull
    public final Collection<Map<String, Object>> textTracks;

    public TrackInfoProvider(@NotNull e2.n_2 player, @Nullable r2.m_2 defaultTrackSelector, @NotNull AccessibilityModel playerAccessibilityModel, @NotNull LanguageCodeNormalizer trackLanguageCorrector) {
        this.player = player;
        this.trackSelector = defaultTrackSelector;
        this.accessibilityModel = playerAccessibilityModel;
        this.trackLanguageCorrector = trackLanguageCorrector;
        this.audioTracks = new ArrayList();
        this.textTracks = new ArrayList();
    }

    @NotNull
    public List<Map<String, Object>> getAudioTracks() {
        return du.w_2.a0(this.audioTracks);
    }

    @NotNull
    public List<Map<String, Object>> getTextTracks() {
        return du.w_2.a0(this.textTracks);
    }

    /**
     * Both lists are cleared up front, so they stay empty when there is no track selector or it
     * yields no track info.
     */
    public final void refreshTracks() {
        this.audioTracks.clear();
        this.textTracks.clear();
        // Labels are looked up only for renderer types 1 and 3. A type with no matching selection
        // has no entry, and its activeId is null.
        Map<Integer, String> trackLabels = getTrackLabels(du.o_2.l(1, 3), this.player);
        r2.m_2 defaultTrackSelector = this.trackSelector;
        r2.u_2.a_2 trackInfo = defaultTrackSelector != null ? defaultTrackSelector.o() : null;
        if (trackInfo != null) {
            int rendererCount = trackInfo.d();
            for (int i = 0; i < rendererCount; i++) {
                n2.j0_2 trackGroups = trackInfo.f(i);
                // Renderers whose trackGroups.p is zero are skipped, so an empty renderer never
                // wipes a list filled by an earlier renderer of the same type.
                if (trackGroups.p != 0) {
                    int rendererType = this.player.d1(i);
                    // Renderer type 1 is audio, 3 is text.
                    if (1 == rendererType) {
                        // Clearing again here means that when several non-empty renderers report
                        // the same type, only the last one's tracks are kept.
                        this.audioTracks.clear();
                        Collection<Map<String, Object>> collection = this.audioTracks;
                        collection.addAll(buildTrackList(trackLabels.get(1), trackGroups, rendererType));
                    } else if (3 == rendererType) {
                        this.textTracks.clear();
                        this.textTracks.addAll(buildTrackList(trackLabels.get(3), trackGroups, rendererType));
                    }
                }
            }
        }
    }

    /**
     * Produces one map per Format across all groups, in group order and then format order. Each
     * map has the keys "id", "role", "lang" and "isActive", plus the entry from
     * buildAccessibilityEntry.
     */
    public final List<Map<String, Object>> buildTrackList(final String activeId, n2.j0_2 trackGroups, final int trackType) {
        int groupCount = trackGroups.p;
        TrackGroup[] trackGroupArr = new TrackGroup[groupCount];
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            trackGroupArr[groupIndex] = trackGroups.b(groupIndex);
        }
        ArrayList arrayList = new ArrayList();
        int groupIndex = 0;
        while (true) {
            final int length = trackGroupArr.length;
            if (groupIndex >= length) {
                break;
            }
            TrackGroup trackGroup = trackGroupArr[groupIndex];
            int formatCount = trackGroup.p;
            Format[] formatArr = new Format[formatCount];
            for (int formatIndex = 0; formatIndex < formatCount; formatIndex++) {
                formatArr[formatIndex] = trackGroup.c(formatIndex);
            }
            du.t_2.v(arrayList, du.k_2.c(formatArr));
            groupIndex++;
        }
        return yu.i_2.g(yu.i_2.f(du.w_2.A(arrayList), new pu.l_2<Format, Map<String, ? extends Object>>() {
            @Override
            public final Map<String, ? extends Object> a(Format format) {
                cu.j_2<String, Boolean> pairBuildAccessibilityEntry;
                String id = format.p;
                // Null ids and languages become "", so the maps never hold null for these keys.
                if (id == null) {
                    id = "";
                }
                String language = format.r;
                if (language == null) {
                    language = "";
                }
                // The same normalized code feeds both "lang" and the accessibility lookup, so the
                // two always agree.
                String strNormalizeLanguage = trackLanguageCorrector.normalizeLanguage(language);
                // Role is stored as its decimal string, for example 0 becomes "0".
                int role = format.t;
                boolean isActive = qu.k_2.a(activeId, id);
                pairBuildAccessibilityEntry = buildAccessibilityEntry(id, strNormalizeLanguage, trackType);
                return du.g0_2.m(cu.o_2.a("id", id), cu.o_2.a("role", String.valueOf(role)), cu.o_2.a("lang", strNormalizeLanguage), cu.o_2.a("isActive", Boolean.valueOf(isActive)), pairBuildAccessibilityEntry);
            }
        }));
    }

    /**
     * Type 1 maps to "audioDescription" and type 3 to "hardOfHearing". Any other type gives an
     * empty key with FALSE, which refreshTracks never triggers because it passes only 1 or 3.
     */
    public final cu.j_2<String, Boolean> buildAccessibilityEntry(String id, String lang, int trackType) {
        String key;
        Boolean value;
        if (1 == trackType) {
            value = this.accessibilityModel.isAudioDescription(id, lang);
            key = "audioDescription";
        } else if (3 == trackType) {
            value = this.accessibilityModel.isHardOfHearing(id, lang);
            key = "hardOfHearing";
        } else {
            key = "";
            value = Boolean.FALSE;
        }
        return cu.o_2.a(key, value);
    }

    /**
     * Returns a map that may be empty but is never null, keyed by renderer type. The selection at
     * position i is paired with renderer i. Selections that are not r2.s_2 are ignored, and a
     * later renderer of the same type overwrites an earlier one.
     */
    public final Map<Integer, String> getTrackLabels(List<Integer> trackTypes, e2.n_2 player) {
        r2.w_2 trackSelections;
        r2.v_2[] selectionArray;
        Iterable selectionIterable;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (player != null && (trackSelections = player.a1()) != null && (selectionArray = trackSelections.a()) != null && (selectionIterable = du.l_2.r(selectionArray)) != null) {
            int index = 0;
            for (Object obj : selectionIterable) {
                int nextIndex = index + 1;
                if (index < 0) {
                    du.o_2.q();
                }
                r2.v_2 selection = (r2.v_2) obj;
                int rendererType = player.d1(index);
                if (trackTypes.contains(Integer.valueOf(rendererType)) && (selection instanceof r2.s_2)) {
                    linkedHashMap.put(Integer.valueOf(rendererType), ((r2.s_2) selection).k().p);
                }
                index = nextIndex;
            }
        }
        return linkedHashMap;
    }
}
