/*
 * Converts PlaybackInitiatedEvent to and from a JSON object for Moshi, reusing one String, Int and
 * Long delegate adapter per direction. fromJson matches keys against a fixed options table and
 * records, in a bitmask, which defaulted properties were present. If all of them were, it calls
 * the primary constructor directly; otherwise it calls Kotlin's synthetic defaults constructor by
 * reflection so that absent properties take their declared defaults. toJson writes all sixteen
 * keys in table order. The only mutable state is the lazily cached reflective constructor.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaybackInitiatedEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlaybackInitiatedEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
        "asset_uuid",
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
     * Shared by all seven non-null String properties; a JSON null read through it is turned into
     * an error by each caller's ?: throw.
     */
    private val assetIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "assetId"
    )

    /**
     * Used for the two nullable String properties, assetUuid and externalDeviceId, where a JSON
     * null is kept as null.
     */
    private val assetUuidAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assetUuid")

    /**
     * Shared by the four Int properties: event, appState, bearer and platform.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "event")

    /**
     * Shared by the three Long properties: timestamp, deviceCreated and userCreated.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "timestamp")

    @Volatile
    private var constructorRef: Constructor<PlaybackInitiatedEvent>? = null

    /**
     * Throws on a JSON null for any non-null property and when asset_id is absent; unknown keys
     * are skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): PlaybackInitiatedEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // Primitive slots start at 0 rather than null because the reflective path unboxes every
        // slot, including those whose default will be used instead.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var appState: Int? = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // A set bit i means constructor parameter i takes its default; bits are cleared as values
        // arrive. Bits 0 and 1 (assetId, assetUuid) have no default and bit 3 (name) is never
        // read, so those three stay set.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the unknown name and its value must be consumed so the reader lands on
                    // the next pair.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // assetId touches no mask bit because it has no default; its absence is caught
                    // after the loop.
                    assetId = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                        "asset_id", reader)
                }
                1 -> {
                    // With no default and no bit, a missing asset_uuid leaves this null.
                    assetUuid = this.assetUuidAdapter.fromJson(reader)
                }
                2 -> {
                    event = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    // 4 is bit 2, the position of event among the constructor parameters.
                    mask = mask and 4.inv()
                }
                3 -> {
                    uuid = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask = mask and 16.inv()
                }
                4 -> {
                    timestamp = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                    mask = mask and 32.inv()
                }
                5 -> {
                    userId = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask = mask and 64.inv()
                }
                6 -> {
                    appState = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                    mask = mask and 128.inv()
                }
                7 -> {
                    deviceType = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                        "device_type", reader)
                    mask = mask and 256.inv()
                }
                8 -> {
                    os = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                    mask = mask and 512.inv()
                }
                9 -> {
                    bearer = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                    mask = mask and 1024.inv()
                }
                10 -> {
                    deviceId = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                        "device_id", reader)
                    mask = mask and 2048.inv()
                }
                11 -> {
                    // An explicit null still clears bit 12, so it replaces the EventDefaults
                    // value; only a missing key gets the default.
                    externalDeviceId = this.assetUuidAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                12 -> {
                    deviceCreated = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
                        "device_created", reader)
                    mask = mask and 8192.inv()
                }
                13 -> {
                    userCreated = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
                        "user_created", reader)
                    mask = mask and 16384.inv()
                }
                14 -> {
                    clientVersion = this.assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion",
                        "client_version", reader)
                    mask = mask and 32768.inv()
                }
                15 -> {
                    platform = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                    mask = mask and 65536.inv()
                }
            }
        }
        reader.endObject()
        // -131061 is -1 with bit 2 and bits 4 to 16 cleared (-1 - 4 - 131056), so every defaulted
        // property except name was read. The plain constructor then suffices, and the casts below
        // cannot fail. Example: omitting only platform leaves bit 16 set, the mask becomes -65525
        // and the else branch runs.
        if (mask == -131061) {
            return PlaybackInitiatedEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                event = event as Int,
                uuid = uuid as String,
                timestamp = timestamp as Long,
                userId = userId as String,
                appState = appState as Int,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer as Int,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated as Long,
                userCreated = userCreated as Long,
                clientVersion = clientVersion as String,
                platform = platform as Int
            )
        } else {
            var localConstructor: Constructor<PlaybackInitiatedEvent>? = this.constructorRef
            if (localConstructor == null) {
                // The parameters are the 17 property types in declaration order, then an int mask
                // and the marker type that single out Kotlin's defaults constructor; Int and Long
                // must use their primitive types to match.
                localConstructor = PlaybackInitiatedEvent::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }

            // The 19 slots hold the 17 properties, the mask and the marker.
            val constructorArguments = arrayOfNulls<Any>(19)
            constructorArguments[0] = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader)
            constructorArguments[1] = assetUuid
            // For a property whose bit is still set, the slot holds the 0 or null placeholder and
            // the constructor swaps in the default.
            constructorArguments[2] = event
            // name was never read and bit 3 stays set, so this null is replaced by
            // "playback_initiated".
            constructorArguments[3] = null
            constructorArguments[4] = uuid
            constructorArguments[5] = timestamp
            constructorArguments[6] = userId
            constructorArguments[7] = appState
            constructorArguments[8] = deviceType
            constructorArguments[9] = os
            constructorArguments[10] = bearer
            constructorArguments[11] = deviceId
            constructorArguments[12] = externalDeviceId
            constructorArguments[13] = deviceCreated
            constructorArguments[14] = userCreated
            constructorArguments[15] = clientVersion
            constructorArguments[16] = platform
            constructorArguments[17] = mask
            // The marker slot is passed as null; only its type matters for selecting the
            // constructor.
            constructorArguments[18] = null
            // An exception thrown by an EventDefaults call during construction arrives wrapped in
            // newInstance's reflection exception.
            return localConstructor.newInstance(*constructorArguments)
        }
    }

    /**
     * Writes every property, including nulls, in options order; name is left out, so reading the
     * output back restores it from its default.
     */
    override fun toJson(writer: JsonWriter, value_: PlaybackInitiatedEvent?) {
        // This adapter does not accept a null event; nullable values need the nullSafe() wrapper
        // named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        this.assetIdAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        this.assetUuidAdapter.toJson(writer, value_.assetUuid)
        writer.name("event")
        this.intAdapter.toJson(writer, value_.event)
        writer.name("uuid")
        this.assetIdAdapter.toJson(writer, value_.uuid)
        writer.name("timestamp")
        this.longAdapter.toJson(writer, value_.timestamp)
        writer.name("user_id")
        this.assetIdAdapter.toJson(writer, value_.userId)
        writer.name("application_state")
        this.intAdapter.toJson(writer, value_.appState)
        writer.name("device_type")
        this.assetIdAdapter.toJson(writer, value_.deviceType)
        writer.name("operating_system")
        this.assetIdAdapter.toJson(writer, value_.os)
        writer.name("bearer")
        this.intAdapter.toJson(writer, value_.bearer)
        writer.name("device_id")
        this.assetIdAdapter.toJson(writer, value_.deviceId)
        writer.name("external_device_id")
        this.assetUuidAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        this.longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        this.longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        this.assetIdAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        this.intAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 44 equals the length of "GeneratedJsonAdapter(PlaybackInitiatedEvent)"
        // (20 + 1 + 22 + 1), so the builder never has to grow.
        val result = 9 + 35
        val sb: StringBuilder = StringBuilder(result)
        sb.append("GeneratedJsonAdapter")
        sb.append('(')
        sb.append("PlaybackInitiatedEvent")
        sb.append(')')
        return sb.toString()
    }

}
