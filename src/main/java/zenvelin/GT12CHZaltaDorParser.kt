/*
 * Turns a parsed manifest into ad-break and SCTE segment lists by walking its periods and
 * classifying each period's text event stream through a method channel call. When fallback is
 * enabled, the list is first seeded with breaks from the inserted parser. A MARKER_B period opens
 * an ad break and a later MARKER_D period patches that same entry, linked by a pending flag.
 */
package zenvelin

import zaltador.AdBreakInfo
import zaltador.AdBreakItem
import zaltador.ZaltaDorParser
import zaltador.InsertedZaltaDorParser
import app.viper.core.Executor2
import i2.c_2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import manifest.getPeriodEndTimeMs
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pt.j_2
import app.scte.ScteSegment

class GT12CHZaltaDorParser(
    private val methodChannel: j_2,
    private val insertedZaltaDorParser: InsertedZaltaDorParser,
    private val fallbackEnabled: Boolean,
) : ZaltaDorParser,
    KoinComponent {
    override suspend fun parseSegments(
        parsedManifest: c_2,
        streamPayload: ByteArray,
    ): Map<String, List<AdBreakItem>> {
        val gt12List = mutableListOf<AdBreakInfo>()
        val scteSegments = mutableListOf<ScteSegment>()
        // Set only while the last gt12List entry came from MARKER_B and awaits its MARKER_D, so a
        // MARKER_D with no prior MARKER_B changes no entry.
        var pendingAdBreak = false

        // Fallback breaks go first, so marker-derived breaks are appended after them.
        if (fallbackEnabled) gt12List += parseGt12Segments(parsedManifest)

        for (i in 0 until parsedManifest.e()) {
            val period = parsedManifest.d(i)
            // Segmentation markers are carried in the text event stream of the period
            val eventStream = period.d.firstOrNull { it.c == "urn:mime:text" } ?: continue

            try {
                // Only the first event's payload is classified; a missing event throws, is caught
                // below, and skips just this period.
                val segmentationType = withContext(Dispatchers.IO) {
                    getSegmentationType(String(eventStream.a[0].t))
                }
                val startTimeMs = period.b
                val endTimeMs = parsedManifest.getPeriodEndTimeMs(i)

                // Types matching no marker add nothing to either list.
                when (segmentationType) {
                    SegmentationType.MARKER_A.typeName -> {
                        scteSegments += ScteSegment(SegmentationType.MARKER_A.segmentationTypeId, startTimeMs, endTimeMs)
                    }
                    SegmentationType.MARKER_B.typeName -> {
                        gt12List += AdBreakInfo(startTimeMs, endTimeMs, type = "gt12")
                        pendingAdBreak = true
                        scteSegments += ScteSegment(SegmentationType.MARKER_B.segmentationTypeId, startTimeMs, endTimeMs)
                    }
                    SegmentationType.MARKER_C.typeName -> {
                        scteSegments += ScteSegment(SegmentationType.MARKER_C.segmentationTypeId, startTimeMs, endTimeMs)
                    }
                    SegmentationType.MARKER_D.typeName -> {
                        // Example: MARKER_B in a period starting at 60000 appends
                        // AdBreakInfo(60000, end), and a later MARKER_D period starting at 90000
                        // sets its markerDuration to 90000, the start time itself, not a
                        // difference.
                        if (pendingAdBreak) {
                            gt12List[gt12List.lastIndex] =
                                gt12List[gt12List.lastIndex].copy(
                                    markerDuration = period.b,
                                )
                            pendingAdBreak = false
                        }
                        scteSegments += ScteSegment(SegmentationType.MARKER_D.segmentationTypeId, startTimeMs, endTimeMs)
                    }
                }
            } catch (exception: Exception) {
                // Cancellation is rethrown so the coroutine still stops; other failures skip only
                // this period.
                if (exception is CancellationException) throw exception
                "Issue when parse ad breaks: $exception"
            }
        }
        // Both keys are always present, possibly with empty lists.
        return mapOf("zaltaDor" to gt12List, "scteSegments" to scteSegments)
    }

    private fun getSegmentationType(segmentationType: String): String {
        return executor.execute(
            channel = { methodChannel },
            name = "parseSegmentationType",
            params = segmentationType,
        )
    }

    private suspend fun parseGt12Segments(parsedManifest: c_2): List<AdBreakInfo> {
        return insertedZaltaDorParser.parseZaltaDor(parsedManifest, "gt12", fallbackEnabled)
    }

    /**
     * Resolved from Koin lazily, on the first classification call.
     */
    private val executor by inject<Executor2>()
}
