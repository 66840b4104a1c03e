package dash.manifest

/**
 * One entry of a DASH segment timeline: a segment that starts at [startMs] and lasts
 * [durationMs], both in milliseconds from the start of its period.
 */
data class Representation(val startMs: Long, val durationMs: Long) {
    /** The time just after the segment. */
    val endMs: Long get() = startMs + durationMs
}
