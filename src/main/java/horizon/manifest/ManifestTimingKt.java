package horizon.manifest;

import core.types.Result;
import core.types.ResultKt;

import i2.AdaptationSet;
import i2.DashManifest;
import i2.Period;
import i2.Representation;

import java.util.List;

import qu.Intrinsics;

public final class ManifestTimingKt {
    /**
     * For every period except the last, the end is the next period's b.
     */
    public static final long getPeriodEndTimeUs(DashManifest manifest, int i) {
        Object lastSegmentTime;
        Intrinsics.f(manifest, "<this>");

        Period period;

        int nextIndex = i + 1;
        if (nextIndex < manifest.e()) {
            period = manifest.d(nextIndex);
            return period.b; // Return start time of the next period (= the end of the current period)
        }

        // The last period's end is estimated. A missing adaptation set or representation, or
        // another representation type, falls back to b + 1000.
        period = manifest.d(i);
        Intrinsics.e(period, "getPeriod(...)");

        // The end of the last period is estimated from the first representation
        // of its first adaptation set
        List<AdaptationSet> adaptationSets = period.c;

        if (adaptationSets != null && !adaptationSets.isEmpty()) {
            AdaptationSet firstAdaptationSet = adaptationSets.get(0);

            if (firstAdaptationSet != null) {
                List<Representation> representations = firstAdaptationSet.c;

                if (representations != null && !representations.isEmpty()) {
                    Representation firstRepresentation = representations.get(0);

                    if (firstRepresentation != null) {
                        if (firstRepresentation instanceof Representation.SingleSegmentRepresentation) {
                            // Single-segment case: b plus the representation's j.
                            return period.b + ((Representation.SingleSegmentRepresentation) firstRepresentation).j;
                        } else if (firstRepresentation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation multiSegment = (Representation.MultiSegmentRepresentation) firstRepresentation;
                            // Needs a positive i(...); zero or negative uses the fallback.
                            if (multiSegment.i(-9223372036854775807L) > 0L) {
                                // Example: b 0, i(...) 10 and b(...) 2000000 give 0 + 10 * 2000000
                                // / 1000 = 20000. Multiplying before dividing keeps precision, but
                                // a product beyond long range wraps silently.
                                try {
                                    // segment count times the duration of one segment, converted to ms
                                    lastSegmentTime = Result.b(period.b + multiSegment.i(-9223372036854775807L)
                                            * multiSegment.b(multiSegment.h(), -9223372036854775807L) / 1000L);
                                } catch (Throwable th) {
                                    lastSegmentTime = Result.b(ResultKt.a(th));
                                }

                                Result.d(lastSegmentTime);
                                Long fallback = period.b + 1000L;

                                // A throw inside the estimate is caught and stored rather than
                                // propagated. The fallback b + 1000 is chosen when Result.g
                                // reports true.
                                return ((Number) (Result.g(lastSegmentTime) ? fallback : lastSegmentTime)).longValue();
                            }
                        }
                    }
                }
            }
        }

        return period.b + 1000L; // Return a fallback default end time
    }
}
