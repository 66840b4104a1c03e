/*
 * Decodes the reply to an event log upload. The reply holds a response header plus a list of
 * per-event errors, which may be null or absent.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
internal data class LogEventsResponse(
        @Json(name = "response_header") val header: ResponseHeader,
        @Json(name = "event_error") var errors: List<LogEventResponseItem>?)
{

    companion object {
        /**
         * Created lazily once and then reused; the plain Moshi instance adds no custom adapters.
         */
        val responseAdapter : JsonAdapter<LogEventsResponse> by lazy {
            Moshi.Builder()
                .build()
                .adapter(LogEventsResponse::class.java)
        }

        /**
         * Any parsing failure is logged and then yields null.
         */
        fun fromJson(json : String) : LogEventsResponse? {
            return try {
                responseAdapter.fromJson(json)
            } catch (ex : Exception) {
                Logger.logException(ex)
                null
            }
        }
    }
}
