/*
 * Decodes a registration reply into a response header and device information, both of which are
 * required. The adapter is built on first access and shared afterwards.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
internal data class RegisterResponse(
        @Json(name = "response_header") val header: ResponseHeader,
        @Json(name = "device_information") val deviceInfo: ResponseDeviceInfo)
{
    companion object {
        val responseAdapter : JsonAdapter<RegisterResponse> by lazy {
            Moshi.Builder()
                    .build()
                    .adapter(RegisterResponse::class.java)
        }

        /**
         * Returns null on any exception, for example when the device_information key is missing.
         * Unlike the other responses here, the error goes to Logger.reportException.
         */
        fun fromJson(json : String) : RegisterResponse? {
            return try {
                responseAdapter.fromJson(json)
            } catch (ex : Exception) {
                Logger.reportException(ex)
                null
            }
        }

    }
}
