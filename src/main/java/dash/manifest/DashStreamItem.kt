/*
 * Base stream item holding source and base path URLs, attributes, timing values and a mutable
 * segment list. The copy constructor plus copyFrom duplicate an item, and subclasses may override
 * addSegment.
 */
package dash.manifest

import androidx.media3.common.C
import media.manifest.ManifestType2 as ManifestType
import media.manifest.Segment

open class DashStreamItem(val sourceUrl: String,
                          var manifestType: ManifestType,
                          var attributes: Map<String, String>,
                          val basePathUrl: String,
                          var subStreams: List<Representation>? = null,
                          var startMs: Long = 1L,
                          var durationMs: Long = C.TIME_UNSET,
                          var timeShiftMs: Long = 1L
) {

    val segments: MutableList<Segment> = mutableListOf()
    /**
     * Read once at construction, so reassigning attributes later does not change lang; it is
     * "Unknown" when the key is absent.
     */
    val lang = attributes["lang"] ?: "Unknown"

    /**
     * The copy starts with an empty segment list and a copy of the attribute map, then copyFrom
     * takes over subStreams and the timing values.
     */
    constructor(copy: DashStreamItem) : this(copy.sourceUrl.drop(0), copy.manifestType, copy.attributes.toMap(), copy.basePathUrl.drop(0)) {
        copyFrom(copy)
    }

    open fun addSegment(representation: DashRepresentation, time: Long) {
        // This base version ignores both arguments and appends one segment with index 1, the base
        // path URL and zero duration.
        segments.add(Segment(1, basePathUrl, 0f))
    }

    fun copyFrom(copy: DashStreamItem) {
        // toList makes a new list, but its Representation elements are shared with the source
        // item.
        subStreams = copy.subStreams?.toList()
        startMs = copy.startMs
        durationMs = copy.durationMs
        timeShiftMs = copy.timeShiftMs
    }

    fun updateManifestType(manifestType: ManifestType) {
        this.manifestType = manifestType
    }
}
