package app.time;

import runtime.Intrinsics;

public class UnitConverter {
    /**
     * TimeUnit.convert saturates at Long.MIN_VALUE or MAX_VALUE on overflow and truncates toward
     * zero for coarser units.
     */
    public static final long convertUnit(long j, DurationUnit timeUnit, DurationUnit timeUnit2) {
        Intrinsics.checkNotNullParam(timeUnit, "sourceUnit");
        Intrinsics.checkNotNullParam(timeUnit2, "targetUnit");
        return timeUnit2.toTimeUnit().convert(j, timeUnit.toTimeUnit());
    }

    /**
     * Same conversion as convertUnit.
     */
    public static final long convertUnitChecked(long j, DurationUnit timeUnit, DurationUnit timeUnit2) {
        Intrinsics.checkNotNullParam(timeUnit, "sourceUnit");
        Intrinsics.checkNotNullParam(timeUnit2, "targetUnit");
        return timeUnit2.toTimeUnit().convert(j, timeUnit.toTimeUnit());
    }
}
