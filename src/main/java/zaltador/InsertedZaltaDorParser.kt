/*
 * Turns ad-event signals carried in DASH manifest periods into AdBreakInfo records, one for each
 * accepted placement. Both public methods walk every period and keep only event streams with the
 * scheme "urn:LGAd:adEvent:2015". For each event they feed its message data to the shared pull
 * parser, require a start tag followed by an uncompressed base64 Payload element, and hand the
 * payload text to the AdParser. parseZaltaDor runs a per-period state machine that pairs an
 * opportunity with the placement after it, while parsePlacementCategory accepts every valid
 * placement on its own and records its category. Both reuse the one xpp instance, resetting it
 * with setInput before each event.
 */
package zaltador

import androidx.media3.common.util.XmlPullParserUtil
import ads.AdParser
import androidx.media3.exoplayer.dash.manifest.DashManifest
import horizon.manifest.ManifestTimingKt.getPeriodEndTimeMs
import org.xmlpull.v1.XmlPullParser

/**
 * Parse inserted ad breaks from DASH manifests.
 */
class InsertedZaltaDorParser(
    private val xpp: XmlPullParser,
    private val vastParser: AdParser
) {

    /**
     * Parse DASH manifest and return list of ad-breaks.
     */
    suspend fun parseZaltaDor(manifest: DashManifest,
                              streamName: String,
                              preRoll: Boolean = false): List<AdBreakInfo> = mutableListOf<AdBreakInfo>().apply {
        // Carries state across events and periods; it starts by expecting an opportunity, so the
        // first period must open with an OpportunityStart event.
        var lastEvent = PlacementState.ExpectingOpportunity
        var truncatedParsing = false
        // These opportunity fields live outside the loops, so a later placement, including a
        // standalone one in a following period, is tagged with the most recent successful
        // opportunity, or with these initial values if none has parsed yet.
        var type = "unknown"
        var timeOffsetMerged = 0
        var secondsDelta = 0
        "urn:LGAd:adEvent:2015".let { scheme ->
            for (p in 0 until manifest.periodCount) {
                val period = manifest.getPeriod(p)
                for (eventStream in period.eventStreams) {
                    if (eventStream.schemeIdUri == scheme) {
                        for (evt in eventStream.events) {
                            // Once a placement has been handled or any event has failed in this
                            // period, the period's remaining events are skipped until the
                            // transition at the period's end.
                            if (lastEvent == PlacementState.ExpectingNextPeriod) continue
                            xpp.setInput(evt.messageData.inputStream().reader())
                            // Acts as the success flag that the finally block reads to pick the
                            // next state.
                            truncatedParsing = true
                            try {
                                xpp.nextTag()
                                // The expected first tag depends on the state: an opportunity when
                                // one is expected, otherwise a placement, either after an
                                // opportunity or standalone.
                                truncatedParsing = when (lastEvent) {
                                    PlacementState.ExpectingOpportunity -> XmlPullParserUtil.isStartTag(xpp, "LGAd:OpportunityStart")
                                    else -> XmlPullParserUtil.isStartTag(xpp, "LGAd:PlacementStart")
                                }
                                if (truncatedParsing) {
                                    xpp.nextTag()
                                    truncatedParsing = isBase64Payload()
                                }
                                if (truncatedParsing) {
                                    // nextText returns the Payload element's text, which goes
                                    // unchanged to the ad parser.
                                    val xml = xpp.nextText()
                                    if (lastEvent == PlacementState.ExpectingOpportunity) {
                                        val opportunity = vastParser.parseOpportunity(xml)
                                        // If the parser returns null or a value of another type,
                                        // these casts throw and the catch marks the event as
                                        // failed, so the state moves to ExpectingNextPeriod.
                                        type = opportunity?.get("Type") as String
                                        timeOffsetMerged = opportunity?.get("TimeOffsetMerged") as Int
                                        secondsDelta = opportunity?.get("SecondsDelta") as Int
                                    } else {
                                        val placement = vastParser.parsePlacement(xml)
                                        // With preRoll set, a placement is kept only when the last
                                        // opportunity's type was "preRoll"; the state still
                                        // advances whether or not the break is added.
                                        if (!preRoll || type == "preRoll") add(
                                            AdBreakInfo(
                                                period.startMs,
                                                getPeriodEndTimeMs(manifest, p),
                                                placement?.get("PlacementObject") as String,
                                                streamName,
                                                type,
                                                oppTimeOffsetMerged = timeOffsetMerged,
                                                oppSecondsDelta = secondsDelta
                                            )
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception, whether from XML reading, the ad parser or the
                                // casts, counts as failure for the state transition below.
                                truncatedParsing = false
                            } finally {
                                // Only a successful opportunity keeps the period open for its
                                // placement, while any placement, parsed or not, and any failure
                                // close it. Example: opportunity ok gives
                                // ExpectingPlacementAfterOpportunity, then a placement is added
                                // and the state becomes ExpectingNextPeriod.
                                lastEvent = if (
                                    lastEvent == PlacementState.ExpectingOpportunity &&
                                    truncatedParsing
                                ) PlacementState.ExpectingPlacementAfterOpportunity
                                else PlacementState.ExpectingNextPeriod
                            }
                        }
                    }
                }
                // Each new period starts by expecting an opportunity, or a standalone
                // placement when the previous period was already completed.
                lastEvent = when (lastEvent) {
                    // A closed period lets the next one accept a PlacementStart directly, reusing
                    // the earlier opportunity fields; a period with no matching events, or where
                    // only the opportunity parsed, resets to expecting an opportunity.
                    PlacementState.ExpectingNextPeriod -> PlacementState.ExpectingStandalonePlacement
                    else -> PlacementState.ExpectingOpportunity
                }
            }
        }
    }

    /**
     * True only when the current tag is an LGAd:Payload start tag whose encoding attribute is
     * "xs:base64Binary" and whose compression is "none"; a missing attribute makes the comparison
     * fail.
     */
    private fun isBase64Payload() = XmlPullParserUtil.isStartTag(xpp, "LGAd:Payload") &&
        XmlPullParserUtil.getAttributeValue(xpp, "encoding") == "xs:base64Binary" &&
        XmlPullParserUtil.getAttributeValue(xpp, "compression") == "none"

    /**
     * Parse DASH manifest and return list of ad-breaks with their placement category.
     */
    suspend fun parsePlacementCategory(manifest: DashManifest,
                                       streamName: String): List<AdBreakInfo> = mutableListOf<AdBreakInfo>().apply {
        "urn:LGAd:adEvent:2015".let { scheme ->
            for (p in 0 until manifest.periodCount) {
                val period = manifest.getPeriod(p)
                for (eventStream in period.eventStreams) {
                    if (eventStream.schemeIdUri == scheme) {
                        for (evt in eventStream.events) {
                            // Unlike parseZaltaDor, no state carries between events: each event is
                            // read on its own, and only PlacementStart events count.
                            xpp.setInput(evt.messageData.inputStream().reader())
                            var truncatedParsing = true
                            try {
                                xpp.nextTag()
                                truncatedParsing = XmlPullParserUtil.isStartTag(xpp, "LGAd:PlacementStart")
                                if (truncatedParsing) {
                                    xpp.nextTag()
                                    truncatedParsing = isBase64Payload()
                                }
                                if (truncatedParsing) {
                                    val placement = vastParser.parsePlacement(xpp.nextText())
                                    // A null result or non-String values make these casts throw,
                                    // which drops just this event through the catch below.
                                    val placementObject = placement?.get("PlacementObject") as String
                                    val category = placement?.get("Category") as String
                                    add(
                                        AdBreakInfo(
                                            period.startMs,
                                            getPeriodEndTimeMs(manifest, p),
                                            placementObject,
                                            streamName,
                                            placementCategory = category
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                                "Issue when parse Promo: $e"
                            }
                        }
                    }
                }
            }
        }
    }
}
