/*
 * A ClientEvent that reports the ads beacons of one asset, serialized by a generated Moshi
 * adapter. The caller supplies the asset id, nullable asset uuid, ads provider and beacon list.
 * The event code defaults to 113, and the common fields default to ClientEvent.EventDefaults
 * calls. Those calls run each time an instance is built without that argument, including when
 * parsing JSON that lacks the key. The name property is @Transient, so it is never written to JSON
 * and always takes its default when read back. Nested AdsBeacons entries use their own adapter.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Event carrying the reported ads beacons of an asset.
 */
@JsonClass(generateAdapter = true)
data class AdsBeaconsReportedEvent(

    @Json(name = "asset_id")
    val assetId : String,

    @Json(name = "asset_uuid")
    override val assetUuid : String?,

    @Json(name = "ads_provider")
    val adsProvider : Int,

    @Json(name="ads_beacons")
    val adsBeacons: List<AdsBeacons>,

    @Json(name = "event")
    override val event : Int = 113,

    @Transient
    override val name : String = "ads_beacons_reported",

    @Json(name = "uuid")
    override val uuid: String = ClientEvent.EventDefaults.defaultUuid(),

    @Json(name = "timestamp")
    override val timestamp: Long = ClientEvent.EventDefaults.defaultTimestamp(),

    @Json(name = "user_id")
    override val userId: String = ClientEvent.EventDefaults.defaultUserId(),

    @Json(name = "application_state")
    override val appState: Int = ClientEvent.EventDefaults.defaultAppState(),

    @Json(name = "device_type")
    override val deviceType: String = ClientEvent.EventDefaults.defaultDeviceType(),

    @Json(name = "operating_system")
    override val os: String = ClientEvent.EventDefaults.defaultOs(),

    @Json(name = "bearer")
    override val bearer: Int = ClientEvent.EventDefaults.defaultBearer(),

    @Json(name = "device_id")
    override val deviceId: String = ClientEvent.EventDefaults.defaultDeviceId(),

    @Json(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.EventDefaults.defaultExternalDeviceId(),

    @Json(name = "device_created")
    override val deviceCreated: Long = ClientEvent.EventDefaults.defaultDeviceCreated(),

    @Json(name = "user_created")
    override val userCreated: Long = ClientEvent.EventDefaults.defaultUserCreated(),

    @Json(name = "client_version")
    override val clientVersion: String = ClientEvent.EventDefaults.defaultClientVersion(),

    @Json(name = "platform")
    override val platform: Int = ClientEvent.EventDefaults.defaultPlatform(),


    ) : ClientEvent() {

    // Declared empty; it lets companion extension functions be called as
    // AdsBeaconsReportedEvent.Companion members.
    companion object
}
