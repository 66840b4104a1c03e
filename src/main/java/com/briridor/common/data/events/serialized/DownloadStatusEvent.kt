package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import events.DownloadStateEvent

/**
 * Holder for download status events, serialized by a generated adapter.
 */
@JsonClass(generateAdapter = true)
data class DownloadStatusEvent(
    /**
     * Asset identifier.
     */
    @Json(name = "asset_id")
    val assetId: String,
    /**
     * Asset uuid.
     */
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    /**
     * Reasons for blocking due to storage, if blocked.
     */
    @Json(name = "blocked_disk")
    val blockedDisk: Int? = null,
    /**
     * Reasons for blocking due to network, if blocked.
     */
    @Json(name = "blocked_network")
    val blockedNetwork: Int? = null,
    /**
     * Reasons for blocking due to account status, if blocked.
     */
    @Json(name = "blocked_account")
    val blockedAccount: Int? = null,
    /**
     * Reasons for blocking due to authentication, if blocked.
     */
    @Json(name = "blocked_authentication")
    val blockedAuthentication: Int? = null,
    /**
     * Reasons for blocking due to device limit, if blocked.
     */
    @Json(name = "blocked_device_limit")
    val blockedDeviceLimit: Int? = null,
    /**
     * Reasons for blocking due to low memory, if blocked.
     */
    @Json(name = "blocked_low_memory")
    val blockedLowMemory: Int? = null,
    /**
     * Reasons for blocking due to cellular network, if blocked.
     */
    @Json(name = "blocked_cellular")
    val blockedCellular: Int? = null,
    /**
     * Reasons for blocking due to battery, if blocked.
     */
    @Json(name = "blocked_battery")
    val blockedBattery: Int? = null,
    /**
     * Asset permission status value.
     */
    @Json(name = "asset_permission_status")
    val assetPermissionStatus: Int,
    /**
     * Asset download status value.
     */
    @Json(name = "asset_download_status")
    val assetDownloadStatus: Int,
    /**
     * Fraction complete
     */
    @Json(name = "fraction_complete")
    val fractionComplete: Double,
    /**
     * Engine status value.
     */
    @Json(name = "engine_status")
    val engineStatus: Int,
    /**
     * Event code.
     */
    @Json(name = "event")
    override val event: Int = 102,
    /**
     * Event name; not serialized.
     */
    @Transient
    override val name: String = "download_status",
    /**
     * Event uuid.
     */
    @Json(name = "uuid")
    override val uuid: String = environment.generateUuid(),
    /**
     * Event timestamp.
     */
    @Json(name = "timestamp")
    override val timestamp: Long = environment.startTime,
    /**
     * User id.
     */
    @Json(name = "user_id")
    override val userId: String = environment.eventUserId,
    /**
     * Application state.
     */
    @Json(name = "application_state")
    override val appState: Int = environment.processStatus,
    /**
     * Device type.
     */
    @Json(name = "device_type")
    override val deviceType: String = environment.deviceModel,
    /**
     * Operating system.
     */
    @Json(name = "operating_system")
    override val os: String = environment.osVersion,
    /**
     * Network bearer.
     */
    @Json(name = "bearer")
    override val bearer: Int = environment.connectionCode,
    /**
     * Device id.
     */
    @Json(name = "device_id")
    override val deviceId: String = environment.sessionId,
    /**
     * External device id.
     */
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = environment.accountId,
    /**
     * Device creation time.
     */
    @Json(name = "device_created")
    override val deviceCreated: Long = environment.storageBytes,
    /**
     * User creation time.
     */
    @Json(name = "user_created")
    override val userCreated: Long = environment.quota,
    /**
     * Client version.
     */
    @Json(name = "client_version")
    override val clientVersion: String = environment.appInfo,
    /**
     * Platform code.
     */
    @Json(name = "platform")
    override val platform: Int = environment.platformType
): ClientEvent() {
    /**
     * Builds an event from a download status.
     */
    internal constructor(
        assetId: String,
        assetUuid: String?,
        downloadStatus: DownloadStateEvent,
    ) : this (
        assetId,
        assetUuid,
        environment.toNullableInt(downloadStatus.blockedDisk()),
        environment.toNullableInt(downloadStatus.blockedNetwork()),
        environment.toNullableInt(downloadStatus.blockedAccount()),
        environment.toNullableInt(downloadStatus.blockedAuthentication()),
        environment.toNullableInt(downloadStatus.blockedDeviceLimit()),
        environment.toNullableInt(downloadStatus.blockedLowMemory()),
        environment.toNullableInt(downloadStatus.blockedCellular()),
        environment.toNullableInt(downloadStatus.blockedBattery()),
        downloadStatus.assetPermissionStatus().value,
        downloadStatus.assetDownloadStatus().value,
        downloadStatus.fractionComplete(),
        downloadStatus.engineStatus().value
    )

    // Equality covers only the asset id, asset uuid, the blocked reasons and the three status
    // codes. Fraction complete and every envelope field, such as uuid, timestamp and user id, are
    // left out, so two events for the same asset state count as equal even when raised at
    // different times.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DownloadStatusEvent
        if (assetId != other.assetId) return false
        if (assetUuid != other.assetUuid) return false
        if (blockedDisk != other.blockedDisk) return false
        if (blockedNetwork != other.blockedNetwork) return false
        if (blockedAccount != other.blockedAccount) return false
        if (blockedAuthentication != other.blockedAuthentication) return false
        if (blockedDeviceLimit != other.blockedDeviceLimit) return false
        if (blockedLowMemory != other.blockedLowMemory) return false
        if (blockedCellular != other.blockedCellular) return false
        if (blockedBattery != other.blockedBattery) return false
        if (assetPermissionStatus != other.assetPermissionStatus) return false
        if (assetDownloadStatus != other.assetDownloadStatus) return false
        // Fraction complete is not compared, so a change in progress alone does not make a new
        // event.
        return engineStatus == other.engineStatus
    }

    // Hashes exactly the fields equals compares, in the same order, so equal events always hash
    // alike. Add or drop a field in both places together.
    override fun hashCode(): Int {
        var result = assetId.hashCode()
        // A null field contributes 0. A null blocked reason therefore hashes the same as one whose
        // value is 0, although equals still tells them apart.
        result = 31 * result + (assetUuid?.hashCode() ?: 0)
        result = 31 * result + (blockedDisk?.hashCode() ?: 0)
        result = 31 * result + (blockedNetwork?.hashCode() ?: 0)
        result = 31 * result + (blockedAccount?.hashCode() ?: 0)
        result = 31 * result + (blockedAuthentication?.hashCode() ?: 0)
        result = 31 * result + (blockedDeviceLimit?.hashCode() ?: 0)
        result = 31 * result + (blockedLowMemory?.hashCode() ?: 0)
        result = 31 * result + (blockedCellular?.hashCode() ?: 0)
        result = 31 * result + (blockedBattery?.hashCode() ?: 0)
        // An Int hashes to its own value, so the status codes are added as they are. For example,
        // a running result of 1 and a permission status of 2 give 31 * 1 + 2 = 33.
        result = 31 * result + assetPermissionStatus
        result = 31 * result + assetDownloadStatus
        result = 31 * result + engineStatus
        return result
    }

    // This state is shared by every instance for the life of the process, and entries are never
    // removed.
    companion object {
        /**
         * Events recorded so far, compared by equals, so an unequal event that happens to share a
         * recorded hash still counts as new.
         */
        private val seenEvents = mutableSetOf<DownloadStatusEvent>()

        /**
         * Records the event and returns true if no equal event had been recorded before: the first
         * call for a given state returns true and every later call returns false.
         */
        fun recordIfNew(downloadStatusEvent: DownloadStatusEvent): Boolean {
            return seenEvents.add(downloadStatusEvent)
        }
    }
}
