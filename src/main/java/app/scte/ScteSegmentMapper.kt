package app.scte

/** An SCTE segment as the player's "/scteSegments" event channel sends it: a map of its fields by name. */
object ScteSegmentMapper {
    fun map(segment: ScteSegment): Map<String, Any?> = mapOf(
        "segmentationTypeId" to segment.getSegmentationTypeId(),
        "startTimeMs" to segment.startTimeMs,
        "endTimeMs" to segment.endTimeMs,
    )
}
