/*
 * Adapts Android clocks to TimeSource: boot-relative elapsed time as a Duration, and wall-clock
 * milliseconds scaled to microseconds.
 */
package app.clock

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

internal class SystemTimeSource : TimeSource {
    override fun elapsedRealtimeMicros(): Duration {
        return SystemClock.elapsedRealtime().milliseconds
    }

    override fun wallClockMicros(): Long {
        return System.currentTimeMillis() * 1000L
    }

    companion object
}
