package app.time;

/**
 * The raw encoding of a duration value, the same as kotlin.time.Duration's: the amount shifted
 * left by one, with the low bit 0 for a nanosecond amount and 1 for a millisecond amount.
 */
public final class TimeUnits {

    /** The largest nanosecond amount the encoding holds exactly. */
    private static final long MAX_NANOS = 4611686018426999999L;
    /** The largest millisecond amount the encoding holds. */
    private static final long MAX_MILLIS = 4611686018427387903L;

    private TimeUnits() {
    }

    /**
     * Returns the encoded value for a raw amount-and-unit word, rejecting an amount outside the
     * range of its unit.
     */
    public static long rawToValue(long raw) {
        long amount = raw >> 1;
        boolean millis = (raw & 1L) == 1L;
        if (millis) {
            if (amount < -MAX_MILLIS || amount > MAX_MILLIS) {
                throw new IllegalArgumentException(amount + " ms is out of the duration range");
            }
        } else if (amount < -MAX_NANOS || amount > MAX_NANOS) {
            throw new IllegalArgumentException(amount + " ns is out of the duration range");
        }
        return raw;
    }
}
