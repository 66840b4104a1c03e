/*
 * Holds one app-launch analytics event and lets Moshi turn it to and from JSON under snake_case
 * keys. The launch-specific values come from the caller, either one by one or partly unpacked from
 * an AppLaunchEventData. Every field inherited from ClientEvent defaults to a ClientEvent helper,
 * which runs each time an instance is built without that argument. So uuid and timestamp are taken
 * at the moment of construction.
 */
package com.briridor.common.data.events.serialized

import events.AppLaunchEventData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppLaunchEvent constructor (
        @Json(name = "app_launch_app_id") val appLaunchAppId: String,
        @Json(name = "app_launch_app_version") val appLaunchAppVersion: String,
        @Json(name = "sdk_build") val sdkBuild: Int,
        @Json(name = "sdk_build_date") val sdkBuildDate: String,
        @Json(name = "sdk_build_info") val sdkBuildInfo: String,
        @Json(name = "sdk_build_version") val sdkBuildVersion: String,
        @Json(name = "app_launch_count") val appLaunchCount: Long,
        @Json(name = "device_memory_available") val deviceMemoryAvailable: Long,
        @Json(name = "device_memory_total") val deviceMemoryTotal: Long,
        @Json(name = "device_storage_available") val deviceStorageAvailable: Long,
        @Json(name = "device_storage_total") val deviceStorageTotal: Long,
        @Json(name = "event") override val event: Int = 1,
        @Transient
        override val name: String = "app_launch",
        @Json(name = "uuid") override val uuid: String = ClientEvent.uuid(),
        @Json(name = "timestamp") override val timestamp: Long = ClientEvent.timestamp(),
        @Json(name = "user_id") override val userId: String = ClientEvent.userId(),
        @Json(name = "application_state") override val appState: Int = ClientEvent.appState(),
        @Json(name = "device_type") override val deviceType: String = ClientEvent.deviceType(),
        @Json(name = "operating_system") override val os: String = ClientEvent.operatingSystem(),
        @Json(name = "bearer") override val bearer: Int = ClientEvent.bearer(),
        @Json(name = "device_id") override val deviceId: String = ClientEvent.deviceId(),
        @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.externalDeviceId(),
        @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.deviceCreated(),
        @Json(name = "user_created") override val userCreated: Long = ClientEvent.userCreated(),
        @Json(name = "client_version") override val clientVersion: String =  ClientEvent.clientVersion(),
        @Json(name = "platform") override val platform: Int =  ClientEvent.platform()
        ) : ClientEvent() {
    // Takes the SDK and app identifiers directly and copies the five launch and device counts out
    // of appLaunchEventData. For example, appLaunchCount comes from
    // appLaunchEventData.appLaunchCount. Every other field keeps its default, so nothing here
    // overrides the shared ClientEvent values.
    constructor(
            appLaunchAppId: String,
            appLaunchAppVersion: String,
            sdkBuild: Int,
            sdkBuildDate: String,
            sdkBuildInfo: String,
            sdkBuildVersion: String,
            appLaunchEventData: AppLaunchEventData
    ) : this (
        appLaunchAppId = appLaunchAppId,
        appLaunchAppVersion = appLaunchAppVersion,
        sdkBuild = sdkBuild,
        sdkBuildDate = sdkBuildDate,
        sdkBuildInfo = sdkBuildInfo,
        sdkBuildVersion = sdkBuildVersion,
        appLaunchCount = appLaunchEventData.appLaunchCount,
        deviceMemoryAvailable = appLaunchEventData.deviceMemoryAvailable,
        deviceMemoryTotal = appLaunchEventData.deviceMemoryTotal,
        deviceStorageAvailable = appLaunchEventData.deviceStorageAvailable,
        deviceStorageTotal = appLaunchEventData.deviceStorageTotal
    )

    // Has no members, but it gives AppLaunchEvent a companion object to which extension functions
    // can be attached.
    companion object
}
