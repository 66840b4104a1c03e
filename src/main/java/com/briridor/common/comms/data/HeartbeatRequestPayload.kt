/*
 * Request body for a heartbeat call that carries one integer, delay, sent under the same key and
 * defaulting to 0.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class HeartbeatRequestPayload : RequestPayload() {

    @Json(name = "delay")
    var delay : Int = 0

    companion object {

    }
}
