/*
 * Builds, signs and sends one JSON POST to a backplane endpoint, then turns the HTTP outcome into
 * a ServerResponse. Subclasses supply the endpoint path and the body. resolveUrl joins that path
 * to the configured server URL. post can wait for the trusted clock, signs the request with an
 * HMAC carried in a sig query parameter, and runs the call through OkHttp. postSignedRequest calls
 * post, checks a 200 reply against its x-sig header and maps the result to a ServerErrorResponse,
 * reading the flags and timings that post left on the same instance.
 */
package backplane2

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import android.util.Base64
import download.service.Monitor
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.comms.internal.StatsTrackingPayload
import com.briridor.common.utility.Logger
import com.briridor.common.utility.SdkConfig
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * post never resets its flags or timings, so a reused instance still carries values such as
 * succeeded from an earlier call.
 */
internal abstract class BackplaneRequest2 {


    /**
     * This flag is read once in post, after the clock wait; setting it later does not stop a call
     * that is already executing.
     */
    var cancelled = false



    /**
     * Whether the request was skipped because the trusted clock was not available.
     *
     */
    var untrustedClock = false
        private set


    /**
     * Whether the request was skipped because no backplane URL or signing key was available yet.
     */
    var notRegistered = false
        private set

    /**
     * The elapsed realtime recorded when the request was sent
     */
    var requestStartElapsed: Long = 0

    /**
     * The ticks recorded when response was received
     */
    var responseElapsed: Long = 0

    /**
     * The start time of the request
     */
    var requestStartMillis: Long = 0
        protected set

    /**
     * Wall-clock time at which the response was received, derived from the start time and the
     * elapsed time of the call. Zero until a response arrives.
     *
     */
    var durationMillis: Long = 0

    /**
     * Whether a trusted clock is required before the request is sent.
     *
     */
    var trustedClockRequired = true

    // whether the response had HTTP status 200
    var succeeded = false
        private set


    /**
     * Starts empty, holds the resolved endpoint URL after post, then gains the ?sig= suffix;
     * postSignedRequest later rewrites it again, so its value depends on which step ran last.
     */
    protected var url: String? = ""
    /**
     * Serves as the HMAC key and, Base64-encoded, as the last signed component, both when signing
     * the request and when checking the reply.
     */
    private val signingKey = "YOUR_SIGNING_KEY"

    fun resolveUrl(context: Context) : String? {

        var resolvedUrl: String? = null
        val backplaneUrl = SdkConfig.serverUrl

        if (!backplaneUrl.isEmpty()) {
            var fullUrl = backplaneUrl
            // Forces exactly one separator between base and path, together with the leading-slash
            // strip below.
            if (!backplaneUrl.endsWith("/")) {
                fullUrl += "/"
            }
            val endpoint = getEndpoint()
            val pathToAdd = if (endpoint.startsWith("/")) {
                // Only the first slash is removed, so an endpoint starting with "//" keeps one
                // leading slash.
                endpoint.replaceFirst("/", "")
            } else {
                endpoint
            }
            fullUrl += pathToAdd
            resolvedUrl = fullUrl
        } else {
            Logger.warn("Backplane url not found in manifest")
        }
        return resolvedUrl
    }

    /**
     * When this returns null no request body is attached, and the signature covers an empty string
     * in its place.
     */
    abstract fun buildBody() : String?

    abstract fun getEndpoint() : String

    /**
     * Returns null when unregistered, when the clock never starts, when cancelled, when the key is
     * empty, or when an exception occurs before the request is built; otherwise it returns the
     * server response, a synthetic 401 replacement or a synthetic 598.
     */
    fun post(context: Context): Response? {
        var response: Response? = null

        url = resolveUrl(context)
        if (url == null) {
            Logger.info("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.")
            notRegistered = true
            return null
        }


        if (trustedClockRequired) {
            val clock = Monitor.getInstance(context)

            if ( ! clock.isRunning ) {

                Logger.info("Attempted to post Backplane request, but trusted clock null or untrusted.")

                // The returned value is discarded; the loop below polls isRunning.
                clock.getCurrent()
                // 100 polls of 50 ms block the calling thread for up to 5000 ms; an interrupt
                // during the sleep propagates out of post, because this wait sits outside the try
                // block.
                val maxWaits = 100
                // wait at most 5 seconds
                val wait: Long = 50
                var waits = 0

                while (!clock.isRunning && waits < maxWaits) {
                    Thread.sleep(wait)
                    waits++
                }
                if (!clock.isRunning) {
                    untrustedClock = true
                    return null
                }

            }
        }
        Logger.debug(">>>>>>> ==================================")
        Logger.debug("url: {" + url + "}")
        Logger.debug(">>>>>>> ==================================")

        // A cancelled request returns with response still null.
        if (cancelled) {
            // if we were cancelled while sleeping, bail out (or in hindsight, before we actually
            // do anything)

        } else {
            var mothershipRequest: Request? = null

            // actually post to server
            try {
                val payload = buildBody()
                // A malformed URL throws here, before the request exists, so the catch block
                // leaves the response null.
                val hostHeader = parseHost(url!!)
                if (signingKey.isEmpty()) {
                    Logger.error("cannot sign request: no private key supplied: Must call startup(): url $url")
                    notRegistered = true
                    return null
                }
                // Signed parts in order: method line, host, URL without signature, payload, and
                // the Base64-encoded key; null parts become empty strings.
                val signComponents = listOf("POST\n",
                        hostHeader,
                        "\n",
                        url,
                        "\n",
                        payload,
                        "\n",
                        Base64.encodeToString(signingKey.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                ).map { it ?: "" }

                val hmac = SdkConfig.hmacSha256Parts(signingKey, signComponents)

                // The signature is appended after signing, so it covers the URL without its own
                // query, and the url field now ends with ?sig=.
                url = "$url?sig=$hmac"

                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                clientBuilder.readTimeout(30000, TimeUnit.MILLISECONDS)

                // use the configured trust store, if any
                val factory = SdkConfig.sslSocketFactory
                if (factory != null) {
                    val manager = SdkConfig.trustManager
                    if (manager != null) {
                        clientBuilder.sslSocketFactory(factory, manager)
                    }
                }
                SdkConfig.applyProxy(clientBuilder)
                SdkConfig.identityBuilder(clientBuilder)
                val client: OkHttpClient = clientBuilder.build()
                Logger.debug(">>>>>>> ==================================")
                val headersBuilder = Headers.Builder()
                headersBuilder.add("User-Agent", "VirtuosoBackplane client/foo/bar")
                if (hostHeader != null) {
                    headersBuilder.add("Host", hostHeader)
                }
                headersBuilder.add("Content-Type", "application/json")
                val headers = headersBuilder.build();
                val requestBuilder = Request.Builder()
                requestBuilder.headers(headers)
                requestBuilder.url(url!!)
                payload?.let {
                    requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), it))
                    Logger.debug("sending [$url]:$payload")
                }

                // From here an exception yields a synthetic 598 response, because
                // mothershipRequest is set.
                mothershipRequest = requestBuilder.build()

                Logger.debug(">>>>>>> ==================================")
                Logger.debug(mothershipRequest.headers().toString())
                Logger.debug(">>>>>>> ==================================")

                // Wall time anchors the start; elapsedRealtime measures the call so wall-clock
                // changes during it do not skew the result.
                requestStartMillis = System.currentTimeMillis()
                requestStartElapsed = SystemClock.elapsedRealtime()
                val call = client.newCall(mothershipRequest!!)

                response = call.execute()
                responseElapsed = SystemClock.elapsedRealtime()
                // Example: start 1,000,000 ms, elapsed 500 before and 1,750 after, gives
                // 1,001,250.
                durationMillis = requestStartMillis + (responseElapsed - requestStartElapsed)

                response?.let {

                    if (it.code() != 200) {
                        // peekBody reads a copy, so the original body stays readable for the
                        // caller.
                        val body = it.peekBody(Long.MAX_VALUE).string()
                        Logger.error("FAILURE: " + it.code().toString() + " : " + body)
                        if (it.code() == 401) {

                            // A 401 is replaced by a synthetic response with JSON error code -3;
                            // the original body is closed first.
                            val rBuilder = Response.Builder()
                            rBuilder.protocol(Protocol.HTTP_1_1)
                            rBuilder.request(mothershipRequest)
                            rBuilder.code(it.code())
                            rBuilder.message("Unauthorized")
                            val bodyType = MediaType.parse("application/json")
                            val errorResponse = ServerErrorResponse.create(-3, "{failure for ${getEndpoint()}  [ unauthorised. Correct Keys for signing?]", it.code())
                            val json = ServerErrorResponse.toJson(errorResponse)
                            rBuilder.body(ResponseBody.create(bodyType, json))
                            it.body()?.close()
                            response = rBuilder.build()
                        }
                    } else {
                        succeeded = true
                    }
                }

            } catch (e: Exception) {
                // This stack text goes into the body of the synthetic 598 response, along with the
                // exception's class and message.
                val stack = StringBuilder()
                stack.append(e.javaClass.name + "\r\n")
                stack.append(e.message + "\r\n")
                val el = e.stackTrace
                for (element in el) {
                    stack.append(element.className + "." + element.methodName + " (" +
                            element.fileName + ":" + element.lineNumber + ")\r\n")
                }

                // Replaces any response obtained so far with a synthetic 598 whose error code is
                // -10000.
                if (mothershipRequest != null) {
                    val rBuilder = Response.Builder()
                    rBuilder.protocol(Protocol.HTTP_1_1)
                    rBuilder.request(mothershipRequest)
                    rBuilder.code(598)
                    rBuilder.message("Internal SDK Error")
                    val bodyType = MediaType.parse("application/json")
                    val errorResponse = ServerErrorResponse.create(-10000, "{internal failure for ${getEndpoint()}  details [ $stack ]", 598)
                    val json = ServerErrorResponse.toJson(errorResponse)
                    rBuilder.body(ResponseBody.create(bodyType, json))
                    response = rBuilder.build()
                }

                Logger.logException(e)
            }

        }
        return response
    }

    companion object HostResolver {

        /**
         * Convert url to a valid host string for the Host header
         *
         * @param url the endpoint being connected to
         * @return the host string
         * @throws MalformedURLException if the url cannot be parsed
         */
        @Throws(MalformedURLException::class)
        protected fun parseHost(url: String): String {
            val aURL = URL(url)
            val port = aURL.port
            var host = aURL.host
            if (port > -1) {
                host += ":$port"
            }
            Logger.info(">>>>>>> ================================== getHost: $host")
            return host
        }

        private val statsPayloadAdapter : Lazy<JsonAdapter<StatsTrackingPayload>> = lazy {
            Moshi.Builder().build().adapter(StatsTrackingPayload::class.java)
        }
    }

    /**
     * Each path yields a ServerErrorResponse, except a 200 whose url is empty, which leaves it
     * null.
     */
    fun postSignedRequest(context: Context): ServerResponse {
        var responseString: String? = null
        var response: ServerErrorResponse? = null

        // Tags this thread's socket traffic for network statistics; the tag is not cleared here,
        // so it stays on the thread.
        TrafficStats.setThreadStatsTag(-301989884)

        val r = post(context)
        // A null from post means no HTTP exchange; untrustedClock gets its own code -10001, and
        // other causes share -10000, logged by cause.
        if (r == null) {
            if (untrustedClock) {
                response = ServerErrorResponse.create(-10001, "untrusted clock prevented  ${getEndpoint()}", 598);
                Logger.debug("request for ${getEndpoint()} skipped for untrusted clock")
            } else {
                response = ServerErrorResponse.create(-10000, "null response for  ${getEndpoint()}", 598);
                if (cancelled) {
                    Logger.debug("request for ${getEndpoint()} cancelled")
                } else if (notRegistered) {
                    Logger.debug("request for ${getEndpoint()} skipped as not yet registered")
                } else {
                    Logger.debug("FAILURE null response from ${getEndpoint()}")
                }
            }
        } else {

            when (r.code()) {

                200 -> {

                    val header = r.header("x-sig")
                    // string() consumes the body, and a null body throws here.
                    val payload = r.body()?.string()!!
                    responseString = payload

                    Logger.debug("responseString for ${getEndpoint()}: $payload")
                    // The reply is checked against the URL as post left it, including its ?sig=
                    // query.
                    url?.let { theUrl ->
                        if (theUrl.isNotEmpty()) {
                            val hostHeader = parseHost(theUrl)
                            // replace swaps every occurrence of "https", not just the scheme; the
                            // rewritten URL is also stored back in url.
                            val sigOffset = theUrl.replace("https", "http")
                            url = sigOffset
                            val signComponents = listOf("POST\n",
                                    hostHeader,
                                    "\n",
                                    sigOffset,
                                    "\n",
                                    payload,
                                    "\n",
                                    Base64.encodeToString(signingKey.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                            )
                            val hmac = SdkConfig.hmacSha256Parts(signingKey, signComponents)

                            // The server's x-sig header must equal the HMAC exactly; on a match
                            // the payload is parsed and its status code set to 200, otherwise
                            // error -12 is returned.
                            if (header != null && header == hmac) {
                                response = ServerErrorResponse.fromJson(payload)
                                response?.responseData?.statusCode = r.code()
                            } else {
                                response = ServerErrorResponse.create(-12, "unauthorized", r.code())
                            }
                        }
                    }

                }

                // This is normally the synthetic 401 from post, whose body is not read here.
                401 -> {

                    response = ServerErrorResponse.create(-12, "Unauthorized", r.code())
                }

                else -> {

                    // The body is read once for logging; string() consumes it before the close
                    // below.
                    r.body()?.let {
                        val bodyString = it.string()
                        Logger.warn("FAILURE " + bodyString)
                    }

                    val errors: String = "\"unknown api failure for ${getEndpoint()}\""
                    response = ServerErrorResponse.create(-10000, errors, r.code())
                }
            }
            // done with the response
            r.body()?.close()
        }



        // The returned Response's body has already been closed above, so callers should use
        // responseString instead of rereading it.
        return ServerResponse(r, responseString, untrustedClock, cancelled, notRegistered, succeeded, response, requestStartMillis, durationMillis, responseElapsed)
    }
}
