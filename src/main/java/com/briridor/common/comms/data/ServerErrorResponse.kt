/*
 * Wraps a ServerErrorPayload under the response_header key and converts it to and from JSON
 * through one shared Moshi adapter. create stamps the current time on a new payload. toJson and
 * fromJson both get the adapter from getErrorAdapter, which builds it the first time it is called.
 */
package com.briridor.common.comms.data

import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * Json response object for a Server error
 *
 */
@JsonClass(generateAdapter = true)
internal class ServerErrorResponse {

    companion object {
        /**
         * The Moshi instance and adapter are built only on first use, and later calls reuse the
         * same adapter; Kotlin's default lazy is synchronized.
         */
        private val errorAdapter  = lazy {
            val moshi = Moshi.Builder().build()
            moshi.adapter(ServerErrorResponse::class.java)
        }

        fun getErrorAdapter(): JsonAdapter<ServerErrorResponse> {
            return errorAdapter.value
        }

        /**
         * Creates a [ServerErrorResponse] constructed using provided fields
         */
        fun create(code: Int,  msg : String, status: Int): ServerErrorResponse {
            // For example, create(500, "fail", 503) gives a payload with responseCode 500,
            // statusCode 503 and a timestamp of the current epoch milliseconds.
            return ServerErrorResponse().also { response ->
                response.responseData = ServerErrorPayload(
                    System.currentTimeMillis(),
                    code,
                    msg,
                    status
                )
            }
        }


        /**
         * Converts [ServerErrorResponse] to json
         */
        fun toJson(response: ServerErrorResponse): String {
            return getErrorAdapter().toJson(response)
        }
        /**
         * Converts json to a [ServerErrorResponse]
         */
        fun fromJson(json: String): ServerErrorResponse? {
            // Malformed JSON throws here, and the exception is logged and turned into null, so
            // callers must handle null.
            return try {
                getErrorAdapter().fromJson(json)
            } catch (e: Exception) {
                Logger.d(e)
                null
            }
        }
    }

    /**
     * Stays null until set, and Moshi leaves null fields out of the JSON by default.
     */
    @Json(name = "response_header")
    var responseData: ServerErrorPayload? = null
}
