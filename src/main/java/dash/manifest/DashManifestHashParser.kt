/*
 * Parses a DASH MPD from an XML pull parser and returns the segment list of the first video
 * representation it reaches. parse() walks the document's tokens, tracking the manifest base URL
 * and the current period, and passes each AdaptationSet to parseAdaptationSet and each
 * Representation in it to parseRepresentation. SegmentBase, SegmentList and SegmentTemplate
 * elements become DashManifestHashSegmentBase nodes whose parent chain carries base URLs and
 * attributes downward. The fields period, segmentDefaults and segments are shared by these calls:
 * segmentDefaults lives for one representation, and once segments is set the top-level and
 * adaptation-set loops stop.
 */
package dash.manifest

import app.hls.UriUtils
import com.briridor.common.internal.exceptions.ParseException
import com.briridor.common.utility.Logger
import media.manifest.ManifestType2 as ManifestType
import media.manifest.Segment
import okio.BufferedSource
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.UrlTemplate
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * dataSource is read through its input stream by parse(); sourceUrl only seeds the initial
 * baseUrl.
 */
class DashManifestHashParser(private val dataSource: BufferedSource, private val sourceUrl: String) {

    companion object {
        /**
         * Sentinel for an unknown time or duration, distinct from zero; code below compares
         * against it before dividing or scaling a duration.
         */
        private const val TIME_UNSET = -9223372036854775807L
        /**
         * Marks an absent byte offset or length in parseSegmentUrl; any value of 0 or more means a
         * byte range was given.
         */
        private const val LENGTH_UNSET = -1
        /**
         * The only attribute names readAttributes copies into an element's attribute map; every
         * other attribute is ignored.
         */
        private val INHERITED_ATTRIBUTES = listOf("mimeType", "id", "codecs", "width", "height", "lang", "bandwidth", "startNumber", "timescale", "duration")
    }

    /**
     * Failure to get a factory is rethrown unchecked during construction, so no instance exists
     * without one.
     */
    private val parserFactory = try {
        XmlPullParserFactory.newInstance()
    } catch (e: XmlPullParserException) {
        throw RuntimeException("Couldn't create XmlPullParserFactory instance: ${e.message}")
    }
    /**
     * Defaults for the representation being parsed: parseRepresentation creates or reuses it and
     * copies the representation's attributes and type in, the segment parsers read it, and it is
     * reset to null when the representation finishes. Outside a representation those parsers build
     * a throwaway DashRepresentation instead.
     */
    private var segmentDefaults: DashRepresentation? = null
    /**
     * Period currently open; set by parsePeriod at a Period start tag and cleared at its end tag.
     * Its durationMs bounds timelines and spreads segment durations.
     */
    private var period: DashPeriod? = null
    /**
     * Result of the parse, written once by the first video representation; its becoming non-null
     * ends the top-level and adaptation-set loops.
     */
    private var segments: List<Segment>? = null
    /**
     * Set together with segments as the stream's durationMs divided by its timeShiftMs, rounded
     * up, or 0 when that duration is unknown.
     */
    var segmentCount: Int = 0
        private set
    /**
     * Starts as the directory of sourceUrl and is replaced by a BaseURL found outside any Period;
     * used wherever no parent node supplies a base URL.
     */
    private var baseUrl = UriUtils.getBaseDirectory(sourceUrl)

    /**
     * I/O, XML, argument and state exceptions are caught and only their message is kept.
     * Afterwards any segments already found are returned even if parsing failed later; otherwise a
     * ParseException carries that message. A NumberFormatException from attribute parsing is an
     * IllegalArgumentException and takes the same path.
     */
    suspend fun parse(): List<Segment> {
        var errMessage = ""
        try {
            val xpp = parserFactory.newPullParser()
            xpp.setInput(dataSource.inputStream(), null)
            // next() rather than nextToken() so comments and processing instructions before the
            // root are skipped; the root element must be MPD.
            if (xpp.next() != XmlPullParser.START_TAG || "MPD" != xpp.name) {
                throw ParseException("inputStream does not contain a valid media presentation description")
            }

            val topLevelTag = xpp.name
            // Node from the last top-level SegmentBase, SegmentList or SegmentTemplate; it becomes
            // the parent of every later AdaptationSet and is not reset when a Period ends.
            var baseUrlAdaptationSetSegmentBase: DashManifestHashSegmentBase? = null
            // Converted from xs:duration to milliseconds, e.g. PT1M30S gives 90000; stays
            // TIME_UNSET when the attribute is absent.
            val mediaPresentationDurationMs = parseDuration(xpp.findAttributeValue("mediaPresentationDuration"), TIME_UNSET)
            // Default start for the next Period that has no start attribute of its own.
            var nextPeriodStartMs = 0L
            // The loop ends at the MPD end tag, on coroutine cancellation, or as soon as a
            // representation has produced segments, so the rest of the document is never read.
            do {
                // nextToken() walks every token, including those inside a Period, so elements
                // nested in a Period are matched here too; AdaptationSet subtrees are consumed by
                // parseAdaptationSet.
                xpp.nextToken()
                baseUrlAdaptationSetSegmentBase = when {
                    xpp.isStartTagNamed("BaseURL") -> {
                        val base = xpp.readText("BaseURL")
                        // inside a period the base url belongs to the period, otherwise to the manifest
                        if (period != null) {
                            period?.baseUrl = base
                        } else {
                            baseUrl = base
                        }
                        baseUrlAdaptationSetSegmentBase
                    }
                    xpp.isStartTagNamed("AdaptationSet") -> {
                        parseAdaptationSet(xpp, baseUrlAdaptationSetSegmentBase)
                        baseUrlAdaptationSetSegmentBase
                    }
                    xpp.isStartTagNamed("SegmentBase") -> parseSegmentBase(xpp, null)
                    xpp.isStartTagNamed("SegmentList") -> parseSegmentList(xpp, null)
                    xpp.isStartTagNamed("SegmentTemplate") -> parseSegmentTemplate(xpp, null)
                    xpp.isStartTagNamed("Period") -> {
                        // Default duration is what remains of the presentation: with a 60000 ms
                        // presentation and a first period at 0 with no duration attribute, the
                        // period gets 60000.
                        var durationMs = mediaPresentationDurationMs - nextPeriodStartMs
                        parsePeriod(xpp, nextPeriodStartMs, durationMs)
                        durationMs = period?.let { it.durationMs } ?: TIME_UNSET
                        val attrs = mutableMapOf<String, String>()
                        // Period attributes pass through the same filter, so only names in
                        // INHERITED_ATTRIBUTES are kept.
                        readAttributes(xpp, attrs)
                        period?.let {
                            it.attributes = attrs
                        }
                        // Example: a period starting at 10000 with a 20000 ms duration makes the
                        // next period default to 30000.
                        nextPeriodStartMs = if (durationMs == TIME_UNSET) {
                            // start of the next period is unknown
                            TIME_UNSET
                        } else {
                            (period?.let { it.startMs } ?: 0L) + durationMs
                        }
                        baseUrlAdaptationSetSegmentBase
                    }
                    xpp.isEndTagNamed("Period") -> {
                        // Clearing the period makes later BaseURL elements set the manifest base
                        // URL again and leaves segment parsers without a period duration.
                        period = null
                        baseUrlAdaptationSetSegmentBase
                    }
                    else -> baseUrlAdaptationSetSegmentBase
                }
            } while (!(xpp.isEndTagNamed(topLevelTag) ?: false) && coroutineContext.isActive && segments == null)
        } catch (e: IOException) {
            errMessage = e.message.toString()
        } catch (e: IllegalArgumentException) {
            errMessage = e.message.toString()
        } catch (e: IllegalStateException) {
            errMessage = e.message.toString()
        } catch (e: XmlPullParserException) {
            errMessage = e.message.toString()
        }

        // When cancellation ended the loop before any video representation, the message is empty
        // and this still throws.
        return segments ?: throw ParseException("No segments found: $errMessage ")
    }

    /**
     * A mimeType attribute that is not video skips the whole set; without one the set is entered
     * and each Representation decides its own type. A child SegmentList or SegmentTemplate
     * replaces the running node, so it becomes the parent of the Representations that follow it.
     */
    private suspend fun parseAdaptationSet(xpp: XmlPullParser, parentBase: DashManifestHashSegmentBase?) {
        val attrs = mutableMapOf<String, String>()
        readAttributes(xpp, attrs)
        // Base URL comes from the parent chain if there is one, otherwise from the manifest.
        var baseUrlToUse = parentBase?.let { it.baseUrl } ?: baseUrl
        var baseAdaptationSetSegmentBase = DashManifestHashSegmentBase(baseUrlToUse, parent = parentBase, attributes = attrs)
        attrs["mimeType"]?.let {
            baseAdaptationSetSegmentBase.mimeType = it
            // parseMediaType throws for an unknown prefix, so a mimeType such as text/vtt aborts
            // parsing here instead of being skipped.
            baseAdaptationSetSegmentBase.manifestType = parseMediaType(it)

            if (baseAdaptationSetSegmentBase.manifestType != ManifestType.ManifestTypeBitrate) //only parse video adaptation sets
            {
                // skipSubtree consumes the rest of the set, so the caller's loop resumes after it.
                xpp.skipSubtree()
                return
            }
        }

        // Ends at the AdaptationSet end tag, on cancellation, or once a Representation has set
        // segments; in that last case the end tag is left unread and parse() stops as well.
        do {
            xpp.nextToken()
            baseAdaptationSetSegmentBase = when {
                xpp.isStartTagNamed("Representation") -> {
                    parseRepresentation(xpp, baseAdaptationSetSegmentBase)
                    baseAdaptationSetSegmentBase
                }
                xpp.isStartTagNamed("SegmentList") -> parseSegmentList(xpp, baseAdaptationSetSegmentBase)
                xpp.isStartTagNamed("SegmentTemplate") -> parseSegmentTemplate(xpp, baseAdaptationSetSegmentBase)
                xpp.isStartTagNamed("SegmentBase") -> parseSegmentBase(xpp, parentBase)
                else -> {
                    xpp.skipSubtree() // Unhandled tag
                    baseAdaptationSetSegmentBase
                }
            }
        } while ((xpp.isEndTagNamed("AdaptationSet") == false) && coroutineContext.isActive && segments == null)
    }

    /**
     * Each INHERITED_ATTRIBUTES name present on the current tag overwrites any existing entry;
     * missing attributes leave attrs untouched.
     */
    private fun readAttributes(xpp: XmlPullParser, attrs: MutableMap<String, String>) {
        INHERITED_ATTRIBUTES.forEach { name ->
            xpp.findAttributeValue(name)?.let {
                attrs.put(name, it)
            }
        }
    }

    /**
     * defaultValue is used only when the attribute is absent; a present value goes to
     * Util.parseXsDuration, which yields milliseconds.
     */
    private fun parseDuration(s: String?, defaultValue: Long): Long {
        return if (s != null) Util.parseXsDuration(s) else defaultValue
    }

    /**
     * sourceAttrForUrl selects the sourceURL and range attributes, otherwise media and mediaRange.
     * A range a-b gives offset a and length b - a + 1, e.g. 100-199 gives offset 100 and length
     * 100; 100 alone gives offset 100 and an unset length. A byte range without a URL falls back
     * to baseUrl, and with neither a URL nor a range the result is null.
     */
    fun parseSegmentUrl(parser: XmlPullParser, order: Int, sourceAttrForUrl: Boolean, baseUrl: String): Segment? {
        var urlString = parser.findAttributeValue(if (sourceAttrForUrl) "sourceURL" else "media")
        val range = parser.findAttributeValue(if (sourceAttrForUrl) "range" else "mediaRange")
        var offset = LENGTH_UNSET
        var length = LENGTH_UNSET
        if (range != null) {
            try {
                val rang = range.split("-")
                if (!rang.isEmpty()) {
                    offset = rang.get(0).toInt()
                    length = if (rang.size > 1) rang.get(1).toInt() - offset + 1 else LENGTH_UNSET
                }
            } catch (e: NumberFormatException) {
                Logger.warn("Could not parse range defined in DASh manifest: $range")
                throw ParseException("Failed to parse range in segment definition")
            }
        }
        // Either value being non-negative means a range was present, including offset 0.
        if (offset >= 0 || length >= 0) {
            //byte range segment - use the base url
            if (urlString == null) {
                urlString = baseUrl
            }
        }
        return urlString?.let {
            Segment(order, resolveUrl(it, baseUrl), 0f, offset, length)
        }
    }

    /**
     * Anything not beginning with http, which also covers https, is treated as relative and
     * resolved against urlBase; absolute URLs pass through unchanged.
     */
    private fun resolveUrl(resource: String, urlBase: String): String {
        return if (!resource.startsWith("http"))
            UriUtils.resolveUri(urlBase, resource)
        else
            resource
    }

    /**
     * A start attribute wins over defaultStartMs and a duration attribute over durationMs, both
     * parsed from xs:duration into milliseconds.
     */
    fun parsePeriod(parser: XmlPullParser, defaultStartMs: Long, durationMs: Long) {
        val startMs = parser.findAttributeValue("start")?.let { Util.parseXsDuration(it) } ?: defaultStartMs
        val periodDurationMs = parseDuration(parser.findAttributeValue("duration"), durationMs)
        period = DashPeriod(startMs, periodDurationMs)

    }

    /**
     * Once the representation is known to be video, segmentDefaults receives its attributes and
     * type so the nested segment parsers pick them up. Each nested BaseURL or segment element
     * replaces the running node. A representation that ends with no stream item throws
     * ParseException, and segmentDefaults is reset only when the method runs to its end.
     */
    private suspend fun parseRepresentation(xpp: XmlPullParser, parentBase: DashManifestHashSegmentBase?) {
        val attrs = mutableMapOf<String, String>()
        readAttributes(xpp, attrs)
        val baseRepresentation = segmentDefaults ?: DashRepresentation()
        segmentDefaults = baseRepresentation
        var baseUrlToUse = parentBase?.let { it.baseUrl } ?: baseUrl
        var base = DashManifestHashSegmentBase(baseUrlToUse, dashRepresentation = segmentDefaults, parent = parentBase, attributes = attrs)
        attrs["mimeType"]?.let { mimeType ->
            base.mimeType = mimeType
            base.manifestType = parseMediaType(mimeType)
        }

        // Without a mimeType attribute the node keeps the type it already holds; anything that is
        // not video is skipped whole.
        if (base.manifestType != ManifestType.ManifestTypeBitrate) //only parse video representations
        {
            xpp.skipSubtree()
            return
        }

        // carry the representation's attributes and type over to the segment defaults
        baseRepresentation.let {
            // Copied into the shared defaults so parseSegmentList and parseSegmentTemplate below
            // read the video type from segmentDefaults.
            it.attributes = base.attributes.toMutableMap()
            it.manifestType = base.manifestType
        }
        // Set by a BaseURL child, so a representation with a BaseURL but no segment element still
        // gets a stream item at its end tag.
        var hasSegments = false
        do {
            xpp.nextToken()
            base = when {
                xpp.isStartTagNamed("BaseURL") -> {
                    val baseUrlI = xpp.readText("BaseURL")
                    // Resolved against the running node's URL, so a relative BaseURL nests under
                    // the adaptation set's or the manifest's base.
                    base.baseUrl = resolveUrl(baseUrlI ?: "", base.baseUrl ?: "")
                    hasSegments = true
                    base
                }
                xpp.isStartTagNamed("SegmentList") -> parseSegmentList(xpp, base)
                xpp.isStartTagNamed("SegmentTemplate") -> parseSegmentTemplate(xpp, base)
                xpp.isStartTagNamed("SegmentBase") -> {
                    val initRangeUrl = base.baseUrl?.let { UriUtils.lastPathSegmentWithQuery(it) }
                    parseSegmentBase(xpp, base)
                }
                xpp.isEndTagNamed("Representation") -> {
                    // A stream item is built from the resolved base URL only when no segment
                    // element supplied one and a BaseURL was seen.
                    if (base.streamItem == null && hasSegments) {
                        base.streamItem = base.baseUrl?.let {
                            baseRepresentation.manifestType?.let { manifestType -> base.attributes?.let { attributes -> DashStreamItem(it, manifestType, attributes, base.baseUrl ?: "") } }
                        }
                    }
                    base
                }
                // Checked after the named branches so only unrecognised start tags are skipped;
                // text and other end tags fall through to the debug log.
                xpp.isStartTag() -> {
                    xpp.skipSubtree() // Unhandled tag
                    base
                }
                else -> {
                    Logger.debug("Not processing ${xpp.name} tag")
                    base
                }
            }
        } while ((xpp.isEndTagNamed("Representation") == false) && coroutineContext.isActive)

        // Throws when the running node ends up with no stream item from either a segment element
        // or a BaseURL.
        val subStream = base.streamItem ?: throw ParseException("Representation parsed with no Segment content")
        baseRepresentation.let {
            subStream.attributes = it.attributes
            subStream.manifestType = it.manifestType
        }

        // addSegment receives the shared defaults and the period duration, or TIME_UNSET outside a
        // period.
        subStream.addSegment(baseRepresentation, period?.let { it.durationMs } ?: TIME_UNSET)

        // Only the first video stream that reaches this point is published.
        if (subStream.manifestType == ManifestType.ManifestTypeBitrate && segments == null) {
            segments = subStream.segments
            // without a stream duration, spread the period duration over the segments
            if (subStream.durationMs == 0L || subStream.durationMs == TIME_UNSET) {
                val dur = period?.let { it.durationMs } ?: TIME_UNSET
                if (dur != TIME_UNSET) {
                    // Example: a 60000 ms period holding 30 segments gives each segment 2000.
                    subStream.durationMs = dur / subStream.segments.size
                }
            }
            // Ceiling of durationMs over timeShiftMs, e.g. 10000 over 3000 gives 4;
            // toBigIntegerExact does not fail because the quotient has scale 0. For a template
            // stream timeShiftMs was set to the timescale in parseSegmentTemplate.
            segmentCount = if (subStream.durationMs != TIME_UNSET) {
                (BigDecimal(subStream.durationMs).divide(BigDecimal(subStream.timeShiftMs), 0, RoundingMode.CEILING)).toBigIntegerExact().toInt()
            } else {
                0
            }
        }

        //reset defaults for the next representation
        segmentDefaults = null
    }

    /**
     * Attaches a DashStreamItem with empty attributes to the defaults, typed from the parent node
     * or as video when there is none, and ignores the element's children. Inside a representation
     * this changes the shared segmentDefaults; elsewhere the defaults are a new object reachable
     * only through the returned node.
     */
    private suspend fun parseSegmentBase(xpp: XmlPullParser, baseSegmentBase: DashManifestHashSegmentBase?): DashManifestHashSegmentBase {
        var segDefaults = segmentDefaults ?: DashRepresentation()
        val baseUrlToUse = baseSegmentBase?.let { it.baseUrl } ?: baseUrl
        val manifestType = baseSegmentBase?.let { it.manifestType } ?: ManifestType.ManifestTypeBitrate
        // Attributes start empty; parseRepresentation later copies the representation's attributes
        // onto the stream item its node carries.
        val baseSegment = DashStreamItem("", manifestType, emptyMap(), baseUrlToUse)
        segDefaults.streamItem = baseSegment

        // Every token up to the closing SegmentBase tag goes to skipSubtree, so none of its
        // children are read.
        do {
            xpp.nextToken()
            xpp.skipSubtree()
        } while (xpp.isEndTagNamed("SegmentBase") == false && coroutineContext.isActive)

        return DashManifestHashSegmentBase(baseUrl, baseSegment, segDefaults, baseSegmentBase)
    }

    /**
     * SegmentURL entries are numbered from 1 in document order, and an entry that yields no
     * segment does not use up a number. A SegmentTimeline child becomes the stream's subStreams,
     * bounded by the period duration; any other child start tag is skipped.
     */
    private suspend fun parseSegmentList(xpp: XmlPullParser, parent: DashManifestHashSegmentBase?): DashManifestHashSegmentBase {
        var segDefaults = segmentDefaults ?: DashRepresentation()
        val baseUrlToUse = parent?.let { it.baseUrl } ?: baseUrl
        val stream = UrlRepresentation(baseUrlToUse, segDefaults.manifestType, emptyMap(), baseUrl)
        val streamList = stream.segments
        var order = 1
        do {
            xpp.nextToken()
            if (xpp.isStartTagNamed("SegmentURL")) {
                // false selects the media and mediaRange attributes of SegmentURL.
                val tagSeg = parseSegmentUrl(xpp, order, false, baseUrlToUse)
                if (tagSeg != null) {
                    streamList.add(tagSeg)
                    order += 1
                }
            } else if (xpp.isStartTagNamed("SegmentTimeline")) {
                val durMs = period?.let { it.durationMs } ?: TIME_UNSET
                val subStreams = parseSegmentTimeline(xpp, durMs)
                stream.subStreams = subStreams
            } else if (xpp.isStartTag() == true) {
                xpp.skipSubtree()
            }
        } while ((xpp.isEndTagNamed("SegmentList") == false) && coroutineContext.isActive)

        return DashManifestHashSegmentBase(baseUrlToUse, stream, segDefaults, parent)
    }

    /**
     * Without a media attribute the element only contributes bandwidth, startNumber, timescale and
     * duration as attributes on the returned node, which a later template reads through parentBase
     * for its timescale. With one, it builds a DashTemplateStreamItem from the compiled media and
     * initialization templates and any SegmentTimeline child.
     */
    private suspend fun parseSegmentTemplate(xpp: XmlPullParser, parentBase: DashManifestHashSegmentBase?): DashManifestHashSegmentBase {
        val baseUrlToUse = parentBase?.let { it.baseUrl } ?: baseUrl
        var duration = xpp.findAttributeValue("duration")?.toLong() ?: TIME_UNSET
        // Own timescale first, then the parent node's timescale attribute, else TIME_UNSET; a
        // non-numeric value throws NumberFormatException, which parse() catches as an
        // IllegalArgumentException.
        var timescale = xpp.findAttributeValue("timescale")?.toLong() ?:
        parentBase?.attributes?.let { it.get("timescale")?.let { it.toLong() } } ?: TIME_UNSET
        // Holds startNumber, defaulting to 1, and is stored in templateStream.startMs.
        val startMs = xpp.findAttributeValue("startNumber")?.toLong() ?: 1L
        val media = xpp.findAttributeValue("media")
        var subMap = mutableMapOf<String, String>()
        if (media == null) //no media template: skip the element and return its attributes
        {
            listOf("bandwidth", "startNumber", "timescale", "duration").forEach { name ->
                val xml = xpp.findAttributeValue(name)
                xml?.let {
                    subMap[name] = xml
                }
            }
            xpp.skipSubtree()
            // skipSubtree leaves the parser at this element's end, so the caller's loop continues
            // after it.
            return DashManifestHashSegmentBase(baseUrl, dashRepresentation = segmentDefaults ?: DashRepresentation(), parent = parentBase, attributes = subMap)
        }

        // UrlTemplate is the media3 parser for identifiers such as $Number$ and $Time$ in the
        // media string.
        val mediaTemplate = UrlTemplate.compile(media)

        // Fills in the parent's mimeType and type from its attribute map when the mimeType field
        // is still null; an unknown prefix makes parseMediaType throw here.
        parentBase?.let { parent ->
            if (parent.mimeType == null) {
                parent.attributes?.get("mimeType")?.let {
                    parent.mimeType = it
                    parent.manifestType = parseMediaType(it)
                }
            }
        }
        var initRangeUrl = xpp.findAttributeValue("initialization")?.let {
            UrlTemplate.compile(it)
        }

        val manifestType = segmentDefaults?.let { it.manifestType } ?: ManifestType.ManifestTypeBitrate
        val templateStream = DashTemplateStreamItem(baseUrlToUse, manifestType, emptyMap(), baseUrl, mediaTemplate, initRangeUrl)
        // durationMs and timeShiftMs receive the raw duration and timescale attribute values, in
        // timescale units, without conversion to milliseconds.
        templateStream.durationMs = duration
        templateStream.startMs = startMs
        templateStream.timeShiftMs = timescale

        do {
            xpp.nextToken()
            if (xpp.isStartTagNamed("SegmentTimeline")) {
                val periodDurMs = period?.let { it.durationMs } ?: TIME_UNSET
                // Period length is converted to timescale units to match the S t and d values:
                // 60000 ms at timescale 90000 gives 5400000. If either value is unknown, the
                // period duration is passed unchanged.
                val timelineEnd = if (periodDurMs == TIME_UNSET || timescale == TIME_UNSET) periodDurMs else Util.scaleLargeTimestamp(periodDurMs, timescale, 1000L)
                val sublist = parseSegmentTimeline(xpp, timelineEnd)
                templateStream.subStreams = sublist
            } else if (xpp.isStartTag()) // Start tags
            {
                xpp.skipSubtree() // Unhandled tag
            }
        } while (!(xpp.isEndTagNamed("SegmentTemplate") ?: false) && coroutineContext.isActive)

        return DashManifestHashSegmentBase(baseUrl, templateStream, segmentDefaults ?: DashRepresentation(), parentBase)
    }

    /**
     * Each S entry is emitted only when the next S arrives, because an entry with a negative r
     * repeats up to the next entry's t; the last entry repeats up to durMs. Times stay in the
     * units of t and d. Example: S t=0 d=2 r=2 followed by S d=3 emits segments at 0, 2 and 4, and
     * the second entry starts at 6.
     */
    private suspend fun parseSegmentTimeline(xpp: XmlPullParser, durMs: Long): MutableList<Representation> {
        var subStreams = mutableListOf<Representation>()
        var nextSegmentTimeMs = 0L
        var repeatCount = 0
        var segmentTimeMs = TIME_UNSET
        var segmentDurationMs = TIME_UNSET
        var firstSegment = true
        do {
            xpp.nextToken()
            when {
                xpp.isStartTagNamed("S") -> {
                    segmentTimeMs = xpp.findAttributeValue("t")?.toLong() ?: TIME_UNSET
                    if (!firstSegment) {
                        //add the previous entry's segments
                        nextSegmentTimeMs = addTimelineSegments(subStreams, nextSegmentTimeMs, segmentDurationMs, segmentTimeMs, repeatCount)
                    }
                    if (segmentTimeMs == TIME_UNSET) {
                        segmentTimeMs = nextSegmentTimeMs
                    }
                    segmentDurationMs = xpp.findAttributeValue("d")?.toLong() ?: TIME_UNSET
                    // r defaults to 0, which makes the entry a single segment.
                    repeatCount = xpp.findAttributeValue("r")?.toInt() ?: 0
                    firstSegment = false
                    nextSegmentTimeMs = segmentTimeMs
                }
                xpp.isStartTag() -> xpp.skipSubtree()
            }
        } while ((xpp.isEndTagNamed("SegmentTimeline") == false) && coroutineContext.isActive)

        //add the last entry's segments up to the given duration
        if (!firstSegment) {
            nextSegmentTimeMs = addTimelineSegments(subStreams, nextSegmentTimeMs, segmentDurationMs, durMs, repeatCount)
        }

        return subStreams
    }

    /**
     * Returns the time after the last appended segment. A repeatCount of 0 or more adds
     * repeatCount + 1 segments; a negative one fills up to segTime, rounding up: first 6, segTime
     * 20 and duration 3 give ceil(14/3) = 5 segments at 6, 9, 12, 15 and 18, returning 21.
     */
    fun addTimelineSegments(list: MutableList<Representation>, first: Long, durationMs: Long, segTime: Long, repeatCount: Int): Long {
        var segmentsToAdd = if (repeatCount >= 0) repeatCount + 1 else Util.ceilDivide(segTime - first, durationMs).toInt()
        var nextSegmentTimeMs = first
        for (i in 0 until segmentsToAdd) {
            var rep = Representation(nextSegmentTimeMs, durationMs)
            list.add(rep)
            nextSegmentTimeMs += durationMs
        }

        return nextSegmentTimeMs
    }

    /**
     * Matches by prefix: video is the only type the parser keeps, audio, subtitle and application
     * are recognised and skipped by callers, and any other prefix, e.g. text/vtt, throws
     * ParseException.
     */
    private fun parseMediaType(mediaType:String): ManifestType =
            when {
                mediaType.startsWith("video") -> ManifestType.ManifestTypeBitrate
                mediaType.startsWith("audio") -> ManifestType.ManifestTypeAudio
                mediaType.startsWith("subtitle")-> ManifestType.ManifestTypeCC
                mediaType.startsWith("application") -> ManifestType.ManifestTypeApplication
                else -> throw ParseException("Unrecognized media type in dash manifest: $mediaType")
            }
}
