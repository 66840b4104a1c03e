/*
 * Describes an ad-break item as an SCTE segment with a segmentation type id and a start and end
 * time in milliseconds. equals and hashCode both compare all three values, so segments with equal
 * values hash alike in sets and map keys.
 */
package app.scte

import zaltador.AdBreakItem

class ScteSegment(
    private val segmentationTypeId: String,
    override val startTimeMs: Long,
    override val endTimeMs: Long
) : AdBreakItem {

    /** Returns the SCTE segmentation type id of this segment. */
    fun getSegmentationTypeId(): String {
        return segmentationTypeId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScteSegment) return false

        if (segmentationTypeId != other.segmentationTypeId) return false
        if (startTimeMs != other.startTimeMs) return false
        return endTimeMs == other.endTimeMs
    }

    /**
     * Folds the three values with multiplier 31, matching the fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = segmentationTypeId.hashCode()
        result = 31 * result + startTimeMs.hashCode()
        result = 31 * result + endTimeMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScteSegment(segmentationTypeId=$segmentationTypeId, startTimeMs=$startTimeMs, endTimeMs=$endTimeMs)"
    }
}
