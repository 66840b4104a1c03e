package zaltador

/** An ad break as the player's "/ads" event channel sends it: a map of its fields by name. */
object AdBreakInfoMapper {
    fun map(info: AdBreakInfo): Map<String, Any?> = mapOf(
        "startTimeMs" to info.startTimeMs,
        "endTimeMs" to info.endTimeMs,
        "metadata" to info.metadata,
        "type" to info.type,
        "opportunityType" to info.opportunityType,
        "placementCategory" to info.placementCategory,
        "markerD" to info.markerD,
        "oppTimeOffsetMerged" to info.oppTimeOffsetMerged,
        "oppSecondsDelta" to info.oppSecondsDelta,
    )
}
