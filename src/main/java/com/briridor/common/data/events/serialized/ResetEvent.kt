/*
 * Defines the reset client event as an immutable value whose only required input is resetType.
 * Every other field has a default: event is fixed at 13 and name at "reset", while the rest come
 * from ClientEvent's helper functions. Moshi maps the fields to the snake_case keys given in
 * @Json. Because name is marked transient on its field, it is never written and always takes its
 * default when an instance is read back.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient

/**
 * Moshi generates an adapter for this class, and ResetEventJsonAdapter reads and writes the same
 * keys. When a key is absent, it builds the instance through the default-argument constructor, so
 * these default expressions run at decode time and fill the missing fields.
 */
@JsonClass(generateAdapter = true)
data class ResetEvent(
    @Json(name = "reset_type") val resetType: Int,
    @Json(name = "event") override val event: Int = 13,
    @field:Transient override val name: String = "reset",
    @Json(name = "uuid") override val uuid: String = ClientEvent.defaultUuid(),
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.defaultTimestamp(),
    @Json(name = "user_id") override val userId: String = ClientEvent.defaultUserId(),
    @Json(name = "application_state") override val appState: Int = ClientEvent.defaultAppState(),
    @Json(name = "device_type") override val deviceType: String = ClientEvent.defaultDeviceType(),
    @Json(name = "operating_system") override val os: String = ClientEvent.defaultOs(),
    @Json(name = "bearer") override val bearer: Int = ClientEvent.defaultBearer(),
    @Json(name = "device_id") override val deviceId: String = ClientEvent.defaultDeviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.defaultExternalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.defaultDeviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.defaultUserCreated(),
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.defaultClientVersion(),
    @Json(name = "platform") override val platform: Int = ClientEvent.defaultPlatform()
) : ClientEvent() {

    @Suppress("unused")
    companion object
}
