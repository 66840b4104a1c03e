/*
 * Measures the size of remote files over HTTP with a shared OkHttpClient, using either a HEAD
 * request's Content-Length header or the total in a one-byte range request's Content-Range header.
 * Each suspend getter builds its request, suspends on awaitResponse until the call completes, and
 * passes the response to its matching parse method. Both parse methods return 0 when the request
 * fails or the header is missing, and rethrow a non-numeric size as an IOException.
 */
package app.download2

import com.briridor.common.utility.Logger
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

// Wraps an OkHttpClient limited to maxRequests concurrently executing requests; the default
// dispatcher is backed by a fixed pool of maxConcurrentReads threads.
class BaseDownloader(
    maxRequests: Int = 5,
    maxConcurrentReads: Int = 5,
    private val dispatcher: CoroutineDispatcher = Executors.newFixedThreadPool(maxConcurrentReads).asCoroutineDispatcher(),
    interceptor: Interceptor? = null
) {
    val client: OkHttpClient = OkHttpClient.Builder().apply {
        // Add the interceptor if provided
        interceptor?.let { addInterceptor(it) }
    }.build()

    init {
        // OkHttp's dispatcher caps how many asynchronous calls run at once; calls beyond
        // maxRequests wait in its queue.
        client.dispatcher().maxRequests = maxRequests
    }

    fun parseContentLength(response: Response): Long {
        try {
            if (response.isSuccessful) {
                // A missing header is logged and makes the whole method return 0. A value that
                // isn't a number makes toLong throw, and the catch below rethrows that as an
                // IOException.
                val length = response.header("Content-Length")?.toLong() ?: run {
                    Logger.error("Missing Content-Length property in Response: ${response.headers()}, URL: ${response.request().url()}")
                    return 0L
                }

                // Zero or negative lengths are only logged, so they still reach the caller.
                if (length <= 0) {
                    Logger.error("Expected size from Content-Length request was invalid. Response: ${response.headers()},  URL: ${response.request().url()}")
                }
                return length
            } else {
                Logger.error("HEAD request failed with HTTP error code ${response.code()}, URL: ${response.request().url()}")
            }

            // Reached only after a non-success status, so a result of 0 can mean either a failed
            // request or a missing header.
            return 0L
        } catch (nfe: NumberFormatException) {
            throw IOException("Invalid Content-Length found. Response: ${response.headers()},  URL: ${response.request().url()}", nfe)
        }
    }

    suspend fun getContentLength(url: String): Long {
        val request = Request.Builder()
            .head()
            .url(url)
            .build()

        // use closes the response even when parsing throws, which releases its connection.
        client.newCall(request).awaitResponse().use {
            return parseContentLength(it)
        }
    }

    fun parseContentRange(response: Response): Long {
        try {
            if (response.isSuccessful) {
                val range = response.header("Content-Range") ?: run {
                    Logger.error("Missing Content-Range property in Response: ${response.headers()}, URL: ${response.request().url()}")
                    return 0L
                }
                val parts = range.split("/")
                if (parts.size == 2) {
                    val totalBytes = parts[1].toLong()
                    if (totalBytes <= 0) {
                        Logger.error("Expected size from Content-Range request was invalid. Response: ${response.headers()},  URL: ${response.request().url()}")
                    }
                    return totalBytes
                } else {
                    Logger.error("Unexpected format for Content-Range property ($range) in Response: ${response.headers()}, URL: ${response.request().url()}")
                }
            } else {
                Logger.error("GET Range request failed with HTTP error code ${response.code()}, URL: ${response.request().url()}")
            }
        } catch (nfe: NumberFormatException) {
            throw IOException("Invalid Content-Range found. Response: ${response.headers()},  URL: ${response.request().url()}", nfe)
        }

        return 0L
    }

    suspend fun getContentRange(url: String): Long {
        val request = Request.Builder()
            .url(url)
            .addHeader("Range", "bytes=1-1")
            .build()

        client.newCall(request).awaitResponse().use {
            return parseContentRange(it)
        }
    }
}

/**
 * Suspends until the call completes, through the cancellable implementation in [CallAwaitKt]: the
 * call is cancelled when the waiting coroutine is.
 */
private suspend fun okhttp3.Call.awaitResponse(): Response =
    kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { continuation ->
        CallAwaitKt.awaitResponse(this, continuation)
    }
