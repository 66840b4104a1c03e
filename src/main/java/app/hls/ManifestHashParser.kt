/*
 * Works out the segment list and a duration-based hash value for an HLS manifest read from a
 * buffered source. parse peeks ahead to tell a media playlist from a master playlist. A media
 * playlist goes straight to ManifestHashPlaylistParser. A master playlist follows only its first
 * variant, fetched over a connection, and starts a fresh parser if that variant is itself a
 * master. hashValue is set as a side effect of parsing, so it is only meaningful after parse
 * returns.
 */
package app.hls

import com.briridor.common.utility.Logger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import manifest.ManifestHashParser as ManifestConnector
import media.manifest.Segment
import okio.BufferedSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.coroutines.coroutineContext

/**
 *  A class to generate hashes from HLS video stream selections.
 */
internal class ManifestHashParser(private val data: BufferedSource, private val sourceUrl: String) {

    /**
     * Target duration of the parsed playlist, or the duration of its first segment
     * when no target duration was found.
     */
    var hashValue: Int = 0
        private set

    /**
     * Directory of sourceUrl, used as the base for this source's segments and as the parent for
     * URIs that start with '/'.
     */
    private val baseUrl = UriUtils.getBaseDirectory(sourceUrl)

    /**
     * Absolute http(s) URIs are only checked for parsing, with curly braces percent-encoded if
     * needed; relative URIs are resolved against sourceUrl, or against baseUrl when they start
     * with '/'.
     */
    fun resolveUri(uri: String): String {
        return if (!uri.startsWith("http")) {
            val parentUri = if (uri[0] != '/') sourceUrl else baseUrl
            URI(parentUri).let {
                URI.create(
                        if (it.port != 80 && it.port > 0) {
                            "${it.scheme}://${it.host}:${it.port}${it.path}"
                        } else {
                            "${it.scheme}://${it.host}${it.path}"
                        }

                ).resolve(uri).toString()
            }
        } else {
            try {
                URI.create(uri)
                uri
            } catch (ex: IllegalArgumentException) {
                // Retry with curly braces percent-encoded.
                try {
                    val modUri = uri.replace(Regex("\\{"),"%7B").replace(Regex("\\}"),"%7D")
                    URI.create(modUri)
                    modUri
                } catch (ex: IllegalArgumentException) {
                    throw IllegalArgumentException("URI cannot be parsed")
                }
            }
        }
    }

    /**
     *  Parses an HLS manifest.
     *
     *  @return The segments of the selected playlist
     */
    internal suspend fun parse(): List<Segment> {
        try {
            var isVodPlaylist = true
            var keepSearching = true
            // Peeks so nothing is consumed: a STREAM-INF or MEDIA tag marks a master and a
            // PLAYLIST-TYPE tag marks a media playlist, with the first match deciding; if neither
            // appears, the source counts as a media playlist.
            data.peek().let {
                while (keepSearching) {
                    val line = it.readUtf8Line() ?: break
                    when {
                        line.startsWith("#EXT-X-STREAM-INF") || line.startsWith("#EXT-X-MEDIA:") -> {
                            isVodPlaylist = false
                            keepSearching = false
                        }
                        line.startsWith("#EXT-X-PLAYLIST-TYPE") -> {
                            isVodPlaylist = true
                            keepSearching = false
                        }
                    }
                }
            }

            val playlist = if (isVodPlaylist) {
                parsePlaylist(data, baseUrl)
            } else {
                // Consumes lines up to the first variant and follows only that one; a master
                // without any STREAM-INF line yields an empty list.
                var multiStreamSegmentsList = emptyList<Segment>()
                var keepSearching = true
                while (coroutineContext.isActive && keepSearching) {
                    val line = data.readUtf8Line() ?: break
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        multiStreamSegmentsList = parseMultiStream(line, data)
                        keepSearching = false
                    }
                }
                multiStreamSegmentsList
            }
            // Falls back to the first segment's whole seconds, so 5.97 becomes 5; this also covers
            // a nested master, because its inner parser keeps its own hashValue.
            if(hashValue==0 && playlist.isNotEmpty()){
                hashValue = playlist[0].duration.toInt()
            }
            return playlist
        } catch (e: Exception) {
            Logger.log("Issue in manifest hash parser ${e.message}")
            throw IllegalArgumentException("Issue in manifest parser ${e.message}")
        }
    }

    /**
     *  Parses an HLS multi stream manifest
     */
    private suspend fun parseMultiStream(line: String, source: BufferedSource): List<Segment> {
        Logger.log("Calculating hash using manifest line: $line")
        // The line right after the STREAM-INF tag must hold the variant's URI; reaching end of
        // input here is an error.
        val nextLine =
                source.readUtf8Line() ?: throw IllegalStateException("Video stream with invalid manifest uri")
        val uri = resolveUri(nextLine)
        val url = URL(uri)
        val connection = ManifestConnector.openConnection(url)
        if(connection.responseCode != HttpURLConnection.HTTP_OK){
            throw IOException("Could not open url: $uri")
        }

        var subManifestBaseUrl= UriUtils.getBaseDirectory(uri)
        // If the connection reports a connectedUrl that differs from the request, relative segment
        // URIs resolve against that URL's directory instead.
        connection.connectedUrl?.toString()?.let { connectedUrlLoc ->
            if(uri != connectedUrlLoc){
                subManifestBaseUrl = UriUtils.getBaseDirectory(connectedUrlLoc)
            }
        }

        // use closes the sub-manifest once parsing ends or fails; a null source raises
        // IOException.
        return connection.source?.use {subManifest ->
            var isVodPlaylist = true
            var keepSearching = true
            subManifest.peek().let { ahead ->
                while (keepSearching) {
                    val subLine = ahead.readUtf8Line() ?: break
                    when {
                        subLine.startsWith("#EXT-X-STREAM-INF") || subLine.startsWith("#EXT-X-MEDIA:") -> {
                            isVodPlaylist = false
                            keepSearching = false
                        }
                        subLine.startsWith("#EXT-X-PLAYLIST-TYPE") -> {
                            isVodPlaylist = true
                            keepSearching = false
                        }
                    }
                }
            }
            if (isVodPlaylist) {
                parsePlaylist(subManifest, subManifestBaseUrl)
            } else {
                // A nested master gets a fresh parser whose source URL is the connected URL, or
                // the requested one if there is none.
                processSecondaryManifest(subManifest, connection.connectedUrl?.toString() ?: uri)
            }
        } ?: throw IOException("Failed to get source from submanifest")
    }

    /**
     * Copies the target duration into hashValue, overwriting any earlier value, including with 0
     * when the playlist has no target duration tag.
     */
    private suspend fun parsePlaylist(source: BufferedSource, basePath: String): List<Segment> {
        val segments = ManifestHashPlaylistParser(source, basePath)
        return segments.parse().also {
            hashValue = segments.targetDuration
        }
    }

    private suspend fun processSecondaryManifest(
        source: BufferedSource,
        baseUrl: String
    ): List<Segment> =
            coroutineScope {
                val parser = ManifestHashParser(source, baseUrl)
                // Awaited at once inside coroutineScope, so the nested parse finishes before this
                // returns, and its failure propagates here.
                async { parser.parse() }.await()
            }

}
