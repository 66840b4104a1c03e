/*
 * Reads an HLS media playlist line by line into Segment entries and records the target duration.
 * parse drives the loop and hands TARGETDURATION and EXTINF lines to their handlers; parseSegment
 * reads further lines from the same source up to the segment URI, so both advance one shared
 * cursor.
 */
package app.hls

import com.briridor.common.utility.Logger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import media.manifest.Segment
import okio.BufferedSource

/**
 *  A utility class to parse HLS Playlists in the context of generating manifest hashes.
 *
 */
internal class ManifestHashPlaylistParser(private val data: BufferedSource, private val basePath: String) {

    /**
     * Grows across calls; parse returns this same list.
     */
    val segments = mutableListOf<Segment>()

    /**
     * Zero-based index given to each EXTINF entry in order.
     */
    private var sequenceIndex = 0
    var targetDuration = 0
        private set

    /**
     * Parses the text after the first colon as an integer, so #EXT-X-TARGETDURATION:10 gives 10; a
     * fractional or missing value fails.
     */
    fun parseTargetDuration(line: String) {
        val duration = line.substringAfter(":")
        try {
            targetDuration = duration.toInt()
        } catch (exception: NumberFormatException) {
            Logger.log("Failed to parse duration: ${exception.message}")
            throw IllegalArgumentException("EXT-X-TARGETDURATION missing duration value")
        }
    }

    private suspend fun parseSegment(line: String) {
        val duration = HlsTagAttributes.parseExtinfDuration(line)
        if (duration == 0f) throw IllegalArgumentException("EXTINF missing duration")
        var next = data.readUtf8Line() ?: throw IllegalStateException("Failed to parse playlist entry")
        var offset = -1
        var limit = -1
        // Skips tag lines between EXTINF and the URI, keeping offset and limit from the last
        // BYTERANGE seen, or -1 if there is none; an empty line also ends the scan.
        while (coroutineContext.isActive && next.isNotEmpty() && next.startsWith("#")) {
            if (next.startsWith("#EXT-X-BYTERANGE")) {
                val range = HlsTagAttributes.parseByteRange(next)
                offset = range.first
                limit = range.second
            }
            next = data.readUtf8Line() ?: throw IllegalStateException("Failed to parse playlist entry")
        }
        // URIs that do not start with http resolve against basePath.
        val uri = if (next.startsWith("http")) next else UriUtils.resolveUri(basePath, next)
        segments.add(Segment(sequenceIndex, uri, duration, offset, limit))
        sequenceIndex++
    }

    /**
     *  Parses the HLS playlist
     *
     */
    suspend fun parse(): List<Segment> {
        try {
            while (coroutineContext.isActive) {
                val line = data.readUtf8Line()?.trim() ?: break
                // Stops at ENDLIST, end of input or cancellation; untagged and unknown lines are
                // ignored.
                if (line.startsWith("#EXT-X-ENDLIST")) {
                    break
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    parseTargetDuration(line)
                } else if (line.startsWith("#EXTINF")) {
                    parseSegment(line)
                }
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Parse failed: ${e.message}")
        }
        return segments
    }
}
