/*
 * Builds packed long durations. Each path shifts a magnitude left by one, then adds 1 on the
 * normalizeNanos path, 0 on normalizeSeconds, or the caller's unit in normalizeRaw, and passes the
 * result to TimeUnits.rawToValue. Range checks choose the path and clamp values before they are
 * shifted.
 */
package app.time;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;

import ranges.LongRange;
import kotlin.ranges.RangesKt;

public final class DurationUnits {
    public static final long ofRawUnits(long j, int i) {
        return normalizeRaw(j, i);
    }

    public static final long ofNanoseconds(long j) {
        return normalizeNanos(j);
    }

    public static final long ofMicroseconds(long j) {
        return normalizeMillis(j);
    }

    public static final long ofMilliseconds(long i) {
        return normalizeSeconds(i);
    }

    public static final long ofSeconds(long j) {
        return normalizeSecondsLong(j);
    }

    public static final long ofMinutes(long j) {
        return millisToNanos(j);
    }

    public static final long ofHours(long j) {
        return nanosToMillis(j);
    }

    public static final long normalizeRaw(long j, int unit) {
        // For example, j = 7 and unit = 1 give (7 << 1) + 1 = 15.
        return TimeUnits.rawToValue(((j << 1) + unit));
    }

    public static final long normalizeNanos(long ns) {
        return TimeUnits.rawToValue((ns << 1) + 1);
    }

    public static final long normalizeMillis(long ms) {
        // After integer division the bounds are ±4611686018426, so any in-range value times
        // 1,000,000 stays within ±4611686018426999999 and goes down the low-bit-0 path.
        LongRange longRange = new LongRange((-4611686018426999999L) / 1000000, 4611686018426999999L / 1000000);

        if (longRange.contains(ms)){
            final long millisToNanos = millisToNanos(ms);
            return normalizeSeconds(millisToNanos);
        }
        else {
            // Out-of-range values are clamped and sent unscaled down the low-bit-1 path.
            final long coercedForDuration = RangesKt.coerceIn(ms, -4611686018427387903L, 4611686018427387903L);
            return normalizeNanos(coercedForDuration);
        }
    }

    public static final long normalizeSeconds(long seconds) {
        return TimeUnits.rawToValue((seconds << 1));
    }

    public static final long normalizeSecondsLong(long seconds) {
        final long ACCEPTABLE_SECOND_RANGE = 4611686018426999999L;
        // In range, seconds go straight to the low-bit-0 shift. Otherwise they are divided by
        // 1,000,000, so 5,000,000,000,000,000,000 becomes 5,000,000,000,000, and take the
        // low-bit-1 path.
        if (new LongRange(-ACCEPTABLE_SECOND_RANGE, ACCEPTABLE_SECOND_RANGE).contains(seconds)) {
            return normalizeSeconds(seconds);
        }
        else {
            final long nanosToMillis = nanosToMillis(seconds);
            return normalizeNanos(nanosToMillis);
        }
    }

    public static final long millisToNanos(long ms) {
        // No overflow check is made, so large inputs wrap around.
        return ms * 1000000;
    }

    public static final long nanosToMillis(long ns) {
        return ns / 1000000;
    }

    public static final long ofIntUnit(int i, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        // Units up to SECONDS in enum order are converted to nanoseconds; an int is small enough
        // for this, since 2,147,483,647 s is about 2.1e18 ns. Larger units go to ofLongUnit.
        return unit.compareTo(DurationUnit.SECONDS) <= 0 ? normalizeSeconds(UnitConverter.convertUnitChecked(i, unit, DurationUnit.NANOSECONDS)) : ofLongUnit(i, unit);
    }

    public static final long ofLongUnit(long j, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        // The limit is 4611686018426999999 ns expressed in the target unit, for example 4611686018
        // for SECONDS. In range, the value is converted to nanoseconds and takes the low-bit-0
        // path; otherwise it is converted to milliseconds, clamped and takes the low-bit-1 path.
        long convertUnitChecked = UnitConverter.convertUnitChecked(4611686018426999999L, DurationUnit.NANOSECONDS, unit);
        return new LongRange(-convertUnitChecked, convertUnitChecked).contains(j) ? normalizeSeconds(UnitConverter.convertUnitChecked(j, unit, DurationUnit.NANOSECONDS)) : normalizeNanos(RangesKt.coerceIn(UnitConverter.convertUnit(j, unit, DurationUnit.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
    }
}
