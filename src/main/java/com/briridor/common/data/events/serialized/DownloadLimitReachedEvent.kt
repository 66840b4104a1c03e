/*
 * Holds an event with the fixed code 14 and the name download_limit_reached. It carries an asset
 * id, an optional asset UUID and an integer limit type, plus the shared ClientEvent fields. Moshi
 * codegen builds its JSON adapter from the @Json names, taking each shared field from
 * ClientEvent.EventDefaults when its key is absent.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadLimitReachedEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "limit_type") val limitType: Int,
    @Json(name = "event") override val event: Int = 14,
    @Transient override val name: String = "download_limit_reached",
    @Json(name = "uuid") override val uuid: String = ClientEvent.EventDefaults.uuid,
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.EventDefaults.timestamp,
    @Json(name = "user_id") override val userId: String = ClientEvent.EventDefaults.userId,
    @Json(name = "application_state") override val appState: Int = ClientEvent.EventDefaults.appState,
    @Json(name = "device_type") override val deviceType: String = ClientEvent.EventDefaults.deviceType,
    @Json(name = "operating_system") override val os: String = ClientEvent.EventDefaults.os,
    @Json(name = "bearer") override val bearer: Int = ClientEvent.EventDefaults.bearer,
    @Json(name = "device_id") override val deviceId: String = ClientEvent.EventDefaults.deviceId,
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.EventDefaults.externalDeviceId,
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.EventDefaults.deviceCreated,
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.EventDefaults.userCreated,
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.EventDefaults.clientVersion,
    @Json(name = "platform") override val platform: Int = ClientEvent.EventDefaults.platform
) : ClientEvent() {
    companion object
}
