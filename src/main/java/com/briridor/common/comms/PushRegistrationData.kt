/*
 * Moshi-serialized push registration pair, with both fields defaulting to empty strings.
 */
package com.briridor.common.comms

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRegistrationData(val service: String = "", val token: String = "")
