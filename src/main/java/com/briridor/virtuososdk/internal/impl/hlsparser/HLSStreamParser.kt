/*
 * Parses an HLS manifest from a buffered source after peeking ahead to decide whether it is a
 * master manifest or a single inline playlist. For a master manifest, every line is emitted on
 * uris. EXT-X-STREAM-INF and EXT-X-MEDIA tags become playlist stream items, which are emitted on
 * streamItems and replaced in the output lines by a marker carrying the item's uuid. An inline
 * playlist is handed to PlaylistParser, and that parser's lines are copied in. Both flows keep no
 * replay, so collectors must subscribe before parse is called or they miss emissions.
 */
package com.briridor.virtuososdk.internal.impl.hlsparser

import parsing.ParseResult
import com.briridor.common.utility.Logger
import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import hls.stream.AudioPlaylist
import hls.stream.RenditionPlaylist
import hls.stream.StreamItem
import hls.stream.StubPlaylist
import hls.stream.VariantPlaylist
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import app.hls.HlsTagAttributes
import app.hls.UriUtils
import okio.BufferedSource
import java.net.URI
import kotlin.coroutines.coroutineContext

/**
 * Every playlist this parser creates receives strictMode and depth unchanged.
 */
internal class HLSStreamParser(
    private val source: BufferedSource,
    private val streamItem: StreamItem,
    private val strictMode: Boolean,
    private val depth: Int
) {
    class ParseException(message: String) : Exception(message)
    /**
     * This is the directory of the source URL, set in init and also stored on streamItem.basePath;
     * resolveUri uses it as the base for root-relative URIs.
     */
    private val baseUrl: String

    private val streamItemSender = MutableSharedFlow<StreamItem>()
    /**
     * This flow is shared with PlaylistParser, so lines from inline parsing arrive on the same
     * uris flow.
     */
    private val uriSender = MutableSharedFlow<String>()

    private val outputLines = ArrayList<String>()
    private var errors: MutableList<String> = ArrayList()

    init {
        baseUrl = UriUtils.getBaseDirectory(streamItem.sourceUrl)
        streamItem.basePath = baseUrl
    }

    val streamItems: SharedFlow<StreamItem> get() = streamItemSender
    val uris: SharedFlow<String> get() = uriSender
    val lines: List<String> get() = outputLines
    /**
     * The variant URI is the line after the tag, read from the same source so the main loop never
     * sees it. The raw text goes to uris and the resolved form to the playlist. If the input ends
     * here, the IllegalStateException reaches parse as a failed result.
     */
    private suspend fun parseMultiStream(line: String, source: BufferedSource) {
        val attrs = HlsTagAttributes.parseStreamInfAttributes(line)
        val uri = source.readUtf8Line() ?: throw IllegalStateException("Video stream with invalid manifest uri")
        val resolved = resolveUri(uri)
        uriSender.emit(uri)
        val playlist = VariantPlaylist(resolved, attrs, strictMode, depth)
        streamItemSender.emit(playlist)
        addStreamItemMarker(playlist)

    }

    /**
     * A failed inline parse records its message and throws ParseException, which parse turns into
     * an unsuccessful result.
     */
    private suspend fun parsePlaylist(source: BufferedSource) {

        // An inline playlist builds its child items from the parent's uuid
        val playList = StubPlaylist(UriUtils.getBaseDirectory(streamItem.sourceUrl), streamItem.uuid, strictMode, depth)
        val playlistParser = PlaylistParser(source, playList, strictMode, depth, uriSender)
        val result: ParseResult = playlistParser.parse()
        if (!result.isSuccessful) {
            errors.add(result.message)
            throw ParseException("Inline playlist parse failed: ${result.message}")
        }

        streamItemSender.emit(playList)

        // Add the inline playlist's lines to the output of this parser
        for (line in playlistParser.getLines()) {
            addLine(line)
        }

    }

    /**
     * The marker takes the place of the tag and its URI line, so a consumer can map output lines
     * back to emitted items by uuid.
     */
    private fun addStreamItemMarker(item: StreamItem) {
        outputLines.add("//MANIFEST_STREAM_ITEM=${item.uuid}")
    }

    private fun appendLine(s: String) {
        outputLines.add(s)
    }

    private fun addLine(line: String) {
        appendLine(line)
    }

    private fun resolveUri(uri: String): String {
        var returnUri = uri
        if (!returnUri.startsWith("http")) {
            // its a relative URI
            val oldUri = if (returnUri[0] == '/')
                baseUrl
            else
                streamItem.sourceUrl
            val newuri = URI(oldUri)
            val sb = StringBuilder()
            if (newuri.port != 80 && newuri.port > 0) {
                sb.append(newuri.scheme)
                sb.append("://")
                sb.append(newuri.host)
                sb.append(":")
                sb.append(newuri.port)
            } else {
                sb.append(newuri.scheme)
                sb.append("://")
                sb.append(newuri.host)
            }
            sb.append(newuri.path)

            val baseUri = URI.create(sb.toString())
            returnUri = baseUri.resolve(returnUri).toString()
        } else {
            try {
                URI.create(returnUri)
            } catch (ex: IllegalArgumentException) {
                try {
                    // Braces are percent-encoded and parsing is retried once; a second failure is
                    // raised as IllegalArgumentException.
                    returnUri = returnUri.replace("\\{".toRegex(), "%7B")
                    returnUri = returnUri.replace("\\}".toRegex(), "%7D")
                    URI.create(returnUri)
                } catch (ex2: IllegalArgumentException) {
                    throw IllegalArgumentException("URI cannot be parsed")
                }
            }
        }
        return returnUri
    }

    suspend fun parse(): ParseResult {
        var error = ""
        var success = true
        try {

            // Peeking leaves the real source unread, so the detection scan does not move the later
            // reads. The first STREAM-INF or MEDIA tag selects master mode; a PLAYLIST-TYPE tag
            // first, or neither tag, selects inline.
            val pSource = source.peek()
            // Without a stream, media or playlist-type tag the source is treated as an inline playlist
            var inline = true
            var line: String?
            while ((pSource.readUtf8Line().also { line = it }) != null) {
                if (line!!.startsWith("#EXT-X-STREAM-INF") || line!!.startsWith("#EXT-X-MEDIA:")) {
                    inline = false
                    break
                } else if (line!!.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                    inline = true
                    break
                }
            }

            // If this is an inline single playlist, then this is quite simple
            if (inline) {
                parsePlaylist(source)
            } else {
                // The loop stops early if the coroutine is no longer active.
                while (coroutineContext.isActive && source.readUtf8Line().also { line = it } != null) {
                    uriSender.emit(line!!)
                    if (line!!.startsWith("#EXT-X-MEDIA")) {
                        parseMedia(line!!)
                    } else if (line!!.startsWith("#EXT-X-STREAM-INF")) {
                        parseMultiStream(line!!, source)
                    } else if (!line!!.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
                        addLine(line!!)
                    }
                }
            }
        } catch (ex: ParseException) {
            Logger.e("Parse error in parser ${ex.message}")
            error = ex.message?:"No message"
            success = false
        } catch (ex: Exception) {
            Logger.e("Issue in parser ${ex.message}")
            error = ex.message?:"No message"
            success = false
        }

        // The parser's own item is emitted last, after the children, whether parsing succeeded or
        // failed.
        streamItemSender.emit(streamItem)
        return ParseResult(success, error)
    }

    /**
     * GROUP-ID and NAME are required. Subtitles must carry a URI, and closed captions must not.
     * Audio may omit it, in which case its playlist gets an empty URI. Attribute keys are looked
     * up in lower case as returned by HlsTagAttributes.
     */
    suspend fun parseGroupID(line: String, type: ManifestType) {
        val attrs = HlsTagAttributes.parseMediaAttributes(line)

        if (!attrs.containsKey("group-id")) {
            Logger.d("GROUP-ID property is expected")
            throw ParseException("GROUP-ID property is expected")
        }
        val rdndUri = attrs["uri"]
        val resolvedUri = if (rdndUri != null) resolveUri(rdndUri) else ""
        if (resolvedUri.isEmpty()) {
            if (type == ManifestType.ManifestTypeSubtitles) {
                throw ParseException("EXT-X-MEDIA subtitles missing URI: $line")
            }
        } else if (type == ManifestType.ManifestTypeCC) {
            throw ParseException("EXT-X-MEDIA CC has a URI: $line")
        }
        val renditionName = attrs["name"] ?: throw IllegalArgumentException("MediaInf missing name")
        // The stripped name is used only in the debug log line.
        val noWhitespaces = renditionName.replace(" ", "")

        val cleanedName = noWhitespaces.replace("/", "")
        Logger.d("Parsing HLS ${if (type == ManifestType.ManifestTypeAudio) "audio" else "cc"} with name $cleanedName")
        when (type) {
            ManifestType.ManifestTypeAudio -> {
                val playlist = AudioPlaylist(resolvedUri, attrs, strictMode, depth)
                streamItemSender.emit(playlist)
                addStreamItemMarker(playlist)
            }
            ManifestType.ManifestTypeCC, ManifestType.ManifestTypeSubtitles -> {
                val playlist = RenditionPlaylist(resolvedUri, type, attrs, strictMode, depth)
                streamItemSender.emit(playlist)
                addStreamItemMarker(playlist)
            }
            else -> Logger.w("unhandled manifest type in parseGroupId")
        }
    }

    /**
     * The type is chosen by substring match, tested in the order subtitles, closed captions,
     * audio.
     */
    private suspend fun parseMedia(line: String) {
        if (line.contains("TYPE=SUBTITLES")) {
            parseGroupID(line, ManifestType.ManifestTypeSubtitles)
        } else if (line.contains("TYPE=CLOSED-CAPTIONS")) {
            parseGroupID(line, ManifestType.ManifestTypeCC)
        } else if (line.contains("TYPE=AUDIO")) {
            parseGroupID(line, ManifestType.ManifestTypeAudio)
        } else
            addLine(line) // Unexpected media tag just add to list
    }

    companion object {}
}
