package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates PelvaraTriggeredEventJsonAdapter from this annotation. Default expressions run
 * on every construction that omits the argument, including when the adapter reads JSON lacking
 * those keys. name is transient, so it is never written and always reads back as
 * "pelvara_triggered".
 */
@JsonClass(generateAdapter = true)
data class PelvaraTriggeredEvent(
    // pelvara specific event fields
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,

    // clientEvent fields
    @Json(name = "event") override val event: Int = 105,
    @Transient override val name: String = "pelvara_triggered",
    @Json(name = "uuid") override val uuid: String = ClientEvent.EventDefaults.defaultUuid(),
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.EventDefaults.defaultTimestamp(),
    @Json(name = "user_id") override val userId: String = ClientEvent.EventDefaults.defaultUserId(),
    @Json(name = "application_state") override val appState: Int = ClientEvent.EventDefaults.defaultAppState(),
    @Json(name = "device_type") override val deviceType: String = ClientEvent.EventDefaults.defaultDeviceType(),
    @Json(name = "operating_system") override val os: String = ClientEvent.EventDefaults.defaultOs(),
    @Json(name = "bearer") override val bearer: Int = ClientEvent.EventDefaults.defaultBearer(),
    @Json(name = "device_id") override val deviceId: String = ClientEvent.EventDefaults.defaultDeviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.EventDefaults.defaultExternalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.EventDefaults.defaultDeviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.EventDefaults.defaultUserCreated(),
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.EventDefaults.defaultClientVersion(),
    @Json(name = "platform") override val platform: Int = ClientEvent.EventDefaults.defaultPlatform()
) : ClientEvent()
