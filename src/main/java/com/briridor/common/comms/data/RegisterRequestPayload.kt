/*
 * Builds a registration request body with optional push data. Its action text is register or
 * deregister, chosen by the Boolean argument.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class RegisterRequestPayload(action: Boolean = true, pushRegistration : PushRegistrationData? = null) : RequestPayload() {

    @Json(name = "nick_name")
    var nickname : String? = prefs.nickName

    @Json(name = "action")
    var action : String = if (action) "register" else "deregister"

    @Json(name="push_registration")
    var pushReg : PushRegistrationData? = pushRegistration

    companion object {

    }
}
