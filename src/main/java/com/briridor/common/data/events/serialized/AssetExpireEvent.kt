/*
 * Models the asset-expire client event as a Moshi data class. The caller supplies assetId and
 * assetUuid, event defaults to 10, and each other field defaults to the result of a call on
 * ClientEvent, evaluated on every construction that omits it. name is @Transient, so it never goes
 * into JSON. Several ClientEvent properties are getters over the serialized fields.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

public data class AssetExpireEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "event") override val event: Int = 10,
    @Transient override val name: String = "asset_expire",
    @Json(name = "uuid") override val uuid: String = ClientEvent.uuid(),
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.timestamp(),
    @Json(name = "user_id") override val userId: String = ClientEvent.userId(),
    @Json(name = "application_state") override val appState: Int = ClientEvent.appState(),
    @Json(name = "device_type") override val deviceType: String = ClientEvent.deviceType(),
    @Json(name = "operating_system") override val os: String = ClientEvent.os(),
    @Json(name = "bearer") override val bearer: Int = ClientEvent.bearer(),
    @Json(name = "device_id") override val deviceId: String = ClientEvent.deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.userCreated(),
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.clientVersion(),
    @Json(name = "platform") override val platform: Int = ClientEvent.platform()
) : ClientEvent() {

    /**
     * These overrides store nothing and add no JSON keys; deviceName returns the device model,
     * and each of the others returns another property of this same event.
     */
    override val deviceName : String?
        get() { return ClientEvent.deviceName }

    override val appVersion: String
        get() { return clientVersion }

    override val platformCode: Int
        get() { return platform }

    override val processState: Int
        get() { return appState }

    override val networkType: Int
        get() { return bearer }

    /**
     * All of these getters except deviceName read constructor values, so an event built by the
     * adapter reports the parsed timestamp, bearer, appState, platform and clientVersion through
     * them, not freshly computed ones.
     */
    override val uptime: Long
        get() { return timestamp }
}
