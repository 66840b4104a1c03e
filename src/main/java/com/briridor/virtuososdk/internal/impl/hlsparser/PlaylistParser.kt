package com.briridor.virtuososdk.internal.impl.hlsparser

import com.briridor.common.utility.Logger
import com.briridor.virtuososdk.client.drm.UUIDS
import com.briridor.virtuososdk.internal.impl.manifeststream.VideoStreamBase
import app.hls.HlsTagAttributes
import app.hls.UriUtils
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import okio.BufferedSource
import parsing.ParseResult
import hls.stream.EncryptedSegment
import hls.stream.SegmentItem
import hls.stream.StreamItem

/**
 * Parser for m3u8 playlists
 */
internal class PlaylistParser(
    private val data: BufferedSource,
    private val streamItem: StreamItem,
    private val live: Boolean = false,
    private val targetDuration: Int = 5,
    private val _readLinesFlow: MutableSharedFlow<String> = MutableSharedFlow<String>(replay = 0),
) {
    /**
     * Index given to the next recorded item. Keys, maps and media segments all share one sequence.
     */
    private var itemCount: Int = 0
        get() = field
    private var reachedTarget = false
    private val result: MutableList<String> = ArrayList()

    /**
     * Return a list of all lines in the parsed m3u8
     */
    fun getLines(): List<String> {
        // Returns the backing list itself, which keeps growing while parse runs.
        return result
    }

    /**
     * Counts only items added from key and map tags. processSegmentTag never increments it.
     */
    private var segmentCount = 0

    /**
     * Parse the playlist that was provided to the creation of the instance. The result of parse is available
     * via [PlaylistParser.getLines], as well as lines being emitted to the supplied flow as they are read.
     * @return a result indicating parse success or failure
     */
    suspend fun parse(): ParseResult {
        try {
            // read the first line
            if (!coroutineContext.isActive) return ParseResult(true, "")
            // A null line means the input is exhausted, which counts as success. Cancellation also
            // returns success.
            var current = data.readUtf8Line()?.trim() ?: return ParseResult(true, "")
            this._readLinesFlow.emit(current)
            while (true) {
                // Lines after ENDLIST are never read.
                if (current.startsWith("#EXT-X-ENDLIST")) {
                    // last tag
                    result.add(current)
                    break
                } else if (current.startsWith("#EXT-X-MAP")) {
                    processMapTag(current)
                } else if (current.startsWith("#EXT-X-TARGETDURATION")) {
                    processTargetDuration(current)
                } else if (current.startsWith("#EXT-X-KEY")) {
                    processKeyTag(current)
                } else if (current.startsWith("#EXT-X-DISCONTINUITY")) {
                    result.add(current)
                } else if (current.startsWith("#EXTINF")) {
                    processSegmentTag(current)
                } else if (current.startsWith("#EXT-X-VERSION")) {
                    processVersion(current)
                } else {
                    Logger.debug("Unused line: $current")
                    result.add(current)
                }
                // In live mode this latches once true. itemCount counts every recorded item, while
                // segmentCount counts only key and map entries, so the difference is the number of
                // media segments recorded. With targetDuration 5, the fifth EXTINF segment flips
                // it, and later segments and keys keep their remote URIs.
                if (live && !reachedTarget) { reachedTarget = itemCount - segmentCount >= targetDuration }
                if (!coroutineContext.isActive) return ParseResult(true, "")
                current = data.readUtf8Line()?.trim() ?: return ParseResult(true, "")
                this._readLinesFlow.emit(current)
            }
        } catch (e: Exception) {
            // Any exception ends parsing as a failure. A null message becomes the text "null".
            return ParseResult(false, e.message.toString())
        }
        return ParseResult(true, "")
    }

    /**
     * Add the byte range tag to the result and parse its values
     * @return a Pair of ints holding the two values of the byte range
     */
    fun parseByteRangeLine(line: String): Pair<Int, Int> {
        result.add(line)
        return HlsTagAttributes.parseByteRange(line)
    }

    /**
     * Process the key tag. If the tag's key format is widevine, record an encrypted segment for it and add it to the result
     * If it has an IV, then add it as a segment and update its and its segments uri's to be the local file path
     * @param line the line containing the key command and attributes
     * @return true if the line was a widevine key, false otherwise
     */
    fun processKeyTag(line: String): Boolean {
        val attributes = HlsTagAttributes.parseKeyAttributes(line)
        if (attributes.isEmpty()) {
            Logger.debug("Non parsable X-KEY line: $line")
            result.add(line)
            return false
        } else if (attributes["KEYFORMAT"]?.contains(UUIDS.WIDEVINE_UUID.toString()) == true) {
            // In live mode, Widevine keys after the target are not recorded. The tag line is still
            // copied unchanged.
            if (!live || !this.reachedTarget) {
                val uri = attributes["URI"] ?: throw IllegalArgumentException("x-key missing uri")
                val keyid = attributes["KEYID"] ?: ""
                val keyformat = attributes["KEYFORMAT"] ?: ""
                val keyformatversion = attributes["KEYFORMATVERSIONS"] ?: ""
                (this.streamItem.segments as MutableList<SegmentItem>).add(
                    EncryptedSegment(
                        itemCount,
                        uri,
                        keyid,
                        keyformat,
                        keyformatversion
                    )
                )
                itemCount++
                segmentCount++
            }
            result.add(line)
            return true
        }
        // If there's an IV, we have to treat this as segment
        else if (attributes.containsKey("IV")) {
            val uri = attributes["URI"] ?: throw IllegalArgumentException("x-key missing uri")
            // Any URI starting with "http", including https, is used as is. Anything else is
            // resolved against the stream's base path.
            val workingUri = if (uri.startsWith("http")) {
                uri
            } else {
                UriUtils.resolveUri(streamItem.basePath, uri)
            }

            if (this.live && this.reachedTarget) {
                // keep the uri remote
                attributes["URI"] = workingUri
            } else {
                // A key URI already present is reused, so a key repeated before many segments is
                // stored once. itemCount only grows for a new URI.
                var segment = streamItem.findSegment(workingUri)
                if (segment == null) {
                    segment = SegmentItem(itemCount, workingUri, 0.0f, true)
                    (streamItem.segments as MutableList<SegmentItem>).add(segment)
                    itemCount++
                    segmentCount++
                }

                val segmentName = UriUtils.lastPathSegment(uri)
                // The index prefix keeps files with the same last path segment apart. For example,
                // index 3 and "seg.ts" give "3-seg.ts" with localFilePath "/<uuid>/3-seg.ts".
                val fileLocalName = segment.index.toString() + "-" + segmentName
                segment.localFilePath = "/" + streamItem.uuid + "/" + fileLocalName
                // Change the uri to be a local file
                attributes["URI"] = fileLocalName
            }
            result.add(HlsTagAttributes.writeKeyTag(attributes))
            return false
        }

        Logger.debug("Unrecognized X-KEY line, not widevine and no IV: $line")
        result.add(line)
        return false
    }

    /**
     * Parse the value of the map value, and create a segment for it. Then update the value to be the local file name
     * @param line the map tag and attribute
     */
    fun processMapTag(line: String) {
        val mapAttributes = HlsTagAttributes.parseMapAttributes(line)
        val uri = mapAttributes.get("uri") ?: throw IllegalArgumentException("X-MAP missing URI")
        val workingUri = if (uri.startsWith("http")) {
            uri
        } else {
            UriUtils.resolveUri(streamItem.basePath, uri)
        }
        val mediaSegment = SegmentItem(itemCount, workingUri, 0.0f).apply { initialSegment = true }
        (streamItem.segments as MutableList<SegmentItem>).add(mediaSegment)
        itemCount++
        segmentCount++
        val segmentName = UriUtils.lastPathSegment(workingUri)
        val fileLocalName = StringBuilder(mediaSegment.index.toString()).append("-").append(segmentName).toString()
        mediaSegment.localFilePath = "/" + streamItem.uuid + "/" + fileLocalName
        mapAttributes.put("uri", fileLocalName)
        result.add(HlsTagAttributes.writeMapTag(mapAttributes))
    }

    /**
     * Parse the integer value of the target duration
     * @param line the target duration tag and value
     */
    fun processTargetDuration(line: String) {
        val value = line.substringAfter(":")
        // Only video streams store the value. Other stream types just keep the line.
        if (streamItem is VideoStreamBase) {
            try {
                streamItem.setPosition(value.toInt())
            } catch (e: NumberFormatException) {
                Logger.debug("Failed to parse duration: ${e.message}")
                throw IllegalArgumentException("EXT-X-TARGETDURATION missing duration value")
            }
        }
        result.add(line)
    }

    /**
     * Parse a HLS segment, and store it to be downloaded. Update the uri to be a local file name
     * @param line the duration tag and value describing this segment
     */
    @Throws(IOException::class)
    private suspend fun processSegmentTag(line: String) {
        result.add(line)
        val duration = HlsTagAttributes.parseExtinfDuration(line)
        // A zero duration is treated as a missing value and aborts the parse.
        if (duration == 0.0f) {
            throw IllegalArgumentException("EXTINF missing duration")
        }

        // -1 means no BYTERANGE tag was seen for this segment.
        var lengt = -1
        var offset = -1
        var encrypted = false

        var current = data.readUtf8Line() ?: throw java.lang.IllegalStateException("Failed to parse playlist entry")
        this._readLinesFlow.emit(current)
        // Every line starting with "#" after an EXTINF belongs to that segment. The first line
        // that is empty or does not start with "#" is taken as the segment URI.
        while (coroutineContext.isActive && current.isNotEmpty() && current.startsWith("#")) {
            if (current.startsWith("#EXT-X-KEY")) {
                // processKeyTag is the left operand so it always runs. Putting encrypted first
                // would short-circuit it and drop later key lines from the result.
                encrypted = processKeyTag(current) || encrypted
            } else if (current.startsWith("#EXT-X-BITRATE")) {
                result.add(current)
            } else if (current.startsWith("#EXT-X-BYTERANGE")) {
                val info = parseByteRangeLine(current)
                lengt = info.first
                offset = info.second
            } else {
                result.add(current)
            }
            current = data.readUtf8Line() ?: throw java.lang.IllegalStateException("Failed to parse playlist entry")
            this._readLinesFlow.emit(current)
        }

        val workingUri = if (current.startsWith("http")) {
            current
        } else {
            UriUtils.resolveUri(streamItem.basePath, current)
        }

        if (this.live && this.reachedTarget) {
            // keep the uri remote
            result.add(workingUri)
        } else {
            val segment = SegmentItem(
                itemCount,
                workingUri,
                duration,
                false,
                (streamItem is VideoStreamBase),
                false,
                streamItem.label,
                lengt,
                offset
            )

            val segmentName = UriUtils.lastPathSegment(workingUri)
            val fileLocalName = segment.index.toString() + "-" + segmentName
            segment.localFilePath = "/" + streamItem.uuid + "/" + fileLocalName
            (streamItem.segments as MutableList<SegmentItem>).add(segment)
            // The local file name replaces the segment URI in the output playlist.
            result.add(fileLocalName)
            itemCount++
        }

        // A Widevine key found inside this segment's tag block marks the whole stream item as
        // processed.
        if (encrypted) {
            streamItem.processed = true
        }
    }

    /**
     * Parse the integer value of the hls version
     * @param line the version tag and integer value
     */
    fun processVersion(line: String) {
        val value = line.substringAfter(":")
        try {
            // Parsed only to validate the tag. The number is discarded.
            value.toInt()
        } catch (e: NumberFormatException) {
            Logger.debug("Failed to parse duration: ${e.message}")
            throw IllegalArgumentException("EXT-X-VERSION missing value")
        }
        result.add(line)
    }
}
