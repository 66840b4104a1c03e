/*
 * Decodes a server reply holding a response header, a device list and one device's information.
 * Every call parses through a single Moshi adapter, which is created on first use and shared after
 * that.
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
data class DeviceResponse(
        @Json(name = "response_header") val header: ResponseHeader,
        @Json(name = "devices") val devices: List<ResponseDeviceInfo>,
        @Json(name = "device_information") val deviceInfo: ResponseDeviceInfo)
{

    companion object {
        /**
         * This adapter comes from a bare Moshi instance, so no custom adapters are registered for
         * these types.
         */
        val responseAdapter : JsonAdapter<DeviceResponse> by lazy {
            Moshi.Builder()
                    .build()
                    .adapter(DeviceResponse::class.java)
        }

        /**
         * Returns null instead of throwing when the text is malformed or a required key is
         * missing. The exception is first passed to Logger.logException.
         */
        fun fromJson(json : String) : DeviceResponse? {
            return try {
                responseAdapter.fromJson(json)
            } catch (ex : Exception) {
                Logger.logException(ex)
                null
            }
        }
    }
}
