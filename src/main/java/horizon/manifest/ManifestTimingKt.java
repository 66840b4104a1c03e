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
     * For every period except the last, the end is the next period's startMs.
     */
    public static final long getPeriodEndTimeMs(DashManifest manifest, int periodIndex) {
        Object lastSegmentTime;
        Intrinsics.checkNotNullParameter(manifest, "<this>");

        Period period;

        int nextIndex = periodIndex + 1;
        if (nextIndex < manifest.getPeriodCount()) {
            period = manifest.getPeriod(nextIndex);
            return period.startMs; // Return start time of the next period (= the end of the current period)
        }

        // The last period's end is estimated. A missing adaptation set or representation, or
        // another representation type, falls back to startMs + 1000.
        period = manifest.getPeriod(periodIndex);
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
                            // Single-segment case: startMs plus the period's duration when known, else the fallback.
                            long periodDurationMs = manifest.getPeriodDurationMs(periodIndex);
                            return period.startMs + (periodDurationMs != C.TIME_UNSET ? periodDurationMs : 1000L);
                        } else if (firstRepresentation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation multiSegment = (Representation.MultiSegmentRepresentation) firstRepresentation;
                            // Needs a positive getSegmentCount(...); zero or negative uses the fallback.
                            if (multiSegment.getSegmentCount(C.TIME_UNSET) > 0L) {
                                // Example: startMs 0, getSegmentCount(...) 10 and getDurationUs(...) 2000000 give 0 + 10 * 2000000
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
                                // propagated. The fallback startMs + 1000 is chosen when the
                                // estimate threw.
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
