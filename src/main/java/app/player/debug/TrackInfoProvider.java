/*
 * Turns the player's current track mapping into two lists of string-keyed maps, one for audio
 * tracks and one for text tracks. Each entry holds the id, role, normalized language, whether it
 * is the selected track, and an accessibility flag. Until refreshTracks runs, the getters return
 * empty lists. refreshTracks clears and refills both lists: it first collects the selected format
 * id per renderer type with getTrackLabels, then walks every renderer of the mapped track info and
 * passes non-empty groups to buildTrackList. The getters hand out copies, so callers keep a stable
 * snapshot across later refreshes.
 */
package app.player.debug;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;

import accessibility.AccessibilityModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
  Provides cached audio and text track information for the current player state.
  The lists are populated in [refreshTracks] based on available renderers and
  track groups. Accessibility hints for audio description and hard-of-hearing
  tracks are derived from [AccessibilityModel]. */
public final class TrackInfoProvider {
    @NotNull
    public final ExoPlayer player;
    /**
     * May be null; then refreshTracks leaves both lists empty.
     */
    @Nullable
    public final DefaultTrackSelector trackSelector;
    @NotNull
    public final AccessibilityModel accessibilityModel;
    @NotNull
    public final LanguageCodeNormalizer trackLanguageCorrector;
    /**
     * Filled only by refreshTracks; getAudioTracks returns a copy of it.
     */
    @NotNull
    public final Collection<Map<String, Object>> audioTracks;
    @NotNull
    public final Collection<Map<String, Object>> textTracks;

    public TrackInfoProvider(@NotNull ExoPlayer player, @Nullable DefaultTrackSelector defaultTrackSelector, @NotNull AccessibilityModel playerAccessibilityModel, @NotNull LanguageCodeNormalizer trackLanguageCorrector) {
        this.player = player;
        this.trackSelector = defaultTrackSelector;
        this.accessibilityModel = playerAccessibilityModel;
        this.trackLanguageCorrector = trackLanguageCorrector;
        this.audioTracks = new ArrayList();
        this.textTracks = new ArrayList();
    }

    @NotNull
    public List<Map<String, Object>> getAudioTracks() {
        return CollectionsKt.toList(this.audioTracks);
    }

    @NotNull
    public List<Map<String, Object>> getTextTracks() {
        return CollectionsKt.toList(this.textTracks);
    }

    public final void refreshTracks() {
        this.audioTracks.clear();
        this.textTracks.clear();
        // The active ids are read once up front, so every built entry compares against the same
        // selection.
        Map<Integer, String> trackLabels = getTrackLabels(CollectionsKt.listOf(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT), this.player);
        DefaultTrackSelector defaultTrackSelector = this.trackSelector;
        // A null selector or null mapped info leaves both lists empty after the clears above.
        MappingTrackSelector.MappedTrackInfo trackInfo = defaultTrackSelector != null ? defaultTrackSelector.getCurrentMappedTrackInfo() : null;
        if (trackInfo != null) {
            int rendererCount = trackInfo.getRendererCount();
            for (int i = 0; i < rendererCount; i++) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
                // Renderers whose trackGroups.length is zero are skipped, so an empty renderer never
                // wipes a list filled by an earlier renderer of the same type.
                if (trackGroups.length != 0) {
                    int rendererType = this.player.getRendererType(i);
                    // Renderer type 1 is audio, 3 is text.
                    if (C.TRACK_TYPE_AUDIO == rendererType) {
                        // Clearing again here means that when two non-empty audio renderers exist,
                        // only the last one's tracks remain.
                        this.audioTracks.clear();
                        this.audioTracks.addAll(buildTrackList(trackLabels.get(C.TRACK_TYPE_AUDIO), trackGroups, rendererType));
                    } else if (C.TRACK_TYPE_TEXT == rendererType) {
                        this.textTracks.clear();
                        this.textTracks.addAll(buildTrackList(trackLabels.get(C.TRACK_TYPE_TEXT), trackGroups, rendererType));
                    }
                }
            }
        }
    }

    public final List<Map<String, Object>> buildTrackList(final String activeId, TrackGroupArray trackGroups, final int trackType) {
        // The groups are first copied into an array, then every format of every group is appended
        // in group order, so one group of 2 formats and one of 3 yield 5 entries, with the first
        // group's formats first.
        int groupCount = trackGroups.length;
        TrackGroup[] trackGroupArr = new TrackGroup[groupCount];
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            trackGroupArr[groupIndex] = trackGroups.get(groupIndex);
        }
        ArrayList formats = new ArrayList();
        int groupIndex = 0;
        while (true) {
            final int length = trackGroupArr.length;
            if (groupIndex >= length) {
                break;
            }
            TrackGroup trackGroup = trackGroupArr[groupIndex];
            int formatCount = trackGroup.length;
            Format[] formatArr = new Format[formatCount];
            for (int formatIndex = 0; formatIndex < formatCount; formatIndex++) {
                formatArr[formatIndex] = trackGroup.getFormat(formatIndex);
            }
            CollectionsKt.addAll(formats, ArraysKt.asList(formatArr));
            groupIndex++;
        }
        return SequencesKt.toList(SequencesKt.map(CollectionsKt.asSequence(formats), new Function1<Format, Map<String, ? extends Object>>() {
            @Override
            public final Map<String, ? extends Object> invoke(Format format) {
                Pair<String, Boolean> accessibilityEntry;
                String id = format.id;
                // Null ids and languages become empty strings, so the maps never hold null for id
                // or lang and the normalizer never receives null.
                if (id == null) {
                    id = "";
                }
                String language = format.language;
                if (language == null) {
                    language = "";
                }
                String normalizedLanguage = trackLanguageCorrector.normalizeLanguage(language);
                int role = format.roleFlags;
                // isActive is true only for the format whose id equals the selected id for this
                // type. With a null selected id nothing is active, since id here is never null.
                // For example, a selected "a2" among "a1" and "a2" marks only the second.
                boolean isActive = kotlin.jvm.internal.Intrinsics.areEqual(activeId, id);
                accessibilityEntry = buildAccessibilityEntry(id, normalizedLanguage, trackType);
                // mapOf keeps insertion order; role is the roleFlags bitmask as a decimal string,
                // and the last pair adds the audioDescription or hardOfHearing key from
                // buildAccessibilityEntry.
                return MapsKt.mapOf(TuplesKt.to("id", id), TuplesKt.to("role", String.valueOf(role)), TuplesKt.to("lang", normalizedLanguage), TuplesKt.to("isActive", Boolean.valueOf(isActive)), accessibilityEntry);
            }
        }));
    }

    public final Pair<String, Boolean> buildAccessibilityEntry(String id, String lang, int trackType) {
        String key;
        Boolean value;
        // Audio tracks get an audioDescription flag and text tracks a hardOfHearing flag, both
        // decided by AccessibilityModel from the id and the normalized language.
        if (C.TRACK_TYPE_AUDIO == trackType) {
            value = this.accessibilityModel.isAudioDescription(id, lang);
            key = "audioDescription";
        } else if (C.TRACK_TYPE_TEXT == trackType) {
            value = this.accessibilityModel.isHardOfHearing(id, lang);
            key = "hardOfHearing";
        } else {
            // Any other type yields an empty-string key with false; refreshTracks only passes the
            // audio and text types.
            key = "";
            value = Boolean.FALSE;
        }
        return TuplesKt.to(key, value);
    }

    /**
     * Returns a map that may be empty but is never null, keyed by renderer type. The selection at
     * position i is paired with renderer i. Selections that are not ExoTrackSelection are ignored, and a
     * later renderer of the same type overwrites an earlier one.
     */
    public final Map<Integer, String> getTrackLabels(List<Integer> trackTypes, ExoPlayer player) {
        TrackSelectionArray trackSelections;
        TrackSelection[] selectionArray;
        Iterable selectionIterable;
        LinkedHashMap trackLabels = new LinkedHashMap();
        // Each step of the chain is null-checked, so a missing player or selection array returns
        // an empty map.
        if (player != null && (trackSelections = player.getCurrentTrackSelections()) != null && (selectionArray = trackSelections.getAll()) != null && (selectionIterable = ArraysKt.asIterable(selectionArray)) != null) {
            int index = 0;
            for (Object obj : selectionIterable) {
                int nextIndex = index + 1;
                // index only goes negative if the counter wraps past Integer.MAX_VALUE; then this
                // throws instead of pairing selections with the wrong renderers.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                TrackSelection selection = (TrackSelection) obj;
                int rendererType = player.getRendererType(index);
                if (trackTypes.contains(Integer.valueOf(rendererType)) && (selection instanceof ExoTrackSelection)) {
                    // Stores the id of the format the selection currently chooses; that id may be
                    // null.
                    trackLabels.put(Integer.valueOf(rendererType), ((ExoTrackSelection) selection).getSelectedFormat().id);
                }
                index = nextIndex;
            }
        }
        return trackLabels;
    }
}
