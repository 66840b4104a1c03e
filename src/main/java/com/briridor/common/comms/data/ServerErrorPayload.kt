/*
 * Holds the header fields of a server error, read from and written to snake_case JSON keys by a
 * Moshi-generated adapter; statusCode is the only mutable, optional field and stays null when the
 * key is absent.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Json response object
 *
 */
@JsonClass(generateAdapter = true)
internal data class ServerErrorPayload (
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "response_code") val responseCode: Int,
    @Json(name = "response_string") val message: String,
    /**
     * The http status code from an error response.
     */
    @Json(name = "status_code") var statusCode: Int? = null) {
    /**
     * Uses short labels, such as code and status, instead of the JSON key names.
     */
    override fun toString(): String {
        return "ServerErrorPayload(timestamp=$timestamp, code=$responseCode, message=$message, status=$statusCode)"
    }
}
