/*
 * Models a download warning as a Moshi-serializable client event, mapping each property to a
 * snake_case JSON key. The secondary constructor flattens a DownloadError into codes, messages,
 * source location and pelvara. Device, user and timing metadata come from EventDefaults when the
 * event is built. Equality and hashing cover only asset and error identity, so events built at
 * different times for the same failure compare equal.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import download.error.DownloadError


import kotlin.jvm.Transient

/**
 * Event raised when the download of an asset reports a warning.
 */
@JsonClass(generateAdapter = true)
data class DownloadWarningEvent internal constructor(
    @Json(name = "asset_id") val assetId: String?,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "source_file") val sourceFile: String? = null,
    @Json(name = "source_line") val sourceLine: Int? = null,
    @Json(name = "error_code") val errorCode: Int,
    @Json(name = "error_message") val errorMessage: String? = null,
    @Json(name = "sub_error_code") val subErrorCode: Int? = null,
    @Json(name = "sub_error_message") val subErrorMessage: String? = null,
    @Json(name = "event_instances") override var eventDataInstances: Int = 1,
    @Json(name = "pelvara") val pelvara: Int?,
    @Json(name = "event") override val event: Int = 7,
    @Transient override val name: String = "download_warning",
    @Json(name = "uuid") override val uuid: String = EventDefaults.newUuid(),
    @Json(name = "timestamp") override val timestamp: Long = EventDefaults.currentTimestamp(),
    @Json(name = "user_id") override val userId: String = EventDefaults.userId(),
    @Json(name = "application_state") override val appState: Int = EventDefaults.appState(),
    @Json(name = "device_type") override val deviceType: String = EventDefaults.deviceType(),
    @Json(name = "operating_system") override val os: String = EventDefaults.operatingSystem(),
    @Json(name = "bearer") override val bearer: Int = EventDefaults.bearer(),
    @Json(name = "device_id") override val deviceId: String = EventDefaults.deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = EventDefaults.externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = EventDefaults.deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = EventDefaults.userCreated(),
    @Json(name = "client_version") override val clientVersion: String = EventDefaults.clientVersion(),
    @Json(name = "platform") override val platform: Int = EventDefaults.platform(),
) : ClientEvent() {

    // Both codes are read through value(), and the sub-error code stays null when the error has
    // none; event, name and all metadata keep their defaults, and eventDataInstances starts at 1.
    constructor(assetId: String?, assetUuid: String?, error: DownloadError) : this(
        assetId = assetId,
        assetUuid = assetUuid,
        sourceFile = error.sourceFile,
        sourceLine = error.sourceLine,
        errorCode = error.eventError.errorCode.value(),
        errorMessage = error.eventError.errorMessage,
        subErrorCode = error.eventError.subErrorCode?.value(),
        subErrorMessage = error.eventError.subErrorMessage,
        pelvara = EventDefaults.toPelvaRa(error.pelvaRa),
    )

    // Only the asset and error identity take part in equality, not the event metadata.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other has a null javaClass, so it returns false here, as does an object of any
        // other class.
        if (javaClass != other?.javaClass) return false

        // The cast cannot fail after the class check and lets the following lines read other's
        // fields.
        other as DownloadWarningEvent

        // The messages, eventDataInstances, event, name and every metadata field are skipped, so
        // events differing only in those still compare equal.
        if (assetId != other.assetId) return false
        if (assetUuid != other.assetUuid) return false
        if (sourceFile != other.sourceFile) return false
        if (sourceLine != other.sourceLine) return false
        if (errorCode != other.errorCode) return false
        if (subErrorCode != other.subErrorCode) return false
        if (pelvara != other.pelvara) return false

        return true
    }

    // Hashes the same seven fields that equals compares, so equal events get equal hashes; each
    // null field counts as 0.
    override fun hashCode(): Int {
        var result = assetId?.hashCode() ?: 0
        result = 31 * result + (assetUuid?.hashCode() ?: 0)
        result = 31 * result + (sourceFile?.hashCode() ?: 0)
        result = 31 * result + (sourceLine ?: 0)
        // errorCode is non-null and is added directly: with every nullable field null and
        // errorCode 5, result is 5 here, 155 after the next line and 4805 at the end.
        result = 31 * result + errorCode
        result = 31 * result + (subErrorCode ?: 0)
        result = 31 * result + (pelvara?.hashCode() ?: 0)
        return result
    }
}
