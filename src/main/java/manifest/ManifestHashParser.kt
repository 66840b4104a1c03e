/*
 * Downloads a manifest over HTTP and hands it to an HLS or a DASH hash parser, chosen by sniffing
 * the first line. It keeps the resulting segment list and count. openConnection is a shared helper
 * that opens the URL through the SDK connection factory. It returns the status code, a buffered
 * body source, and the response URL. segments and segmentCount hold their empty defaults until
 * parseManifestForFirstVideoSegments succeeds.
 */
package manifest

import android.net.TrafficStats
import com.briridor.common.utility.SdkConfig
import dash.manifest.DashManifestHashParser
import app.hls.ManifestHashParser as HlsManifestHashParser
import media.manifest.Segment
import okio.BufferedSource
import okio.buffer
import okio.source
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

internal class ManifestHashParser {
    companion object{

        fun openConnection(url: URL, requestMethod: String? = null): ParserConnection {
            // Tags this thread's socket traffic for TrafficStats accounting before the connection
            // is opened.
            TrafficStats.setThreadStatsTag(-301989888)
            val urlConnection: HttpURLConnection = SdkConfig.HttpConnectionFactory.openConnection(url)
            requestMethod?.let {
                urlConnection.requestMethod = it
            }
            // Reading responseCode sends the request. Only 200 and 201 get a body source and
            // response URL; any other code returns them as null.
            val responseCode: Int =  urlConnection.responseCode
            var source: BufferedSource? = null
            var errorCode = 0
            var responseUrl: URL? = null
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                responseUrl = urlConnection.url
                val inputStream = urlConnection.inputStream
                source = inputStream.source().buffer()
            }
            return ParserConnection(responseCode, source, urlConnection, errorCode, responseUrl)

        }
    }

    var segments: List<Segment> = emptyList()
        private set
    var segmentCount = 0
        private set

    /**
     * Parse the top-level manifest.
     *
     * @throws IOException failed to parse/download manifest
     */
    suspend fun parseManifestForFirstVideoSegments(manifestUri: String) {

        try {
            val connection = openConnection(url = URL(manifestUri))
            // A 201 response has a source but is rejected here, so that source is closed before
            // throwing.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                connection.source?.close()
                throw IOException("Could not open url: $manifestUri")
            }
            val englishManifest = connection.source ?: throw IOException("Could not read source from manifest")
            englishManifest.use { it ->
                val firstLine = it.peek().readUtf8Line() ?: throw IOException()
                if (firstLine.startsWith("#EXTM3U")) {
                    // an HLS manifest
                    HlsManifestHashParser(it, manifestUri).apply {
                        // The labels aim these assignments at this instance, not the parser
                        // receiver.
                        this@ManifestHashParser.segments=parse()
                        this@ManifestHashParser.segmentCount=hashValue
                    }


                } else if (firstLine.contains("<?xml")) {
                    // a DASH manifest
                    val dashHash=DashManifestHashParser(it, manifestUri)
                    segments=dashHash.parse()
                    segmentCount=dashHash.segmentCount

                } else {
                    // unrecognised manifest format
                    throw IllegalArgumentException("Unrecognised manifest format")
                }
            }
        } catch (malformedUri: MalformedURLException) {
            // A malformed URI becomes an IOException, but an unknown format still throws
            // IllegalArgumentException.
            throw IOException("Malformed URI: $manifestUri")
        }
    }


}
