package horizon.manifest;

import androidx.media3.common.C;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ManifestTimingKt {
    /**
     * For every period except the last, the end is the next period's b.
     */
    public static final long getPeriodEndTimeUs(DashManifest manifest, int i) {
        Object lastSegmentTime;
        Intrinsics.checkNotNullParameter(manifest, "<this>");

        Period period;

        int nextIndex = i + 1;
        if (nextIndex < manifest.getPeriodCount()) {
            period = manifest.getPeriod(nextIndex);
            return period.startMs; // Return start time of the next period (= the end of the current period)
        }

        // The last period's end is estimated. A missing adaptation set or representation, or
        // another representation type, falls back to b + 1000.
        period = manifest.getPeriod(i);
        Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");

        // The end of the last period is estimated from the first representation
        // of its first adaptation set
        List<AdaptationSet> adaptationSets = period.adaptationSets;

        if (adaptationSets != null && !adaptationSets.isEmpty()) {
            AdaptationSet firstAdaptationSet = adaptationSets.get(0);

            if (firstAdaptationSet != null) {
                List<Representation> representations = firstAdaptationSet.representations;

                if (representations != null && !representations.isEmpty()) {
                    Representation firstRepresentation = representations.get(0);

                    if (firstRepresentation != null) {
                        if (firstRepresentation instanceof Representation.SingleSegmentRepresentation) {
                            // Single-segment case: b plus the period's duration when known, else the fallback.
                            long periodDurationMs = manifest.getPeriodDurationMs(i);
                            return period.startMs + (periodDurationMs != C.TIME_UNSET ? periodDurationMs : 1000L);
                        } else if (firstRepresentation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation multiSegment = (Representation.MultiSegmentRepresentation) firstRepresentation;
                            // Needs a positive i(...); zero or negative uses the fallback.
                            if (multiSegment.getSegmentCount(C.TIME_UNSET) > 0L) {
                                // Example: b 0, i(...) 10 and b(...) 2000000 give 0 + 10 * 2000000
                                // / 1000 = 20000. Multiplying before dividing keeps precision, but
                                // a product beyond long range wraps silently.
                                try {
                                    // segment count times the duration of one segment, converted to ms
                                    lastSegmentTime = period.startMs + multiSegment.getSegmentCount(C.TIME_UNSET)
                                            * multiSegment.getDurationUs(multiSegment.getFirstSegmentNum(), C.TIME_UNSET) / 1000L;
                                } catch (Throwable th) {
                                    lastSegmentTime = th;
                                }

                                Long fallback = period.startMs + 1000L;

                                // A throw inside the estimate is caught and stored rather than
                                // propagated. The fallback b + 1000 is chosen when Result.g
                                // reports true.
                                return ((Number) (lastSegmentTime instanceof Throwable ? fallback : lastSegmentTime)).longValue();
                            }
                        }
                    }
                }
            }
        }

        return period.startMs + 1000L; // Return a fallback default end time
    }
}
