/*
 * Request body that carries push registration data under the key push_registration. As a data
 * class it gets value-based equals, hashCode and toString.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RegisterPushRequestPayload(
        @Json(name="push_registration") val pushRegistrationData : PushRegistrationData
) : RequestPayload() {
    companion object {

    }
}
