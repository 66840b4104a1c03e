package com.briridor.common.comms.data

import com.briridor.common.comms.internal.StatsTrackingPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A StatsPayload provides all necessary data to send to the server to report app sdk stats to the server
 *
 */
@JsonClass(generateAdapter = true)
internal class StatsPayload (@Json(name = "stat")var stat: Int? = 0): StatsTrackingPayload() {
}
