package app.player3;

import android.content.Context;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlaybackException;

import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

/**
 * Track selector that, among several handled audio tracks of the same language where at least
 * one is AC3, marks either the AC3 tracks or the other tracks as unsupported before the audio
 * track is selected.
 *
 * <p>With preferAc3 set, the non-AC3 tracks are marked unsupported so AC3 is selected; otherwise
 * the AC3 tracks are marked unsupported.</p>
 */
public final class Ac3PreferringTrackSelector extends DefaultTrackSelector {

    public final boolean preferAc3;

    public Ac3PreferringTrackSelector(Context m_22, ExoTrackSelection.Factory b_22, boolean preferAc3) {
        super(m_22, b_22);
        this.preferAc3 = preferAc3;
    }

    /**
     * Override to preprocess track availability according to the AC3 preference.
     */
    @Override
    protected Pair<ExoTrackSelection.Definition, Integer> selectAudioTrack(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int[][][] rendererFormatSupports,
            int[] rendererMixedMimeTypeAdaptationSupports,
            DefaultTrackSelector.Parameters params
    ) throws ExoPlaybackException {
        // The preference is applied first so the superclass selects from the adjusted support
        // flags.
        var modifiedInfo = applyAc3Preference(mappedTrackInfo, rendererFormatSupports);
        return super.selectAudioTrack(
                modifiedInfo.first,
                modifiedInfo.second,
                rendererMixedMimeTypeAdaptationSupports,
                params
        );
    }

    /**
     * The returned pair holds the same mappedTrackInfo and the same rendererFormatSupports array,
     * which is modified in place.
     */
    public final Pair<MappingTrackSelector.MappedTrackInfo, int[][][]> applyAc3Preference(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int[][][] rendererFormatSupports
    ) {
        // Insertion order keeps languages in the order they are met, and a null language is a
        // valid key, so tracks without one are grouped together.
        var languageToAudioTracks = new LinkedHashMap<String, ArrayList<kotlin.Pair<Integer, Integer>>>();

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            // Renderers whose getRendererType(...) is not audio are skipped and never modified.
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) continue;

            languageToAudioTracks.clear();
            var trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                var trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    var format = trackGroup.getFormat(trackIndex);
                    // format is handled by the renderer
                    if ((rendererFormatSupports[rendererIndex][groupIndex][trackIndex] & C.FORMAT_HANDLED) != 0) {
                        var language = format.language;
                        languageToAudioTracks
                                .computeIfAbsent(language, k -> new ArrayList<>())
                                .add(TuplesKt.to(groupIndex, trackIndex));
                    }
                }
            }

            // For each language with several tracks, check whether one of them is AC3
            for (var entry : languageToAudioTracks.entrySet()) {
                var tracks = entry.getValue();
                // A language with a single handled track is left untouched.
                if (tracks.size() <= 1) continue;

                // Only the exact MIME type "audio/ac3" counts, so other types such as "audio/eac3"
                // are treated as non-AC3.
                boolean hasAc3 = tracks.stream()
                        .anyMatch(trackInfo -> "audio/ac3".equals(trackGroups
                                .get(((Number) trackInfo.getFirst()).intValue())
                                .getFormat(((Number) trackInfo.getSecond()).intValue()).sampleMimeType));
                if (hasAc3) {
                    for (var trackInfo : tracks) {
                        var groupIdx = ((Number) trackInfo.getFirst()).intValue();
                        var trackIdx = ((Number) trackInfo.getSecond()).intValue();
                        var trackGroup = trackGroups.get(groupIdx);
                        var format = trackGroup.getFormat(trackIdx);

                        // For example, with English AC3 and AAC tracks and preferAc3 true, only
                        // the AAC entry is zeroed.
                        if ("audio/ac3".equals(format.sampleMimeType)) {
                            // preferAc3=false: mark AC3 tracks unsupported
                            if (!preferAc3) {
                                // Writing 0 clears every support flag for that track, including
                                // the bit tested above.
                                rendererFormatSupports[rendererIndex][groupIdx][trackIdx] = 0;
                            }
                        } else {
                            // preferAc3=true: mark the other tracks unsupported
                            if (preferAc3) {
                                rendererFormatSupports[rendererIndex][groupIdx][trackIdx] = 0;
                            }
                        }
                    }
                }
            }
        }
        return new Pair<>(mappedTrackInfo, rendererFormatSupports);
    }
}
