/*
 * Converts a long between kotlin.time DurationUnit values by mapping both to TimeUnit and calling
 * convert, which truncates (1500 ms gives 1 s) and saturates at Long.MIN_VALUE or Long.MAX_VALUE
 * on overflow.
 */
package app.time;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

public class UnitConverter {
    public static final long convertUnit(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }

    /**
     * Has the same body as convertUnit; both reject null units before converting.
     */
    public static final long convertUnitChecked(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }
}
