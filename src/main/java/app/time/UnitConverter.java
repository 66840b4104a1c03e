package app.time;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

public class UnitConverter {
    /**
     * TimeUnit.convert saturates at Long.MIN_VALUE or MAX_VALUE on overflow and truncates toward
     * zero for coarser units.
     */
    public static final long convertUnit(long j, DurationUnit timeUnit, DurationUnit timeUnit2) {
        Intrinsics.checkNotNullParameter(timeUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(timeUnit2, "targetUnit");
        return DurationUnitKt.toTimeUnit(timeUnit2).convert(j, DurationUnitKt.toTimeUnit(timeUnit));
    }

    /**
     * Same conversion as convertUnit.
     */
    public static final long convertUnitChecked(long j, DurationUnit timeUnit, DurationUnit timeUnit2) {
        Intrinsics.checkNotNullParameter(timeUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(timeUnit2, "targetUnit");
        return DurationUnitKt.toTimeUnit(timeUnit2).convert(j, DurationUnitKt.toTimeUnit(timeUnit));
    }
}
