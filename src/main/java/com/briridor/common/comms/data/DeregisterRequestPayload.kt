/*
 * Defines the JSON body for a deregistration call, which sends one device id under the key
 * device_id.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DeregisterRequestPayload(@Json(name="device_id") val deviceIdVal : String) : RequestPayload() {
    companion object {

    }
}
