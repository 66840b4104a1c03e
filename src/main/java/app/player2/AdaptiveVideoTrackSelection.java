/*
 * Builds adaptive track selections whose track list puts video tracks after all other tracks,
 * highest frame rate first. The factory walks the selection definitions and classifies each track
 * of a group by MIME type. It orders the video tracks through the frame-rate and bitrate key
 * selectors. It then passes the combined index array to an AdaptiveTrackSelection subclass whose
 * tuning arguments are fixed.
 */
package app.player2;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdaptiveVideoTrackSelection extends AdaptiveTrackSelection {
    public AdaptiveVideoTrackSelection(TrackGroup trackGroup, int[] tracks, BandwidthMeter bandwidthMeter) {
        // Every tuning value the superclass takes is a literal, so all instances adapt with the
        // same durations, discard size limits and bandwidth fractions, with no adaptation
        // checkpoints and the default clock.
        super(trackGroup, tracks, 10000, bandwidthMeter, 3000L, 5000L, 25000L, 1279, 719, 0.7F, 0.75F, CollectionsKt.emptyList(), Clock.DEFAULT);
        Intrinsics.checkNotNullParameter(trackGroup, "group");
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        Intrinsics.checkNotNullParameter(bandwidthMeter, "bandwidthMeter");
    }

    public static final class VideoTrackSelectionFactory implements ExoTrackSelection.Factory {
        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] input, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intrinsics.checkNotNullParameter(bandwidthMeter, "bandwidthMeter");
            Intrinsics.checkNotNullParameter(mediaPeriodId, "mediaPeriodId");
            Intrinsics.checkNotNullParameter(timeline, "timeline");
            // The output is parallel to the input: slot n holds the selection for definition n,
            // and a null definition leaves a null slot.
            ExoTrackSelection[] selections = new ExoTrackSelection[input.length];
            int length = input.length;
            int i = 0;
            int index = 0;
            while (i < length) {
                ExoTrackSelection.Definition definition = input[i];
                i++;
                selections[index] = definition == null ? null : createVideoSelection(definition, bandwidthMeter);
                index++;
            }
            return selections;
        }

        public final ExoTrackSelection createVideoSelection(ExoTrackSelection.Definition definition, final BandwidthMeter bandwidthMeter) {
            List videoTracks = new ArrayList();
            int[] tracks = definition.tracks;
            Intrinsics.checkNotNullExpressionValue(tracks, "tracks");
            TrackGroup trackGroup = definition.group;
            Intrinsics.checkNotNullExpressionValue(trackGroup, "group");
            ArrayList<Integer> trackIndices = new ArrayList<>();
            for (int i : tracks) {
                Format format = trackGroup.getFormat(i);
                Intrinsics.checkNotNullExpressionValue(format, "getFormat(...)");
                String mimeType = format.sampleMimeType;
                // The sample MIME type wins; the container type is used only when the sample type
                // is null.
                if (mimeType == null) {
                    mimeType = format.containerMimeType;
                }
                // A track with no MIME type at all, or one not starting with video/
                // (case-sensitive), counts as non-video and keeps its input order.
                if (mimeType == null || !StringsKt.startsWith(mimeType, "video/", false)) {
                    trackIndices.add(Integer.valueOf(i));
                } else {
                    videoTracks.add(TuplesKt.to(Integer.valueOf(i), format));
                }
            }
            sortAndAppendTrackIndices(videoTracks, trackIndices);
            return new AdaptiveVideoTrackSelection(trackGroup, CollectionsKt.toIntArray(trackIndices), bandwidthMeter);
        }

        // Video tracks are ordered by frame rate, then bitrate, and appended after the other tracks.
        public final void sortAndAppendTrackIndices(List<Pair<Integer, Format>> videoTracks, List<Integer> trackIndices) {
            // With no video tracks the list of other tracks is left as it is.
            if (videoTracks.isEmpty()) {
                return;
            }
            // An ascending sort followed by a reverse gives descending frame rate, then descending
            // bitrate. For example, index 1 at 25 fps and 1 Mbps and index 2 at 50 fps and 0.5
            // Mbps come out as [2, 1]. Exact ties end up in reverse input order, and an unknown
            // value, Format.NO_VALUE, sorts last.
            Iterable sorted = CollectionsKt.reversed(CollectionsKt.sortedWith(videoTracks, ComparisonsKt.compareBy(FrameRateKeySelector.INSTANCE, BitrateKeySelector.INSTANCE)));
            Collection indices = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (Pair pair : (Iterable<Pair>) sorted) {
                indices.add(((Number) pair.getFirst()).intValue());
            }
            trackIndices.addAll(indices);
        }
    }
}
