package zaltador

/**
 * An ad break or SCTE segment on the playback timeline: its start and end, in milliseconds.
 * Implemented by AdBreakInfo (the ad-break parsers) and app.scte.ScteSegment.
 */
interface AdBreakItem {
    val startTimeMs: Long
    val endTimeMs: Long
}
