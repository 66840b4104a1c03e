package util;

import android.os.SystemClock;

/**
 * The clock that audio chunks are stamped with.
 */
public final class Clock {

    private Clock() {
    }

    /** Milliseconds since boot: monotonic, so chunk offsets never run backwards. */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
