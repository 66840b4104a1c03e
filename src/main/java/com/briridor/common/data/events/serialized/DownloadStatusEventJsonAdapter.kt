/*
 * Converts DownloadStatusEvent objects to and from JSON objects with snake_case keys, using Moshi.
 * Reading walks the object once and matches each key by its position in a fixed name table. Each
 * value goes to one of six shared value adapters, and a bit mask records which defaulted fields
 * were seen. If every defaulted field arrived, the event is built with its normal constructor.
 * Otherwise a defaults constructor, found by reflection and cached on the adapter, is called with
 * the mask so the class fills in its own defaults; writing emits all 28 keys in the same fixed
 * order.
 */
package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Instances hold only adapters resolved from the given Moshi plus a lazily cached constructor, so
 * one adapter can serve many reads and writes.
 */
class DownloadStatusEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadStatusEvent>() {
    /**
     * Keys are listed in the order fromJson's branches expect, because selectName returns the
     * index of the matched key. Inserting or reordering an entry shifts every branch after it,
     * along with the mask bits tied to those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
            "blocked_disk",
            "blocked_network",
            "blocked_account",
            "blocked_authentication",
            "blocked_device_limit",
            "blocked_low_memory",
            "blocked_cellular",
            "blocked_battery",
            "asset_permission_status",
            "asset_download_status",
            "fraction_complete",
            "engine_status",
            "event",
            "uuid",
            "timestamp",
            "user_id",
            "application_state",
            "device_type",
            "operating_system",
            "bearer",
            "device_id",
            "external_device_id",
            "device_created",
            "user_created",
            "client_version",
            "platform")

    /**
     * Shared by every String field that must not be null (asset_id, uuid, user_id, device_type,
     * operating_system, device_id, client_version); the caller turns a null result into
     * unexpectedNull.
     */
    private val assetIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Used only for the two String fields that accept null, asset_uuid and external_device_id,
     * whose results are stored without a null check.
     */
    private val assetUuidAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * Built for the boxed Integer type, so it serves all eight blocked_* fields, which are stored
     * as nullable Int with no null check.
     */
    private val blockedDiskAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "blockedDisk")

    /**
     * Built for primitive int and shared by asset_permission_status, asset_download_status,
     * engine_status, event, application_state, bearer and platform; each caller guards its result
     * against null.
     */
    private val assetPermissionStatusAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "assetPermissionStatus")

    private val fractionCompleteAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "fractionComplete")

    /**
     * Shared by the three Long fields: timestamp, device_created and user_created.
     */
    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timestamp")

    /**
     * Holds the defaults constructor, looked up on the first read that needs it and reused
     * afterwards. It is volatile so a reference stored by one thread is seen by others; a
     * concurrent first lookup on two threads just repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadStatusEvent>? = null

    /**
     * The builder's capacity of 41 matches the result exactly: 21 characters for
     * "GeneratedJsonAdapter(", 19 for "DownloadStatusEvent" and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(41).apply { append("GeneratedJsonAdapter(").append("DownloadStatusEvent").append(')') }.toString()
    }

    /**
     * Reads one JSON object into a DownloadStatusEvent. Unknown keys are skipped with their
     * values, and a repeated key overwrites the earlier value. For non-nullable fields, a present
     * key whose value comes back null throws unexpectedNull. A missing required key (asset_id,
     * asset_permission_status, asset_download_status, fraction_complete, engine_status) throws
     * missingProperty after the object ends.
     */
    override fun fromJson(reader: JsonReader): DownloadStatusEvent {
        // Zero starting values feed the primitive constructor slots. The reflective call needs a
        // non-null box in each of those slots even when the key was absent, and the defaults
        // constructor ignores that box whenever the field's mask bit is still set.
        var platformCode: Int? = 0
        var timestamp: Long? = 0L
        reader.beginObject()
        var assetId: String? = null
        var assetUuid: String? = null
        var blockedDisk: Int? = null
        var blockedNetwork: Int? = null
        var blockedAccount: Int? = null
        var blockedAuthentication: Int? = null
        var blockedDeviceLimit: Int? = null
        var blockedLowMemory: Int? = null
        var blockedCellular: Int? = null
        var blockedBattery: Int? = null
        var assetPermissionStatus: Int? = null
        var assetDownloadStatus: Int? = null
        var fractionComplete: Double? = null
        var engineStatus: Int? = null
        // platformCode1 receives the value under the "event" key and is passed as the event
        // parameter. Through this chain of assignments, it, appState, bearer and platform all
        // start at 0, and timestamp1, deviceCreated and userCreated start at 0L.
        var platformCode1: Int? = platformCode
        var uuid: String? = null
        var timestamp1: Long? = timestamp
        var userId: String? = null
        var appState: Int? = platformCode1
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = appState
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = timestamp1
        var userCreated: Long? = deviceCreated
        var clientVersion: String? = null
        var platform: Int? = platformCode
        // Bit n stands for constructor parameter n, and every bit starts set; reading a defaulted
        // field clears its bit. Fields with no default (positions 0, 1 and 10 to 13) never touch
        // the mask. Bit 15 is never cleared, because position 15 is a parameter with no JSON key.
        var mask = -1
        while (reader.hasNext()) {
            // selectName matches the next key against options and returns its index, or -1 for a
            // key not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both calls are needed. skipName drops the unknown key, and skipValue
                    // discards its whole value, including any nested object or array, so the loop
                    // resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // assetId has no default, so it clears no mask bit; its absence is caught only
                    // after the loop, by missingProperty.
                    assetId = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("assetId", "asset_id", reader)
                }
                1 -> {
                    // Stored as read, null included, since asset_uuid accepts null.
                    assetUuid = assetUuidAdapter.fromJson(reader)
                }
                2 -> {
                    blockedDisk = blockedDiskAdapter.fromJson(reader)
                    // 0x04 is bit 2, matching blockedDisk's position as the third constructor
                    // parameter. Each following blocked_* key clears the next bit, up to 0x200 for
                    // blockedBattery at position 9.
                    mask = mask and 0x04.inv()
                }
                3 -> {
                    blockedNetwork = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x08.inv()
                }
                4 -> {
                    blockedAccount = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    blockedAuthentication = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    blockedDeviceLimit = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    blockedLowMemory = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    blockedCellular = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    blockedBattery = blockedDiskAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    // Positions 10 to 13 have no mask bit: these fields have no default and must
                    // be present, so their absence is reported after the loop instead.
                    assetPermissionStatus = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("assetPermissionStatus", "asset_permission_status", reader)
                }
                11 -> {
                    assetDownloadStatus = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("assetDownloadStatus", "asset_download_status", reader)
                }
                12 -> {
                    fractionComplete = fractionCompleteAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("fractionComplete", "fraction_complete", reader)
                }
                13 -> {
                    engineStatus = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("engineStatus", "engine_status", reader)
                }
                14 -> {
                    // The "event" value is kept in platformCode1, and bit 14 (0x4000) matches its
                    // constructor position.
                    platformCode1 = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("event", "event", reader)
                    mask = mask and 0x4000.inv()
                }
                15 -> {
                    // uuid sits at position 16, so it clears 0x10000. This skips bit 15, which
                    // belongs to the parameter later passed as null.
                    uuid = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask = mask and 0x10000.inv()
                }
                16 -> {
                    timestamp1 = timestampAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 0x20000.inv()
                }
                17 -> {
                    userId = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userId", "user_id", reader)
                    mask = mask and 0x40000.inv()
                }
                18 -> {
                    appState = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("appState", "application_state", reader)
                    mask = mask and 0x80000.inv()
                }
                19 -> {
                    deviceType = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask = mask and 0x100000.inv()
                }
                20 -> {
                    os = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("os", "operating_system", reader)
                    mask = mask and 0x200000.inv()
                }
                21 -> {
                    bearer = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask = mask and 0x400000.inv()
                }
                22 -> {
                    deviceId = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask = mask and 0x800000.inv()
                }
                23 -> {
                    // Nullable like asset_uuid, yet it still clears bit 24. An explicit JSON null
                    // therefore counts as present and overrides any default.
                    externalDeviceId = assetUuidAdapter.fromJson(reader)
                    mask = mask and 0x01000000.inv()
                }
                24 -> {
                    deviceCreated = timestampAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask = mask and 0x02000000.inv()
                }
                25 -> {
                    userCreated = timestampAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask = mask and 0x04000000.inv()
                }
                26 -> {
                    clientVersion = assetIdAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask = mask and 0x08000000.inv()
                }
                27 -> {
                    platform = assetPermissionStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 0x10000000.inv()
                }
            }
        }
        // Called before the event is built, so the reader has consumed the closing brace before
        // any missingProperty check runs.
        reader.endObject()
        // Every property with a default value was present, so the primary constructor can be used directly
        if (mask == -536822781) {
            // Reaching this branch means mask equals -536822781, which is ~0x1FFF43FC: bits 2 to
            // 9, 14 and 16 to 28 cleared, all others set. Bit 15 stays set, and that parameter is
            // left out of the named call below, so the class's own default fills it.
            val config = DownloadStatusEvent.Companion
            // The !! operators and casts cannot fail here, because each of those fields had its
            // bit cleared, which happens only after its non-null check passed. The five required
            // fields have no bit, so they are still checked.
            return DownloadStatusEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    blockedDisk = blockedDisk,
                    blockedNetwork = blockedNetwork,
                    blockedAccount = blockedAccount,
                    blockedAuthentication = blockedAuthentication,
                    blockedDeviceLimit = blockedDeviceLimit,
                    blockedLowMemory = blockedLowMemory,
                    blockedCellular = blockedCellular,
                    blockedBattery = blockedBattery,
                    assetPermissionStatus = assetPermissionStatus ?:
                            throw Util.missingProperty("assetPermissionStatus",
                                    "asset_permission_status", reader),
                    assetDownloadStatus = assetDownloadStatus ?:
                            throw Util.missingProperty("assetDownloadStatus",
                                    "asset_download_status", reader),
                    fractionComplete = fractionComplete ?:
                            throw Util.missingProperty("fractionComplete",
                                    "fraction_complete", reader),
                    engineStatus = engineStatus ?:
                            throw Util.missingProperty("engineStatus",
                                    "engine_status", reader),
                    event = platformCode1!!,
                    uuid = uuid as String,
                    timestamp = timestamp1!!,
                    userId = userId as String,
                    appState = appState!!,
                    deviceType = deviceType as String,
                    os = os as String,
                    bearer = bearer!!,
                    deviceId = deviceId as String,
                    externalDeviceId = externalDeviceId,
                    deviceCreated = deviceCreated!!,
                    userCreated = userCreated!!,
                    clientVersion = clientVersion as String,
                    platform = platform!!)
        } else {
            // Some defaulted properties were absent; use the synthetic defaults constructor with the mask
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // The types must match the synthetic defaults constructor exactly: 29 parameter
                // types in declaration order, then one int for the mask, then the marker class.
                // Primitive classes fill the slots that always receive non-null boxes. Any change
                // to the event's constructor needs the same change here.
                constructorRef = DownloadStatusEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // Arguments line up one-to-one with the looked-up types. The null after platformCode1
            // fills position 15, and the trailing null is the marker argument. For example, if
            // only platform is missing, bit 28 stays set and mask is -268387325 instead of
            // -536822781. The constructor then replaces the 0 passed for platform with the class's
            // default.
            return constructorRef.newInstance(assetId ?: throw Util.missingProperty("assetId",
                    "asset_id", reader), assetUuid, blockedDisk, blockedNetwork, blockedAccount,
                    blockedAuthentication, blockedDeviceLimit, blockedLowMemory, blockedCellular,
                    blockedBattery, assetPermissionStatus ?: throw Util.missingProperty("assetPermissionStatus",
                            "asset_permission_status", reader), assetDownloadStatus ?: throw Util.missingProperty("assetDownloadStatus",
                            "asset_download_status", reader), fractionComplete ?: throw Util.missingProperty("fractionComplete",
                            "fraction_complete", reader), engineStatus ?: throw Util.missingProperty("engineStatus",
                            "engine_status", reader), platformCode1, null, uuid, timestamp1, userId,
                    appState, deviceType, os, bearer, deviceId, externalDeviceId, deviceCreated,
                    userCreated, clientVersion, platform, mask, null)
        }
    }

    /**
     * Writes every property under its JSON key in the table's order. It reuses the same adapters
     * as fromJson, so the written keys and value types line up with what fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value: DownloadStatusEvent?) {
        // A null event throws here instead of being written as JSON null; wrapping the adapter
        // with nullSafe() handles null before this method runs.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        assetIdAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        assetUuidAdapter.toJson(writer, value.assetUuid)
        writer.name("blocked_disk")
        blockedDiskAdapter.toJson(writer, value.blockedDisk)
        writer.name("blocked_network")
        blockedDiskAdapter.toJson(writer, value.blockedNetwork)
        writer.name("blocked_account")
        blockedDiskAdapter.toJson(writer, value.blockedAccount)
        writer.name("blocked_authentication")
        blockedDiskAdapter.toJson(writer, value.blockedAuthentication)
        writer.name("blocked_device_limit")
        blockedDiskAdapter.toJson(writer, value.blockedDeviceLimit)
        writer.name("blocked_low_memory")
        blockedDiskAdapter.toJson(writer, value.blockedLowMemory)
        writer.name("blocked_cellular")
        blockedDiskAdapter.toJson(writer, value.blockedCellular)
        writer.name("blocked_battery")
        blockedDiskAdapter.toJson(writer, value.blockedBattery)
        writer.name("asset_permission_status")
        assetPermissionStatusAdapter.toJson(writer, value.assetPermissionStatus)
        writer.name("asset_download_status")
        assetPermissionStatusAdapter.toJson(writer, value.assetDownloadStatus)
        writer.name("fraction_complete")
        fractionCompleteAdapter.toJson(writer, value.fractionComplete)
        writer.name("engine_status")
        assetPermissionStatusAdapter.toJson(writer, value.engineStatus)
        writer.name("event")
        // The event property goes out under "event", the key that fromJson stores into
        // platformCode1.
        assetPermissionStatusAdapter.toJson(writer, value.event)
        writer.name("uuid")
        assetIdAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        assetIdAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        assetPermissionStatusAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        assetIdAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        assetIdAdapter.toJson(writer, value.os)
        writer.name("bearer")
        assetPermissionStatusAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        assetIdAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        // Goes through the null-accepting String adapter, as asset_uuid does, since this property
        // may be null.
        assetUuidAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        timestampAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        timestampAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        assetIdAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        assetPermissionStatusAdapter.toJson(writer, value.platform)
        writer.endObject()
    }
}
