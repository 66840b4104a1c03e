package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The PT_PELVARA_ENABLED event
 */
@JsonClass(generateAdapter = true)
data class PelvaraEnabledEvent(

        /**
         * The content id for which pelvara was enabled
         */
        @Json(name = "asset_id") val assetId: String,

        /**
         * The UUID of the asset for which pelvara was enabled
         */
        @Json(name = "asset_uuid") override val assetUuid: String?,

        /**
         * The size of the cache
         */
        @Json(name = "cache_size") val cacheSize: Long,

        /**
         * The amount of time taken to enable pelvara
         */
        @Json(name = "enable_time") val enableTime: Double,

        @Json(name = "event")
        override val event: Int = 106,

        @Transient
        override val name: String = "pelvara_enabled",

        @Json(name = "uuid")
        override val uuid: String = EventDefaults.uuid(),

        @Json(name = "timestamp")
        override val timestamp: Long = EventDefaults.timestamp(),

        @Json(name = "user_id")
        override val userId: String = EventDefaults.userId(),

        @Json(name = "application_state")
        override val appState: Int = EventDefaults.appState(),

        @Json(name = "device_type")
        override val deviceType: String = EventDefaults.deviceType(),

        @Json(name = "operating_system")
        override val os: String = EventDefaults.os(),

        @Json(name = "bearer")
        override val bearer: Int = EventDefaults.bearer(),

        @Json(name = "device_id")
        override val deviceId: String = EventDefaults.deviceId(),

        @Json(name = "external_device_id")
        override val externalDeviceId: String? = EventDefaults.externalDeviceId(),

        @Json(name = "device_created")
        override val deviceCreated: Long = EventDefaults.deviceCreated(),

        @Json(name = "user_created")
        override val userCreated: Long = EventDefaults.userCreated(),

        @Json(name = "client_version")
        override val clientVersion: String = EventDefaults.clientVersion(),

        @Json(name = "platform")
        override val platform: Int = EventDefaults.platform()
) : ClientEvent() {

    // An empty companion lets extension functions be declared on PelvaraEnabledEvent.Companion.
    // Each EventDefaults default is evaluated on every construction that omits that argument, not
    // once when the class loads. The @Transient name is therefore never read from or written to
    // JSON, and always takes its default.
    companion object
}
