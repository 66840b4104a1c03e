package app.clock

import kotlin.time.Duration

/**
 * A source of the current time: the time since boot, which keeps counting in deep sleep and is
 * not changed by clock adjustments, and the wall-clock time in microseconds since the epoch.
 */
internal interface TimeSource {
    fun elapsedRealtimeMicros(): Duration

    fun wallClockMicros(): Long
}
