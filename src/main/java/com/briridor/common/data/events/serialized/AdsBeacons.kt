package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json as g_2
import com.squareup.moshi.JsonClass as i_2

/**
 * One beacon result. Both timestamps are Longs, and each field maps to its snake_case JSON name.
 */
@i_2(generateAdapter = true)
data class AdsBeacons(
    @g_2(name = "ads_beacon_url")
    val beaconURL : String,

    @g_2(name = "offline_request_uuid")
    val requestUUID : String,

    @g_2(name="http_response_code")
    val httpResponseCode : Int,

    @g_2(name = "ads_beacon_status")
    val beaconStatus : Int,

    @g_2(name="request_timestamp")
    val requestTimestamp : Long,

    @g_2(name="report_timestamp")
    val reportTimestamp : Long
) {
    companion object
}
