/*
 * Downloads an HLS top-level manifest and every forced-refresh sub-manifest, turns them into
 * stream items and tag lines, and passes the results to an HlsPlaylistSink.
 * processHLSAssetFromManifest is the entry point: it blocks on the IO dispatcher, calls
 * requestManifest, then parses the top level with HLSStreamParser while collecting its URI and
 * stream-item flows. requestManifest may first resolve an HTML page URL, retry a 405 with POST,
 * and replace the response with the manifest named by a JSON DAI ad package. Each forced-refresh
 * item is then fetched by processSubManifest, which peeks at the body to choose media-playlist or
 * nested-manifest parsing, and nested manifests recurse through it. streamItems, daiAd and
 * currentManifestURL are mutable state filled during that run, and nothing here resets them.
 */
package com.briridor.virtuososdk.manifestparsing

import android.net.TrafficStats
import android.text.TextUtils
import com.briridor.common.utility.ErrorFactory
import com.briridor.common.utility.Logger
import com.briridor.common.utility.ManifestHashCalculator
import com.briridor.common.utility.SdkConfig
import com.briridor.virtuososdk.internal.impl.hlsparser.HLSStreamParser
import com.briridor.virtuososdk.internal.impl.hlsparser.PlaylistParser
import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import com.briridor.virtuososdk.internal.impl.manifeststream.StreamItemProcessingStatus
import com.briridor.virtuososdk.utility.CommonUtil
import download.error.ManifestError
import hls.stream.MainPlaylist
import hls.stream.StreamItem
import hls.stream.StubPlaylist
import hls.stream.VariantPlaylist
import app.hls.UriUtils
import app.manifest.HlsPlaylistSink
import app.manifest.ParserConnection
import app.manifest.StreamSelector
import app.manifest.StringParseResult
import dai.cue.CueManager
import dai.cue.DaiPackage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.BufferedSource
import okio.buffer
import okio.source
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.Scanner

/**
 * originalManifestURL never changes and is the URL reported in most results, while
 * currentManifestURL follows resolution and redirects; ioDispatcher is the context runBlocking
 * uses for the whole parse.
 */
open class HlsManifestParser(val originalManifestURL: URL,
                             private val assetUuid:  String,
                             val trackSelector: StreamSelector,
                             val observer: HlsPlaylistSink,
                             private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * Represents the top-level manifest: its uuid is how processTopLevelManifest recognises its
     * own item in the stream-item flow, and its basePath is reset when the request ended at a
     * different URL.
     */
    val playlistState = MainPlaylist(originalManifestURL.toString(), assetUuid, trackSelector.allowFallback, trackSelector.maxStreams)
    /**
     * Set only by resolveDaiAd; a non-null value is handed to observer.setManifest before the tags
     * are written.
     */
    var daiAd: DaiPackage? = null
        private set
    /**
     * Filled by the top-level stream-item collector and never cleared; processSecondaryManifest
     * reads its bitrate items and expandStreamItemLines looks up placeholder uuids in it.
     */
    val streamItems = mutableListOf<StreamItem>()
    /**
     * Replaced first by the resolved page URL and then by the connection's final URL, and used for
     * DAI re-requests and the manifest hash.
     */
    var currentManifestURL = originalManifestURL
        private set


    /**
     * Processes the given sub-manifest and populates the tags and stream items lists.
     * @throws IOException if the operation failed
     * @throws HLSParseException if the sub-manifest was invalid
     */
    private suspend fun processSubManifest(item: StreamItem) {

        // A 200 without a body source, any other status, and a sourceUrl that cannot form a URL
        // each end in a distinct exception that processHLSAssetFromManifest maps to a result.
        try {
            val connection = openConnection(URL(item.sourceUrl))
            if(connection.responseCode == HttpURLConnection.HTTP_OK) {
                // When redirects moved the request, the item's base path is taken from the final
                // URL so that relative URIs in the body resolve against where it was actually
                // served from.
                connection.connectedURL?.let { urlVal ->
                    if(item.sourceUrl != urlVal.toString()) {
                        item.basePath = UriUtils.getBaseDirectory(urlVal.toString())
                    }
                }
                val source = connection.source
                if(source != null) {

                    source.use { manifestSource ->
                        var isPlaylist = true
                        var scanning = true
                        // Scanning a peek leaves manifestSource unread, so whichever parser is
                        // chosen still starts at the first byte.
                        val peekSource = manifestSource.peek()
                        // stop at the first line that tells a master manifest from a playlist
                        while (scanning) {
                            // readUtf8Line returns null at end of input; if no deciding tag
                            // appears, isPlaylist keeps its initial true and the body is parsed as
                            // a media playlist.
                            val line = peekSource.readUtf8Line() ?: break
                            if (line.startsWith("#EXT-X-STREAM-INF") || line.startsWith("#EXT-X-MEDIA:")) {
                                isPlaylist = false
                            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                                isPlaylist = true
                            } else {
                                // continue skips the assignment below, so scanning goes on until a
                                // deciding tag or end of input.
                                continue
                            }
                            scanning = false
                        }
                        val lines = if (isPlaylist) {
                            processPlaylist(item, manifestSource)
                        } else {
                            processSecondaryManifest(item, manifestSource)
                        }
                        // Runs for both kinds of body; for a nested manifest the lines already
                        // have their stream-item placeholders expanded.
                        observer.parsePlaylistTags(item, lines)
                    }

                }else{
                    throw ManifestIOException("Manifest not available from http connection", connection.connectedURL?.toString(), 334)
                }
            }else{
                // openConnection leaves errorCode at 0 only for 200 or 201, so a 201 reaches the
                // else branch and becomes a ManifestIOException rather than an HTTP error.
                if(connection.errorCode>0) {
                    throw HLSParseException(connection.errorCode, "HTTP error", connection.responseCode, "", item.sourceUrl, 288)
                }else{
                    throw ManifestIOException("Could not open url", item.sourceUrl, 290)
                }
            }
        }catch (e: MalformedURLException){
            // The item's tags are joined into the message because they carry the URI attribute
            // that produced the bad sourceUrl.
            throw HLSParseException(7, "EXT-X-MEDIA malformed URI: ${item.tags.joinToString(",")}", 0, e.message ?: "", item.sourceUrl, 294)
        }
    }

    /**
     * Parses a media playlist into the item itself; a failed parse becomes HLSParseException code
     * 5 with the parser's message, otherwise the parser's lines are returned for the observer.
     */
    private suspend fun processPlaylist(item: StreamItem, source: BufferedSource): List<String>{

        val parser = PlaylistParser(source,item, trackSelector.allowFallback, trackSelector.maxStreams)
        val result = parser.parse()
        if (!result.isSuccessful){
            throw HLSParseException(5, result.message, 0, item.sourceUrl, item.sourceUrl, 348)
        }

        return parser.getLines()

    }

    /**
     * Follows 301/302 responses until some other status appears; each absolute target URL is
     * counted in loops, starting with the original URL at 1. Example: A redirects to B and B back
     * to A, so the visits go B=1, A=2, B=2, A=3, B=3, and the next hop to A would make it 4 (>3),
     * so B's connection is returned as it stands.
     */
    private fun followRedirects(connection: HttpURLConnection):HttpURLConnection{
        var conn = connection
        var responseCode: Int
        val loops = HashMap<String,Int>()
        loops[conn.url.toString()] = 1
        do {
            try {
                val locStr = conn.getHeaderField("Location")
                if (locStr == null) {
                    // no redirect, bail
                    return conn
                }else {
                    // Location is resolved as sent against the current URL, so a
                    // relative Location works.
                    val loc = URL(conn.url, locStr)
                    // put a limit on the number of 301/302 followed so as to not loop forever
                    val hits = (loops[loc.toExternalForm()]?: 0)+1
                    if (hits > 3){
                        Logger.warn("Stuck in redirect loop on manifest")
                        return conn
                    }else {
                        loops[loc.toExternalForm()] = hits
                        val next = SdkConfig.HttpConnectionFactory.openConnection(loc)
                        // The old connection is disconnected only after the next one is open, so a
                        // failed open leaves conn usable for the catch below.
                        conn.disconnect()
                        conn = next
                        // Reading responseCode sends the new request; a 200, 303, 307 or error
                        // ends the loop with that connection.
                        responseCode = conn.responseCode
                    }
                }
            }catch (e: Exception){
                //catch an unexpected problem and keep the current connection
                Logger.warn("Follow redirect failed with unexpected issue: ${e.message}")
                // The returned connection can still be a redirect response, which openConnection
                // then treats as an error because its status is not 200 or 201.
                return conn
            }

        }while (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
        return conn

    }


    /**
     * Handles Uplynk HTML processing if needed
     */
    @Throws(IOException::class)
    private fun resolveUplynkUrl(url: URL): URL{
        // Only a host containing the checked domain with "html" in its path is fetched; every
        // other URL is returned unchanged without any network call.
        val path = url.host
        if (path.contains("uplynk.com")) {
            val file = url.file
            if (file.contains("html")) {
                try {

                    val connection = openConnection(url)

                    val source = connection.source

                    // openConnection gives no source when the page did not answer 200 or 201 even
                    // after redirects.
                    if (source == null) {
                        throw HLSParseException(16, "Uplynk configuration issue", ManifestError.AssetErrorCode.UPLYNK_DOWNLOAD_ERROR.value, "Failed to connect to uplynk URL: ${connection.responseCode}", url.toString(), 557)
                    }

                    source.use {
                        //load url from javascript snippet
                        val sb = StringBuffer()
                        // Lines are joined with no separator, so a marker split across lines would
                        // not be matched by the scanner below.
                        var line = source.readUtf8Line()
                        while (line != null) {
                            sb.append(line)
                            line = source.readUtf8Line()
                        }
                        // The scanner first uses the assignment text as its delimiter, then a
                        // single quote, and the token read under the second delimiter is taken as
                        // the manifest URL.
                        val strBody = sb.toString()
                        val scanner = Scanner(strBody)
                        scanner.useDelimiter("var main_url = '")
                        scanner.next()
                        scanner.useDelimiter("'")
                        return URL(scanner.next())
                    }

                } catch (e: MalformedURLException) {
                    // A bad URL and a missing token both map to UPLYNK_MANIFEST_INVALID with the
                    // same message.
                    throw HLSParseException(16, "Uplynk configuration issue", ManifestError.AssetErrorCode.UPLYNK_MANIFEST_INVALID.value, "Failed to parse URL from uplynk", url.toString(), 566)
                } catch (e: NoSuchElementException) {
                    throw HLSParseException(16, "Uplynk configuration issue", ManifestError.AssetErrorCode.UPLYNK_MANIFEST_INVALID.value, "Failed to parse URL from uplynk", url.toString(), 566)
                }
            }
        }
        return url
    }

    /**
     * Replaces each placeholder line with the tags of the stream item whose uuid follows the
     * 23-character marker and copies all other lines as they are. Example:
     * "//MANIFEST_STREAM_ITEM=abc" yields uuid "abc" and expands to that item's tags; if no item
     * has that uuid the line is dropped.
     */
    private fun expandStreamItemLines(lines: List<String>, items: List<StreamItem>): List<String>{
        val tagList = mutableListOf<String>()
        lines.forEach {
            if (it.startsWith("//MANIFEST_STREAM_ITEM=")){
                val uuid = it.substring(23)
                val i = items.firstOrNull { i -> i.uuid == uuid}
                i?.let {
                    tagList.addAll(i.tags)
                }

            }else{
                tagList.add(it)
            }
        }
        return tagList
    }

    /**
     * Handle the response to the request of the manifest, including redirects, 405, uplynk urls or DAI packages
     * @throws HLSParseException if one occurred during a http connection error.
     * @throws IOException
     */
    @Throws(IOException::class)
    fun requestManifest(): ParserConnection{
        // Must run before any other request, because later steps and error messages use
        // currentManifestURL.
        currentManifestURL = resolveUplynkUrl(originalManifestURL)

        var connection = openConnection(currentManifestURL)
        if(connection.responseCode != HttpURLConnection.HTTP_OK) {

            // errorCode above 0 marks an HTTP failure from openConnection; a GET answered 201 has
            // errorCode 0 and ends at the ManifestIOException below.
            if(connection.errorCode > 0){
                //attempt 405 to load asset
                if(connection.responseCode == HttpURLConnection.HTTP_BAD_METHOD){
                    val postConnection = openConnection(currentManifestURL,"POST")
                    if(postConnection.responseCode != HttpURLConnection.HTTP_CREATED){
                        if(postConnection.errorCode > 0) {
                            throw HLSParseException(postConnection.errorCode, "HTTP error", postConnection.responseCode, "", currentManifestURL.toString(), 466)
                        }else{
                            throw ManifestIOException("Cannot parse url, request failed with code ${postConnection.responseCode}", currentManifestURL.toString(), 473)
                        }
                    }
                    connection = resolveDaiAd(postConnection)
                }else {
                    throw HLSParseException(connection.errorCode, "HTTP error", connection.responseCode, "", currentManifestURL.toString(), 479)
                }
            }else {
                throw ManifestIOException("Cannot parse url, request failed with code ${connection.responseCode}", currentManifestURL.toString(), 489)
            }

        }

        // connectedURL is null only when the first response was a non-redirect error, which has
        // already thrown above.
        connection.connectedURL?.let { conUrl ->
            if(currentManifestURL.toString() != conUrl.toString()) {
                currentManifestURL = conUrl
                playlistState.basePath = UriUtils.getBaseDirectory(conUrl.toString())
            }
        }

        return connection

    }

    /**
     * Returns the status, a buffered body source only for 200 or 201, the final connection, an
     * error code and the final URL. errorCode stays 0 on success; otherwise it is
     * checkAuthenticationFailure's value, with -1 mapped to 3.
     */
    fun openConnection(url: URL, method: String? = null): ParserConnection {


            // tag the network traffic of the HLS parser
            TrafficStats.setThreadStatsTag(-301989888)
            var connection = SdkConfig.HttpConnectionFactory.openConnection(url)
            method?.let {
                // The method has to be set before responseCode is read, since reading the status
                // sends the request.
                connection.requestMethod = it
            }
            var responseCode = connection.responseCode
            var error_code = 0
            var connUrl: URL? = null
            var source: BufferedSource? = null

            if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                // Only 301 and 302 are followed; other 3xx statuses fall to the error branch with
                // no source.
                if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
                    connection = followRedirects(connection)
                    // The status reported is that of the last connection in the redirect chain,
                    // not the first.
                    responseCode = connection.responseCode
                    connUrl = connection.url
                    if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_CREATED) {
                        val s = connection.inputStream.source().buffer()
                        source = s
                    } else {
                        //report error
                        error_code = CommonUtil.checkAuthenticationFailure(connection)
                        if (error_code == -1)
                            error_code = 3
                    }
                }else {
                    //report error
                    error_code = CommonUtil.checkAuthenticationFailure(connection)
                    if (error_code == -1)
                        error_code = 3
                }

            }else{
                // connUrl stays null on a non-redirect error, which callers reach through
                // connectedURL's safe call.
                connUrl = connection.url
                val s = connection.inputStream.source().buffer()
                source = s
            }
        return ParserConnection(responseCode,source,connection,error_code,connUrl)

    }

    /**
     * If the source parses as JSON, we know this is a DAI Ad package and need to resolve it.
     * If the manifest was not a JSON doc, the original request connection is returned.
     * If reading fails, the original connection is closed and the manifest is requested again.
     * @throws HLSParseException if the json data parsed, but an Ad Package could not be found or it was invalid.
     */
    private fun resolveDaiAd(connection: ParserConnection): ParserConnection{
        try {
            val source = connection.source
            val buffer = source?.peek()
            if(source != null && buffer != null) {

                // Only the first byte must be "{", with no leading whitespace allowed; a body
                // shorter than four bytes makes readUtf8 throw EOFException, which the IOException
                // handler turns into a fresh GET.
                val isJson = buffer.readUtf8(4).startsWith("{")
                if (!isJson) {
                    return connection
                }

                // use closes the POST body whether the ad resolves or an exception is thrown.
                return source.use {

                    val dai = CueManager()
                    daiAd = dai.parseManifest(it, currentManifestURL.toString())

                    daiAd?.let { ad ->

                        val sourceId = ad.sourceId
                        if (!TextUtils.isEmpty(sourceId)) {
                            // The ad package's sourceId is the URL of the manifest to parse, and
                            // its connection replaces the POST connection for the rest of the run.
                            val daiConnection = openConnection(URL(sourceId))
                            if (daiConnection.responseCode != HttpURLConnection.HTTP_OK) {
                                if (daiConnection.errorCode > 0) {
                                    throw HLSParseException(3, "HTTP error", daiConnection.responseCode, "", daiConnection.connectedURL.toString(), 504)
                                } else {
                                    throw ManifestIOException("Could not open url, request failed with code ${daiConnection.responseCode}", daiConnection.connectedURL.toString(), 476)
                                }
                            }
                            return daiConnection

                        }else{
                            throw HLSParseException(5, "DAI Ad definitions do not have a valid master manifest url", 0, "", currentManifestURL.toString(), 532)
                        }
                    }?: throw(HLSParseException(5, "Invalid DAI Ad document", 0, "", currentManifestURL.toString(), 554))
                }
            }else{
                throw ManifestIOException("Source missing from connection for peek", connection.connectedURL.toString(), 518)
            }
        }catch(e: IOException){
            try {
                connection.source?.close()
                connection.httpConnection?.disconnect()
            } catch (ignored: IOException) {
                // a failed close does not stop the retry below
            }
            if (daiAd != null) throw e
        }
        return openConnection(currentManifestURL)
    }

    /**
     * Hook invoked after the manifest has been parsed, before the tags are written.
     */
    open fun onManifestParsed(){
    }

    /**
     * Blocks the caller until parsing ends and reports the outcome as a StringParseResult;
     * ManifestIOException, IOException and HLSParseException become error results, and other
     * exception types leave runBlocking uncaught.
     */
    fun processHLSAssetFromManifest(): StringParseResult {

        var result: StringParseResult? = null
        runBlocking(ioDispatcher) {
            try { // This is the main parsing loop

                TrafficStats.setThreadStatsTag(-301989888)

                val connection = requestManifest()
                val lines = processTopLevelManifest(connection)

                // The hash job is a child of runBlocking, so it is awaited before the method
                // returns, even after an early return@runBlocking.
                launch {
                    val hashCalculator = ManifestHashCalculator()
                    val baseUrl = hashCalculator.calculateHashForManifestUrl(currentManifestURL.toString())
                    observer.setBaseUrl(baseUrl)
                }

                // An empty list or a media playlist without segments both give manifest error 6,
                // each with its own position value.
                if(streamItems.isEmpty()){
                    result = StringParseResult(ErrorFactory.fromManifestError(6, trackSelector.allowFallback, originalManifestURL.toString(), 0, null, "HlsManifestParser", 73), originalManifestURL.toString())
                    return@runBlocking
                }else {
                    val mainStream = streamItems[0]
                    // A stub with segments sends its tags with no extra lines and skips both
                    // writeStreams and the sub-manifest walk.
                    if(mainStream is StubPlaylist){
                        if(mainStream.segments.size > 0) {
                            observer.parsePlaylistTags(mainStream, listOf())
                        }else{
                            result = StringParseResult(ErrorFactory.fromManifestError(6, trackSelector.allowFallback, mainStream.sourceUrl, 0, null, "HlsManifestParser", 92), mainStream.sourceUrl)
                            return@runBlocking
                        }
                    }else {
                        // writeStreams gets every item, while setPlaylists gets only those that
                        // are not bitrate type.
                        trackSelector.writeStreams(streamItems)
                        observer.setPlaylists(streamItems.filter { it.manifestType != ManifestType.ManifestTypeBitrate })
                        var foundSubManifst = false
                        // Items that already have a master or have an empty sourceUrl count as
                        // forced-refresh but are not fetched; a fetched item left with zero
                        // segments aborts the whole parse with error 6.
                        for (streamItem in streamItems) {

                            // check if we need to process the manifest
                            if (streamItem.forceRefresh) {
                                foundSubManifst = true
                                if ((streamItem is VariantPlaylist && streamItem.hasMaster())
                                    || streamItem.sourceUrl.isEmpty()) {
                                    continue
                                }
                                //If this is a forced refresh item, need to resolve sub-manifests
                                processSubManifest(streamItem)
                                if (streamItem.segments.size == 0) {
                                    result = StringParseResult(ErrorFactory.fromManifestError(6, trackSelector.allowFallback, streamItem.sourceUrl, 0, null, "HlsManifestParser", 136), streamItem.sourceUrl)
                                    return@runBlocking
                                }
                            }
                        }
                        // A manifest with no forced-refresh item at all is treated as invalid and
                        // reported as error 6.
                        if(!foundSubManifst) {
                            result = StringParseResult(ErrorFactory.fromManifestError(6, trackSelector.allowFallback, originalManifestURL.toString(), 0, null, "HlsManifestParser", 153), originalManifestURL.toString())
                            return@runBlocking
                        }
                    }
                }

                //replace stream item tags
                val tagList = expandStreamItemLines(lines, streamItems)

                daiAd?.let{
                    observer.setManifest(it)
                }

                onManifestParsed()

                observer.writeTags(tagList)

                result = StringParseResult(null,originalManifestURL.toString())
                result?.setMessageAndCode("Success",0)

            } catch (e: ManifestIOException) {
                // ManifestIOException carries its own path, detail and status code into the error,
                // whereas a plain IOException is reported against the original URL.
                result = StringParseResult(ErrorFactory.fromIOExceptionDetailed(e, trackSelector.allowFallback, e.path, e.detail ?: "HlsManifestParser", e.statusCode),e.message)
            } catch (e: IOException) {
                Logger.error("IOException in manifest parsing: ${e.message}")
                result = StringParseResult(ErrorFactory.fromIOExceptionDetailed(e, trackSelector.allowFallback,originalManifestURL.toString(), null, null),originalManifestURL.toString())
            } catch (e: HLSParseException) {
                Logger.error("Parse exception in manifest parsing: ${e.message}")
                // sourceLine falls back to this class name when the exception has none.
                val de = ErrorFactory.fromManifestError(e.errorCode, trackSelector.allowFallback, e.context, e.lineNumber, e.subErrorMessage, e.sourceLine ?: "HlsManifestParser", e.position)
                result = StringParseResult(de, e.errorCode,de.eventError.errorMessage, e.context)
            }
        }
        // Error 8 covers a run that finished without any branch assigning result.
        return result
                ?: StringParseResult( ErrorFactory.fromManifestError(8, trackSelector.allowFallback, originalManifestURL.toString(), null, "Completed with invalid state", "HlsManifestParser", 215),originalManifestURL.toString())


    }

    /**
     * Runs the parser in an async child while two launched children collect its URI and
     * stream-item flows; coroutineScope keeps all three inside this call, so the shared lists are
     * complete before they are read.
     */
    private suspend fun processTopLevelManifest(connection: ParserConnection):List<String> = coroutineScope{
        val source = connection.source
        if(source == null){
            throw(IOException("Manifest not available from http connection: ${connection.connectedURL}"))
        }else{
            source.use {
                val streamParser = HLSStreamParser(source, playlistState, trackSelector.allowFallback, trackSelector.maxStreams)
                val lines = mutableListOf<String>()
                val urisJob = launch {
                    // Begin a new separate coroutine to collect tags.
                    streamParser.uris.collect {
                        lines.add(it)
                    }
                }
                val streamItemsJob = launch {
                    // Collect the stream items.
                    streamParser.streamItems.collect {
                        // Cancelling urisJob here means URI lines emitted after the top-level item
                        // are not collected into lines, which is all setCodecs receives.
                        if (it.uuid == playlistState.uuid && it !is StubPlaylist) {
                            // Stop processing stream items once this manifest's own item is emitted.
                            cancel()
                            urisJob.cancelAndJoin()
                        } else {
                            streamItems.add(it)
                        }
                    }
                }
                val parseJob = async { streamParser.parse() }
                val parseResult = parseJob.await()
                // parse() and both collectors must finish before streamItems and lines are read.
                streamItemsJob.join()
                urisJob.join()
                // The status is set and codecs are reported only after a successful parse, so a
                // failure leaves playlistState unmarked.
                if (!parseResult.isSuccessful) {
                    throw HLSParseException(5, parseResult.message, 0, "", playlistState.sourceUrl, 269)
                }
                playlistState.status = StreamItemProcessingStatus.ParseComplete
                observer.setCodecs(lines)
                // Returns the parser's lines rather than the collected URIs; placeholder lines
                // among them are expanded by the caller.
                streamParser.lines
            }?: throw(IOException("Manifest not available from http connection: ${connection.connectedURL}"))
        }
    }

    /**
     * Parses a nested manifest with the item as parser state, gathers its child items, writes them
     * as streams, fetches its forced-refresh children, and returns its lines with placeholders
     * expanded from those children.
     */
    private suspend fun processSecondaryManifest(item: StreamItem, source: BufferedSource):List<String> = coroutineScope {
        val sourceStrings = mutableListOf<StreamItem>()
        val streamParser = HLSStreamParser(source, item, trackSelector.allowFallback, trackSelector.maxStreams)
        val streamItemsJob = launch {
            // Collect the stream items.
            streamParser.streamItems.collect {
                // Stop processing stream items once this manifest's own item is emitted.
                if (it.uuid == item.uuid && item !is StubPlaylist) cancel() else sourceStrings.add(it)
            }
        }
        val parseJob = async { streamParser.parse() }
        val parseResult = parseJob.await()
        streamItemsJob.join()
        if (!parseResult.isSuccessful) {
            throw HLSParseException(5, parseResult.message, 0, item.sourceUrl, item.sourceUrl, 392)
        }

        item.status = StreamItemProcessingStatus.ParseComplete
        // This is a sub-manifest, so process data based on type
        val list = mutableListOf<StreamItem>()
        list.addAll(sourceStrings)
        // When the nested manifest lists only non-bitrate items, copies of the top-level
        // forced-refresh bitrate items are added, so writeStreams still receives bitrate streams.
        // Example: two child items of other types plus one top-level forced-refresh bitrate item
        // give writeStreams three entries.
        if (sourceStrings.none { it.manifestType == ManifestType.ManifestTypeBitrate }) {
            val bitrateItems = streamItems.filter { it.manifestType == ManifestType.ManifestTypeBitrate && it.forceRefresh }
            list.addAll(bitrateItems.map{
                it.copy()
            })
        }
        trackSelector.writeStreams(list)

        // Each forced-refresh child goes back through processSubManifest, which can re-enter this
        // method for a deeper nested manifest.
        val refresh = sourceStrings.filter { it.forceRefresh }
        for(fr in refresh)
            processSubManifest(fr)

        // Only this manifest's own children are searched, so placeholders for items outside
        // sourceStrings are dropped.
        expandStreamItemLines(streamParser.lines, sourceStrings)
    }

}
