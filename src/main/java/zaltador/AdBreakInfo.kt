/*
 * Immutable AdBreakItem giving a break's start and end in milliseconds, plus optional type,
 * placement and marker details with defaults.
 */
package zaltador

data class AdBreakInfo(
    override val startTimeMs: Long,
    override val endTimeMs: Long,
    val metadata: String = "",
    val type: String = "none",
    val opportunityType: String = "unknown",
    val placementCategory: String? = null,
    val markerD: Long? = null,
    val oppTimeOffsetMerged: Int? = null,
    val oppSecondsDelta: Int? = null,
) : AdBreakItem
