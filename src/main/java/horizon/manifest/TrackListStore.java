package horizon.manifest;

import accessibility.PlayerAccessibilityModel;
import accessibility.Track;

import zaltador.AdBreakItem;

import channels.PlayerEventChannels;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;

import androidx.media3.common.C;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.player.debug.LanguageCodeNormalizer;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;

import kotlin.ranges.RangesKt;

/**
 * Holds the audio and text track maps built from the last manifest given to updateTracks and
 * pushes them to streamProvider's sinks. Type 1 means audio and 3 means text throughout.
 */
public final class TrackListStore {
    public final ExoPlayer player;
    public final PlayerAccessibilityModel playerAccessibilityModel;
    public final PlayerEventChannels streamProvider;
    public final SelectedTrackHolder selectedTracksProvider;
    public final LanguageCodeNormalizer trackLanguageCorrector;
    /**
     * Both collections are cleared and refilled by updateTracks. Readers get a new list on each
     * call, with isActive recomputed.
     */
    public final Collection<Map<String, Object>> audioTracks = new ArrayList<>();
    public final Collection<Map<String, Object>> textTracks = new ArrayList<>();

    public TrackListStore(LanguageCodeNormalizer trackLanguageCorrector, PlayerAccessibilityModel playerAccessibilityModel, PlayerEventChannels streamProvider, SelectedTrackHolder selectedTracksProvider, ExoPlayer player) {
        Intrinsics.checkNotNullParameter(trackLanguageCorrector, "trackLanguageCorrector");
        Intrinsics.checkNotNullParameter(playerAccessibilityModel, "playerAccessibilityModel");
        Intrinsics.checkNotNullParameter(streamProvider, "streamProvider");
        Intrinsics.checkNotNullParameter(selectedTracksProvider, "selectedTracksProvider");
        Intrinsics.checkNotNullParameter(player, "player");
        this.trackLanguageCorrector = trackLanguageCorrector;
        this.playerAccessibilityModel = playerAccessibilityModel;
        this.streamProvider = streamProvider;
        this.selectedTracksProvider = selectedTracksProvider;
        this.player = player;
    }
    /**
     * isActive always starts false here; markActiveTracks sets the real value. The fifth entry's
     * key is audioDescription for trackType 1, hardOfHearing for trackType 3 and "" otherwise.
     */
    public final Map<String, Object> buildTrackMap(int trackType, AdaptationSet adaptationSet) {
        Pair[] pairs = new Pair[5];
        pairs[0] = TuplesKt.to("id", TrackUtilsKt.getRepresentationId(adaptationSet));
        pairs[1] = TuplesKt.to("role", TrackUtilsKt.getRole(adaptationSet));
        pairs[2] = TuplesKt.to("lang", TrackUtilsKt.getLanguage(adaptationSet, this.trackLanguageCorrector));
        pairs[3] = TuplesKt.to("isActive", Boolean.FALSE);
        pairs[4] = TrackUtilsKt.getAccessibilityFlagPair(TrackUtilsKt.getRepresentationId(adaptationSet), TrackUtilsKt.getLanguage(adaptationSet, this.trackLanguageCorrector), trackType, this.playerAccessibilityModel);
        return MapsKt.mutableMapOf(pairs);
    }
    /**
     * Returns null for any type other than 1 or 3, or when nothing is selected for it. A null here
     * makes markActiveTracks fall back to the player.
     */
    public final String getSelectedTrackId(int trackType) {
        Track selectedTrack;
        if (trackType != C.TRACK_TYPE_AUDIO) {
            if (trackType != C.TRACK_TYPE_TEXT) {
                return null;
            }
            selectedTrack = this.selectedTracksProvider.getSelectedTextTrack();
            if (selectedTrack == null) {
                return null;
            }
        } else {
            selectedTrack = this.selectedTracksProvider.getSelectedAudioTrack();
            if (selectedTrack == null) {
                return null;
            }
        }
        return selectedTrack.getId();
    }
    /**
     * Returns the first ExoTrackSelection whose index satisfies player.getRendererType(index) == trackType. Returns null
     * when any step yields null or nothing matches.
     */
    public final String getTrackIdForGroup(int trackType) {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            TrackSelectionArray selectionHolder = exoPlayer.getCurrentTrackSelections();
            if (selectionHolder != null) {
                TrackSelection[] selections = selectionHolder.getAll();
                if (selections != null) {
                    Iterable iterable = ArraysKt.asIterable(selections);
                    if (iterable != null) {
                        int index = 0;
                        for (Object next : iterable) {
                            int nextIndex = index + 1;
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                            }
                            TrackSelection selection = (TrackSelection) next;
                            if (trackType == this.player.getRendererType(index) && (selection instanceof ExoTrackSelection)) {
                                return ((ExoTrackSelection) selection).getSelectedFormat().id;
                            }
                            index = nextIndex;
                        }
                    }
                }
            }
        }
        return null;
    }
    public final boolean hasTracks() {
        return (this.audioTracks.isEmpty() ^ true) || (this.textTracks.isEmpty() ^ true);
    }
    /**
     * The holder's selection wins over the player's. Each entry becomes a new map with isActive
     * set from comparing its id to that value. Entries with equal ids always get the same
     * isActive.
     */
    public final List<Map<String, Object>> markActiveTracks(int trackType, List<? extends Map<String, ? extends Object>> tracks) {
        String selectedTrackId = getSelectedTrackId(trackType);
        if (selectedTrackId == null) {
            selectedTrackId = getTrackIdForGroup(trackType);
        }
        Iterable iterable = tracks;
        ArrayList markedTracks = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Map track = (Map) it.next();
            Map mutableMap = MapsKt.toMutableMap(track);
            mutableMap.put("isActive", Boolean.valueOf(Intrinsics.areEqual(track.get("id"), selectedTrackId)));
            markedTracks.add(mutableMap);
        }
        return markedTracks;
    }
    public final List<Map<String, Object>> getAudioTracks() {
        return markActiveTracks(C.TRACK_TYPE_AUDIO, CollectionsKt.toList(this.audioTracks));
    }
    public final List<Map<String, Object>> getTextTracks() {
        return markActiveTracks(C.TRACK_TYPE_TEXT, CollectionsKt.toList(this.textTracks));
    }
    public final void updateTracks(DashManifest manifest, List<? extends AdBreakItem> adSegments) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        Intrinsics.checkNotNullParameter(adSegments, "adSegments");
        // Clearing first makes each call replace the previous lists rather than extend them.
        this.audioTracks.clear();
        this.textTracks.clear();
        Iterable periodIndices = RangesKt.until(0, manifest.getPeriodCount());
        ArrayList periods = new ArrayList();
        Iterator it = periodIndices.iterator();
        while (true) {
            boolean insideAdBreak = true;
            if (!it.hasNext()) {
                break;
            }
            int periodIndex = ((IntIterator) it).nextInt();
            Period period = manifest.getPeriod(periodIndex);
            Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
            long periodStartMs = period.startMs;
            // A period is skipped only when a single ad break spans it entirely: its startMs is at or
            // after the break's start and its computed end is at or before the break's end.
            // Partial overlaps keep the period.
            long periodEndTimeMs = ManifestTimingKt.getPeriodEndTimeMs(manifest, periodIndex);
            Iterable iterable = adSegments;
            // With no ad segments, nothing is skipped.
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator adBreakIterator = iterable.iterator();
                while (true) {
                    if (!adBreakIterator.hasNext()) {
                        insideAdBreak = false;
                        break;
                    }
                    AdBreakItem adBreakItem = (AdBreakItem) adBreakIterator.next();
                    if (periodStartMs >= adBreakItem.getStartTimeMs() && periodEndTimeMs <= adBreakItem.getEndTimeMs()) {
                        break;
                    }
                }
            } else {
                insideAdBreak = false;
            }
            // Periods lying completely inside an ad break are skipped
            if (insideAdBreak) {
                period = null;
            }
            if (period != null) {
                periods.add(period);
            }
        }
        Iterator periodIterator = CollectionsKt.distinct(periods).iterator();
        while (periodIterator.hasNext()) {
            Period period = (Period) periodIterator.next();
            Iterable adaptationSets = period.adaptationSets;
            Intrinsics.checkNotNullExpressionValue(adaptationSets, "adaptationSets");
            Iterable<AdaptationSet> audioCandidates = adaptationSets;
            ArrayList audioSets = new ArrayList();
            for (AdaptationSet adaptationSet : audioCandidates) {
                // Audio sets are not deduplicated; every set with type == 1 becomes an entry.
                if (adaptationSet.type == C.TRACK_TYPE_AUDIO) {
                    audioSets.add(adaptationSet);
                }
            }
            Iterable textAdaptationSets = period.adaptationSets;
            Intrinsics.checkNotNullExpressionValue(textAdaptationSets, "adaptationSets");
            Iterable<AdaptationSet> textCandidates = textAdaptationSets;
            ArrayList textSets = new ArrayList();
            for (AdaptationSet adaptationSet : textCandidates) {
                if (adaptationSet.type == C.TRACK_TYPE_TEXT) {
                    textSets.add(adaptationSet);
                }
            }
            // Only one text track per language is kept
            HashSet seenLanguages = new HashSet();
            // seenLanguages is per period. The first set wins within a period, but the same
            // language from another period is added again.
            ArrayList uniqueTextSets = new ArrayList();
            Iterator textSetIterator = textSets.iterator();
            while (textSetIterator.hasNext()) {
                Object next = textSetIterator.next();
                AdaptationSet textSet = (AdaptationSet) next;
                Intrinsics.checkNotNull(textSet);
                if (seenLanguages.add(TrackUtilsKt.getLanguage(textSet, this.trackLanguageCorrector))) {
                    uniqueTextSets.add(next);
                }
            }
            // Tracks from all kept periods accumulate, so a language present in several periods
            // appears several times.
            Iterable<AdaptationSet> audioIterable = audioSets;
            ArrayList audioMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(audioIterable, 10));
            for (AdaptationSet audioSet : audioIterable) {
                Intrinsics.checkNotNull(audioSet);
                audioMaps.add(buildTrackMap(C.TRACK_TYPE_AUDIO, audioSet));
            }
            this.audioTracks.addAll(audioMaps);
            Iterable textIterable = uniqueTextSets;
            ArrayList textMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(textIterable, 10));
            Iterator uniqueTextSetIterator = textIterable.iterator();
            while (uniqueTextSetIterator.hasNext()) {
                AdaptationSet textSet = (AdaptationSet) uniqueTextSetIterator.next();
                Intrinsics.checkNotNull(textSet);
                textMaps.add(buildTrackMap(C.TRACK_TYPE_TEXT, textSet));
            }
            this.textTracks.addAll(textMaps);
        }
        // Reads getAudioTracks and getTextTracks when it runs, not when it is posted, so it sends
        // whatever the lists hold at that moment.
        final class TrackChangeNotifier extends Lambda implements Function0 {
            public TrackChangeNotifier() {
                super(0);
            }

            public final void notifyTracksChanged() {
                io.flutter.plugin.common.EventChannel.EventSink audioTracksSink = TrackListStore.this.streamProvider.getAudioTracksSink();
                // A null sink is skipped without error.
                if (audioTracksSink != null) {
                    audioTracksSink.success(TrackListStore.this.getAudioTracks());
                }

                io.flutter.plugin.common.EventChannel.EventSink textTracksSink = TrackListStore.this.streamProvider.getTextTracksSink();
                if (textTracksSink != null) {
                    textTracksSink.success(TrackListStore.this.getTextTracks());
                }
            }

            @Override
            public Object invoke() {
                notifyTracksChanged();
                return Unit.INSTANCE;
            }
        }

        this.streamProvider.post(new TrackChangeNotifier());
    }
}
