/*
 * Sends one HMAC-signed JSON POST to a backplane endpoint and turns the outcome into a
 * ServerResponse. Subclasses supply the endpoint and may override the payload.
 * executeServerRequest calls postSignedRequest, which builds the URL, may wait for the clock
 * monitor, signs with the stored private key and runs a blocking OkHttp call on a client built for
 * that one request. postSignedRequest sets the status flags and timing fields as side effects, and
 * executeServerRequest reads them back, so one instance holds the state of one attempt.
 */
package backplane2

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import android.util.Base64
import app.download3.DownloadManager
import backplane.BackplaneActions
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.comms.internal.RequestPayload
import com.briridor.common.utility.Logger
import com.briridor.common.utility.SdkConfig
import com.squareup.moshi.Moshi
import download.service.Monitor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

internal abstract class BackplaneRequest {

    /**
     * Checked only once, just before the request is built, so setting it later does not stop a
     * call already in flight.
     */
    var cancelled = false
    /**
     * Set when the clock monitor is still not running after the polling wait.
     */
    var untrustedClock = false
    /**
     * Set when there is no server URL or no private key to sign with.
     */
    var notStartedUp = false
    /**
     * The tick fields come from elapsedRealtime, so the measured duration ignores wall-clock
     * changes; requestTime and receiveTime are wall-clock values.
     */
    var startTicks : Long = 0
    var endTicks : Long = 0
    var requestTime : Long = 0
    var receiveTime : Long = 0
    /**
     * Becomes true only when a response with status 200 arrives.
     */
    var requestOk = false

    /**
     * When false, the clock monitor check and its wait are skipped entirely.
     */
    var useTrustedClock : Boolean = true

    abstract fun getEndpoint() : String

    /**
     * By default the body is an empty RequestPayload; subclasses override this to send data.
     */
    open fun serializePayload() : String {
        return helper.payloadAdapter.toJson(RequestPayload())
    }

    /**
     * Returns null after a pre-flight failure, with the matching flag set. Otherwise it returns
     * the real response, a synthesized 401 response, or a synthesized 598 response if an exception
     * occurs after the request is built. An exception before that point (for example, an
     * unparsable URL in parseHost) also yields null, with no flag set.
     */
    fun postSignedRequest(context: Context): okhttp3.Response? {
        val url = buildUrl(context)
        val logger = Logger
        var response : Response? = null
        var request : Request? = null

        if (url == null) {
            logger.w("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.")
            notStartedUp = true
            return null
        }

        if (useTrustedClock) {
            val monitor = Monitor.getInstance(context)
            if (!monitor.isRunning) {
                logger.w("Attempted to post Backplane request, but trusted clock null or untrusted.")
                monitor.previous
                if (!SdkConfig.ConnectivityChecker.isNetworkAvailable(context)) {
                    logger.w("Attempted to post backplane request, but no network.")
                    return null
                }

                // Polls up to 100 times at 50 ms each, so it waits at most about 5 seconds for the
                // monitor to start.
                var count = 0
                while (!monitor.isRunning && count < 100) {
                    Thread.sleep(50)
                    count++
                }

                if (!monitor.isRunning) {
                    untrustedClock = true
                    return null
                }
            }
        }

        logger.d(">>>>>>> ==================================")
        logger.d("url: {$url}")
        logger.d(">>>>>>> ==================================")
        if (cancelled) {
            return null
        }

        try {
            // always recompute request body
            val body: String? = serializePayload()
            val dataStore = DownloadManager.forContext(context).getDataStore()
            val privateKey = dataStore.getPrivateKey()
            val host = helper.parseHost(url)
            // A missing key and an empty key are treated the same way: the SDK is considered not
            // started up.
            if (privateKey == null || privateKey.isEmpty()) {
                logger.e("cannot sign request: no private key supplied: Must call startup(): url $url")
                notStartedUp = true
                return null
            }

            val sdkConfig = SdkConfig

            // Compute and append the signature
            val signature = sdkConfig.hmacSha256Parts(privateKey, listOf("POST\n", host, "\n", url, "\n", body ?: "", "\n", Base64.encodeToString(privateKey.toByteArray(), Base64.NO_WRAP)))
            val signedUrl = "$url?sig=$signature"

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
            builder.readTimeout(30000L, TimeUnit.MILLISECONDS)

            // A custom TLS setup is applied only when both the socket factory and the trust
            // manager are present.
            sdkConfig.sslSocketFactory?.let {
                sslSocketFactory ->
                sdkConfig.trustManager?.let {
                    trustManager ->
                    builder.sslSocketFactory(sslSocketFactory, trustManager)
                }
            }

            sdkConfig.applyProxy(builder)
            sdkConfig.identityBuilder(builder)
            val client = builder.build()

            logger.d(">>>>>>> ==================================");

            val userAgent = "VirtuosoBackplane client/foo/bar";
            val headerBuilder = Headers.Builder();
            headerBuilder.add("User-Agent", userAgent);

            if (host != null) {
                headerBuilder.add("Host", host);
            }
            headerBuilder.add("Content-Type", "application/json");
            val headers = headerBuilder.build();

            val requestBuilder = Request.Builder();
            requestBuilder.headers(headers);
            requestBuilder.url(signedUrl)
            if (body != null) {
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), body))
                logger.d("sending [$signedUrl]:$body")
            }
            request = requestBuilder.build();

            logger.d(">>>>>>> ==================================");
            logger.d(request.headers().toString());
            logger.d(">>>>>>> ==================================");

            // Example: requestTime 1,000,000 and a call lasting 250 elapsed ms give receiveTime
            // 1,000,250.
            requestTime = System.currentTimeMillis()
            startTicks = SystemClock.elapsedRealtime()

            response = client.newCall(request).execute();
            endTicks = SystemClock.elapsedRealtime()
            receiveTime = requestTime + (endTicks - startTicks)
            // peekBody reads a copy for logging, so the body can still be read later. A 401 has
            // its body closed and is replaced by a synthetic response whose JSON carries error
            // code -3.
            if (response != null && response.code() != 200) {
                logger.e("FAILURE: " + response.code() + " : " + response.peekBody(Long.MAX_VALUE).string());
                if (response.code() == 401) {
                    response.body()?.close()
                    response = Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .code(response.code())
                            .message("Unauthorized")
                            .body(ResponseBody.create(MediaType.parse("application/json"), ServerErrorResponse.toJson(ServerErrorResponse.create(-3, "{failure for ${getEndpoint()}  [ unauthorised. Correct Keys for signing?]", response.code()))))
                            .build();
                }
            }
            else if (response != null){
                requestOk = true
            }

        } catch (error: Exception) {
            // The exception class, message and stack frames go into the body of a synthetic 598
            // response. If the request was never built, response stays null.
            val b : StringBuilder = StringBuilder()
            b.append(error.javaClass.name + "\r\n" + error.message + "\r\n")
            for (element in error.stackTrace) {
                b.append(element.className + "." + element.methodName + " (" + element.fileName + ":" + element.lineNumber + ")\r\n");
            }
            request?.let {
                request ->
                response = Response.Builder()
                        .protocol(Protocol.HTTP_1_1)
                        .request(request)
                        .code(598)
                        .message("Internal SDK Error")
                        .body(ResponseBody.create(MediaType.parse("application/json"), ServerErrorResponse.toJson(ServerErrorResponse.create(-10000, "{internal failure for ${getEndpoint()}  details [ $b ]", 598))))
                        .build()
            }
            logger.e("$error")
        }

        return response
    }

    /**
     * Maps each outcome to a ServerError code: -10001 for an untrusted clock, -10000 for other
     * null responses, -3 for 401, and -10000 for other non-200 codes. A 200 body is parsed as a
     * ServerErrorResponse and stamped with the HTTP status.
     */
    fun executeServerRequest(context: Context): ServerResponse? {
        // Tags network traffic from this thread with a fixed value in Android's per-tag traffic
        // statistics.
        TrafficStats.setThreadStatsTag(-301989884)
        val response = postSignedRequest(context)
        var responseString: String? = null
        var serverErrorResponse: ServerErrorResponse? = null

        if (response == null) {
            // untrustedClock is checked first, so it takes precedence over the cancelled and
            // notStartedUp reasons.
            if (untrustedClock)
            {
                serverErrorResponse = ServerErrorResponse.create(-10001, "untrusted clock prevented  ${getEndpoint()}", 598)
                Logger.d("request for ${getEndpoint()} skipped for untrusted clock")
            } else {
                serverErrorResponse = ServerErrorResponse.create(-10000, "null response for  ${getEndpoint()}", 598)
                if (cancelled) {
                    Logger.d("request for ${getEndpoint()} cancelled")
                }
                else if (notStartedUp)
                {
                    Logger.d("request for ${getEndpoint()} skipped as not yet registered")
                }
                else{
                    Logger.d("FAILURE null response from ${getEndpoint()}")
                }

            }
        }
        else if (response.code() != 200) {
            when (response.code()) {
                401 -> {
                    val error = ServerErrorResponse.create(-3, "unauthorized", response.code())
                    serverErrorResponse = error
                }
                else -> {
                    val error = ServerErrorResponse.create(-10000, "\"unknown api failure for ${getEndpoint()}\"", response.code())
                    serverErrorResponse = error
                    response.body()?.let { body ->
                        val body = body.string()
                        Logger.error("FAILURE $body");
                    }
                }
            }
        } else {
            // string() consumes the body, so it can be read only once; the text is kept in
            // responseString for the result.
            responseString = response.body()?.string()!!
            Logger.d("responseString for ${getEndpoint()}: $responseString")
            serverErrorResponse = ServerErrorResponse.fromJson(responseString)
            serverErrorResponse?.responseData?.statusCode = response.code()

            // response code -5 starts a backplane sync in the background
            serverErrorResponse?.responseData?.let {
                // A -5 response code starts a background sync, except on register and sync
                // requests, so those two never trigger a sync from their own responses.
                if ( it.responseCode == -5 && this !is RegisterRequest && this !is SyncRequest){
                    CoroutineScope(Dispatchers.Default).launch {
                        BackplaneActions.syncBackplane(context)
                    }
                }
            }
        }

        // Closes the body on every path that returned a response, releasing the underlying
        // connection.
        response?.body()?.close()

        return ServerResponse(response, responseString, untrustedClock, cancelled, notStartedUp, requestOk, serverErrorResponse, requestTime, receiveTime, endTicks)
    }

    /**
     * Joins the base URL and the endpoint with exactly one slash. Example: base "srv/api" becomes
     * "srv/api/", and adding "Analytics/client/stats_tracking" gives
     * "srv/api/Analytics/client/stats_tracking". Returns null when no server URL is configured.
     */
    fun buildUrl(context: Context): String? {
        var baseUrl = SdkConfig.manifestHelper?.serverUrl
        if (baseUrl != null && !baseUrl.endsWith("/"))
            baseUrl += "/"
        var formattedEndpoint = getEndpoint()
        if (formattedEndpoint.startsWith("/"))
            formattedEndpoint = formattedEndpoint.replace("/", "")

        return if (baseUrl != null) baseUrl + formattedEndpoint else null
    }

    companion object {
        /**
         * A single Helper, and so a single Moshi adapter, is shared by every request instance.
         */
        private val helper = Helper()
    }

    private class Helper internal constructor() {
        val payloadAdapter by lazy { Moshi.Builder().build().adapter(RequestPayload::class.java) }

        /**
         * Appends the port only when the URL states one explicitly, because java.net.URL reports
         * -1 otherwise; for example, "host:8080" keeps its port. A malformed URL throws
         * MalformedURLException, which the caller's try block catches.
         */
        fun parseHost(url: String): String {
            val targetURL = java.net.URL(url)
            var host = targetURL.host
            val port = targetURL.port
            if (port > -1) {
                host += (":" + port)
            }
            Logger.w(">>>>>>> ================================== getHost: $host")
            return host
        }
    }
}
