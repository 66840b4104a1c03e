/*
 * Models an error event as a Moshi JSON object, holding where the error arose, its codes and
 * messages, and a set of common event fields that override members of ClientEvent. Only errorCode
 * must be passed. Every other property has a default, and most of those defaults come from calls
 * on defaults made at construction. The name property is marked @Transient and the paired adapter
 * never reads or writes it. Equality and hashing are overridden by hand, so two events that differ
 * only in uuid, timestamp or messages still compare equal.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Representation of a general error event.
 */
@JsonClass(generateAdapter = true)
data class GeneralErrorEvent constructor(
    @Json(name = "source_file")
    val sourceFile: String? = null,
    @Json(name = "source_line")
    val sourceLine: Int? = null,
    @Json(name = "error_code")
    val errorCode: Int,
    @Json(name = "error_message")
    val errorMessage: String? = null,
    @Json(name = "sub_error_code")
    val subErrorCode: Int? = null,
    @Json(name="sub_error_message")
    val subErrorMessage: String? = null,


    //<--- define mandatory/common event fields
    @Json(name = "event_instances")
    override var eventDataInstances: Int = 1,
    @Json(name="event")
    override val event: Int = 108,
    @Transient
    override val name:String = "general_error",
    @Json(name="uuid")
    override val uuid: String = defaults.uuid(),
    @Json(name="timestamp")
    override val timestamp: Long = defaults.timestamp(),
    @Json(name="user_id")
    override val userId: String = defaults.userId(),
    @Json(name="application_state")
    override val appState: Int = defaults.appState(),
    @Json(name="device_type")
    override val deviceType: String = defaults.deviceType(),
    @Json(name="operating_system")
    override val os: String = defaults.os(),
    @Json(name="bearer")
    override val bearer: Int = defaults.bearer(),
    @Json(name="device_id")
    override val deviceId: String = defaults.deviceId(),
    @Json(name="external_device_id")
    override val externalDeviceId: String? = defaults.externalDeviceId(),
    @Json(name="device_created")
    override val deviceCreated: Long = defaults.deviceCreated(),
    @Json(name="user_created")
    override val userCreated: Long = defaults.userCreated(),
    @Json(name="client_version")
    override val clientVersion: String = defaults.clientVersion(),
    @Json(name="platform")
    override val platform: Int = defaults.platform()
) : ClientEvent() {

    // Only the error identity fields take part in equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and every other type before the cast. Because a data
        // class is final, only GeneralErrorEvent instances get past this check.
        if (javaClass != other?.javaClass) return false

        // After the class check this cast cannot fail, and it smart-casts other for the
        // comparisons below.
        other as GeneralErrorEvent

        // Messages, eventDataInstances and every common field are not compared, so two such events
        // collapse into one entry of a HashSet or one key of a HashMap.
        if (sourceFile != other.sourceFile) return false
        if (sourceLine != other.sourceLine) return false
        if (errorCode != other.errorCode) return false
        if (subErrorCode != other.subErrorCode) return false

        return true
    }

    // Hashes exactly the four fields that equals compares, which keeps equal events on equal hash
    // codes. Changing the mutable eventDataInstances therefore never changes the hash.
    override fun hashCode(): Int {
        var result = sourceFile?.hashCode() ?: 0
        // A null Int counts as 0 here. Example: a null sourceFile gives 0, sourceLine 10 gives 10,
        // errorCode 5 gives 31*10+5 = 315, and a null subErrorCode gives 31*315 = 9765.
        result = 31 * result + (sourceLine ?: 0)
        result = 31 * result + errorCode
        result = 31 * result + (subErrorCode ?: 0)
        return result
    }
}
