/*
 * One ads beacon result for JSON: the beacon URL, the owning request uuid, the HTTP response code,
 * the beacon status, and the request and report timestamps, each mapped to a snake_case key by the
 * generated Moshi adapter.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsBeacons(
    @Json(name = "ads_beacon_url")
    val beaconURL : String,

    @Json(name = "offline_request_uuid")
    val requestUUID : String,

    @Json(name="http_response_code")
    val httpResponseCode : Int,

    @Json(name = "ads_beacon_status")
    val beaconStatus : Int,

    @Json(name="request_timestamp")
    val requestTimestamp : Long,

    @Json(name="report_timestamp")
    val reportTimestamp : Long
) {
    companion object
}
