package dash.manifest

import androidx.media3.exoplayer.dash.manifest.UrlTemplate
import app.hls.UriUtils
import media.manifest.ManifestType2 as ManifestType
import media.manifest.Segment

/**
 * Stream item of a DASH SegmentTemplate: its segment urls are built from the media template.
 * As the parser fills it, [startMs] holds the startNumber, [durationMs] the segment duration and
 * [timeShiftMs] the timescale (ticks a second); [subStreams] holds the SegmentTimeline entries,
 * in timescale ticks, when the template has one.
 */
class DashTemplateStreamItem(sourceUrl: String,
                             manifestType: ManifestType,
                             attributes: Map<String, String>,
                             basePathUrl: String,
                             val mediaTemplate: UrlTemplate,
                             val initializationTemplate: UrlTemplate?
) : DashStreamItem(sourceUrl, manifestType, attributes, basePathUrl) {

    constructor(copy: DashTemplateStreamItem) : this(copy.sourceUrl, copy.manifestType, copy.attributes.toMap(),
        copy.basePathUrl, copy.mediaTemplate, copy.initializationTemplate) {
        copyFrom(copy)
    }

    /**
     * Adds the segments of [representation]: one a timeline entry when there is a timeline, else as
     * many segments of the template's duration as fill [time], the period's duration in ms.
     */
    override fun addSegment(representation: DashRepresentation, time: Long) {
        val id = representation.attributes["id"] ?: attributes["id"] ?: ""
        val bandwidth = representation.bandwidth
        val timescale = if (timeShiftMs > 0) timeShiftMs else 1L
        val timeline = subStreams
        if (!timeline.isNullOrEmpty()) {
            timeline.forEachIndexed { i, entry ->
                addTemplateSegment(i, id, startMs + i, bandwidth, entry.startMs, entry.durationMs.toFloat() / timescale)
            }
        } else if (durationMs > 0 && time > 0) {
            val segmentMs = durationMs * 1000 / timescale
            val count = if (segmentMs > 0) (time + segmentMs - 1) / segmentMs else 0
            for (i in 0 until count) {
                addTemplateSegment(i.toInt(), id, startMs + i, bandwidth, i * durationMs, durationMs.toFloat() / timescale)
            }
        }
    }

    private fun addTemplateSegment(i: Int, id: String, number: Long, bandwidth: Int, time: Long, seconds: Float) {
        val path = mediaTemplate.buildUri(id, number, bandwidth, time)
        val url = if (sourceUrl.isNotEmpty()) UriUtils.resolveUri(sourceUrl, path) else path
        segments.add(Segment(i + 1, url, seconds))
    }
}
