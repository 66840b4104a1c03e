/*
 * Builds ad-break data for a DASH manifest from two sources. Text events under one scheme are
 * gathered across periods, and an event whose message repeats in back-to-back periods is merged
 * into one span. Each message is classified by a segmentation service reached through the method
 * channel. Events with a returned type become SCTE segments, and those typed as in-break or
 * placement opportunity also become ad breaks. These breaks are merged with breaks parsed from the
 * manifest itself and sorted by start time.
 */
package zaltador.dpg

import app.scte.ScteSegment
import app.viper.core.Executor2
import androidx.media3.exoplayer.dash.manifest.DashManifest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import io.flutter.plugin.common.MethodChannel
import horizon.manifest.ManifestTimingKt.getPeriodEndTimeMs
import zaltador.AdBreakInfo
import zaltador.ZaltaDorParser
import zaltador.InsertedZaltaDorParser
import zaltador.AdBreakItem

internal class DpgZaltaDorParser(
    private val methodChannel: MethodChannel,
    private val insertedZaltaDorParser: InsertedZaltaDorParser
) : ZaltaDorParser, KoinComponent {

    /**
     * Resolved from Koin on first use only, so the executor need not be registered when the parser
     * is constructed.
     */
    private val segmentationServiceLazy = lazy { get<Executor2>() }

    /**
     * adBreakPlaylists is not read here. The map holds the combined, start-sorted breaks under one
     * key and the raw SCTE segments under the other.
     */
    override suspend fun parseSegments(
        manifest: DashManifest,
        adBreakPlaylists: ByteArray
    ): Map<String, List<AdBreakItem>> {
        val scteSegments = parseScteSegments(manifest)
        val scteZaltaDor = scteSegments.toZaltaDor()
        val manifestZaltaDor = parseZaltaDor(manifest)

        // sortedBy is stable, so breaks with equal start times keep SCTE-derived entries ahead of
        // manifest ones.
        return mapOf(
            "zaltaDor" to (scteZaltaDor + manifestZaltaDor).sortedBy { it.startTimeMs },
            "scteSegments" to scteSegments,
        )
    }

    suspend fun parseZaltaDor(manifest: DashManifest): List<AdBreakInfo> =
        insertedZaltaDorParser.parseZaltaDor(manifest, "dpg")

    private val segmentationService get() = segmentationServiceLazy.value

    /**
     * The returned text gets a 0x prefix so it can be compared with the constants, e.g. 22 becomes
     * 0x22. A null result stays null.
     */
    private fun parseSegmentationType(message: String): String? {
        val segmentationType: String? =
            segmentationService.execute({ methodChannel }, "parseSegmentationType", message, null)
        return segmentationType?.let { "0x$it" }
    }

    private fun isSupportedSegmentationType(segmentationType: String): Boolean =
        (segmentationType == IN_BREAK_SEGMENTATION_TYPE || segmentationType == IN_PLACEMENT_OPPORTUNITY_SEGMENTATION_TYPE)

    /**
     * Only segments whose type equals one of the two constants become breaks, keeping the
     * segment's start and end times.
     */
    private fun List<ScteSegment>.toZaltaDor(): List<AdBreakInfo> {
        return buildList {
            for (segment in this@toZaltaDor) {
                if (isSupportedSegmentationType(segment.getSegmentationTypeId())) {
                    add(
                        AdBreakInfo(
                            segment.startTimeMs,
                            segment.endTimeMs,
                            type = "dpg"
                        )
                    )
                }
            }
        }
    }

    /**
     * Periods are walked in order, and within each only the first event stream whose scheme equals
     * SCHEME_ID_URI is read.
     */
    private fun extractEvents(manifest: DashManifest): List<EventModel> {
        val result = mutableListOf<EventModel>()
        for (periodIndex in 0 until manifest.periodCount) {
            manifest.getPeriod(periodIndex)
                .eventStreams
                .find { it.schemeIdUri == SCHEME_ID_URI }
                ?.events
                ?.let { eventStream ->
                    for (event in eventStream) {
                        // The decoded text serves both as the merge key and as the payload sent to
                        // the segmentation service.
                        val message = String(event.messageData)
                        // indexOfLast picks the latest entry with the same message, the only one
                        // that could end where the previous period ends.
                        val foundEventIndex = result.indexOfLast { it.messageData == message }
                        // An event continuing from the directly preceding period extends the existing entry
                        if (periodIndex.isNotFirstIndex() &&
                            foundEventIndex.isNotSpecifiedIndex() &&
                            result[foundEventIndex].isNotInterruptedSpot(manifest, periodIndex)
                        ) {
                            // Example: an entry for period 0 ends at 30000 ms, and period 1
                            // carries the same message and ends at 60000 ms. The entry keeps its
                            // id and start, and its end becomes 60000.
                            result[foundEventIndex] = result[foundEventIndex].run {
                                copy(id, messageData, startTimeMs, getPeriodEndTimeMs(manifest, periodIndex))
                            }
                        } else {
                            // The first period, an unseen message or a gap since the last match
                            // gives a new entry spanning this period, with the event's id.
                            result.add(
                                EventModel(
                                    event.id,
                                    message,
                                    manifest.getPeriod(periodIndex).startMs,
                                    getPeriodEndTimeMs(manifest, periodIndex)
                                )
                            )
                        }
                    }
                }
        }

        return result
    }

    private fun Int.isNotSpecifiedIndex() = this != -1
    private fun Int.isNotFirstIndex() = this > 0
    /**
     * Passes when the entry ends exactly where the previous period ends. The isNotFirstIndex check
     * runs first and short-circuits, so periodIndex - 1 is never negative here.
     */
    private fun EventModel.isNotInterruptedSpot(
        manifest: DashManifest,
        periodIndex: Int
    ) = run {
        val previousSlotEndTimeMs = getPeriodEndTimeMs(manifest, periodIndex - 1)
        previousSlotEndTimeMs == endTimeMs
    }

    private suspend fun parseScteSegments(manifest: DashManifest): List<ScteSegment> {
        val result = mutableListOf<ScteSegment>()
        // Any exception but a cancellation stops the loop, and segments collected before it are
        // still returned; a cancellation propagates.
        try {
            for (event in extractEvents(manifest)) {
                // The service call runs on the default dispatcher, one event at a time in
                // extraction order.
                val segmentationType = withContext(Dispatchers.Default) {
                    parseSegmentationType(event.messageData)
                }

                // Events the service cannot classify are dropped and produce no segment.
                if (segmentationType != null) {
                    result.add(
                        ScteSegment(
                            segmentationType,
                            event.startTimeMs,
                            event.endTimeMs,
                        ),
                    )
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            e.let { "Issue when parse ad breaks: $it" }
        }
        return result
    }

    companion object {
        /**
         * Only events in streams with this scheme are read.
         */
        private const val SCHEME_ID_URI = "urn:mime:text"
        /**
         * Compared against the prefixed output of parseSegmentationType.
         */
        private const val IN_BREAK_SEGMENTATION_TYPE = "0x22"
        private const val IN_PLACEMENT_OPPORTUNITY_SEGMENTATION_TYPE = "0x30"
    }
}
