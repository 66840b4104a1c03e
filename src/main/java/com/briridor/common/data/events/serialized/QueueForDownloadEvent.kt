/*
 * Describes the client event recorded when an asset is queued for download. It carries the asset
 * id and uuid plus the common ClientEvent fields, and each field maps to a snake_case JSON key.
 * Every field except assetId and assetUuid has a default, mostly from ClientEvent helper
 * functions, so callers normally pass only the asset identifiers.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QueueForDownloadEvent(
    @Json(name = "asset_id")
    val assetId: String,

    @Json(name = "asset_uuid")
    override val assetUuid: String?,

    @Json(name = "event")
    override val event: Int = 2,

    @Transient
    override val name: String = "queue_for_download",

    @Json(name = "uuid")
    override val uuid: String = ClientEvent.defaultUuid(),

    @Json(name = "timestamp")
    override val timestamp: Long = ClientEvent.defaultTimestamp(),

    @Json(name = "user_id")
    override val userId: String = ClientEvent.defaultUserId(),

    @Json(name = "application_state")
    override val appState: Int = ClientEvent.defaultAppState(),

    @Json(name = "device_type")
    override val deviceType: String = ClientEvent.defaultDeviceType(),

    @Json(name = "operating_system")
    override val os: String = ClientEvent.defaultOs(),

    @Json(name = "bearer")
    override val bearer: Int = ClientEvent.defaultBearer(),

    @Json(name = "device_id")
    override val deviceId: String = ClientEvent.defaultDeviceId(),

    @Json(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.defaultExternalDeviceId(),

    @Json(name = "device_created")
    override val deviceCreated: Long = ClientEvent.defaultDeviceCreated(),

    @Json(name = "user_created")
    override val userCreated: Long = ClientEvent.defaultUserCreated(),

    @Json(name = "client_version")
    override val clientVersion: String = ClientEvent.defaultClientVersion(),

    @Json(name = "platform")
    override val platform: Int = ClientEvent.defaultPlatform(),
) : ClientEvent()
