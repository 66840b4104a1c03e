/*
 * Converts PelvaraTriggeredEvent to and from JSON objects with snake_case keys. fromJson reads
 * each known key into a local variable. For every defaulted property it sees, it also clears a bit
 * in a mask. If all of those properties were present, it calls the primary constructor. Otherwise
 * it calls Kotlin's synthetic defaults constructor through reflection and passes the mask, so
 * absent properties take their declared defaults. That constructor is looked up on first need and
 * cached in a volatile field shared by all later calls. toJson writes every property except the
 * transient name, in a fixed order.
 */
package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class exists to allow moshi to serialize/deserialize specific event types.
 */
class PelvaraTriggeredEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PelvaraTriggeredEvent>() {
    /**
     * selectName returns a key's index in this list, and the when branches in fromJson match on
     * those indexes, so the list order and the branch numbers must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id",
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
        "platform"
    )
    /**
     * Each adapter serves every property of its type; the name passed is just that of the first
     * property using it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetId"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetUuid"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "event"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "timestamp"
    )

    /**
     * Filled lazily by fromJson. Two threads racing may each look the constructor up, and the
     * later write simply replaces the earlier one with the same constructor.
     */
    @Volatile
    private var constructor: Constructor<PelvaraTriggeredEvent>? = null

    override fun fromJson(reader: JsonReader): PelvaraTriggeredEvent? {
        // Bit i stands for constructor parameter i, and a set bit means "use the default". Reading
        // event, then uuid through platform, clears bits 2 and 4 to 16, which is 4 + 131056 =
        // 131060. That leaves -1 - 131060 = -131061, with only bits 0, 1 and the name bit 3 still
        // set.
        var mask = -1
        var assetId: String? = null
        var assetUuid: String? = null
        // Primitive-typed locals start at 0 rather than null, because reflective newInstance
        // cannot unbox a null into an int or long parameter. When a property's bit stays set, the
        // 0 is ignored in favour of the default.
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
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys, including "name", are consumed and dropped. A key that appears
                    // twice is read twice, and the later value wins.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for asset_id fails here. A missing asset_id only fails
                // when the event is built.
                0 -> assetId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("assetId", "asset_id", reader)

                // asset_uuid has no default, so it has no mask bit, and a missing key leaves it
                // null.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    event = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("event", "event", reader)
                    // Bit 2 matches event's position as the third constructor parameter. The name
                    // at position 3 is skipped in the JSON, which is why uuid uses bit 4.
                    mask = mask and 4.inv()
                }

                3 -> {
                    uuid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask = mask and 16.inv()
                }

                4 -> {
                    timestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 32.inv()
                }

                5 -> {
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask = mask and 64.inv()
                }

                6 -> {
                    appState = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask = mask and 128.inv()
                }

                7 -> {
                    deviceType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask = mask and 256.inv()
                }

                8 -> {
                    os = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask = mask and 512.inv()
                }

                9 -> {
                    bearer = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask = mask and 1024.inv()
                }

                10 -> {
                    deviceId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask = mask and 2048.inv()
                }

                11 -> {
                    // JSON null is accepted here and still clears the bit, so an explicit null
                    // replaces the default rather than falling back to it.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }

                12 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask = mask and 8192.inv()
                }

                13 -> {
                    userCreated = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask = mask and 16384.inv()
                }

                14 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask = mask and 32768.inv()
                }

                15 -> {
                    platform = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 65536.inv()
                }
            }
        }
        // Endobject must follow the loop so the reader is past the closing brace before any
        // construction error is raised.
        reader.endObject()
        // every defaulted property except the transient name was read from the JSON
        if (mask == -131061) {
            // The non-null assertions and casts hold because a cleared bit proves each of those
            // locals was assigned a non-null value.
            return PelvaraTriggeredEvent(
                assetId = assetId
                    ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                event = event!!,
                uuid = uuid as String,
                timestamp = timestamp!!,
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
                platform = platform!!
            )
        } else {
            // fall back to the synthetic defaults constructor so missing values take their defaults
            val constructor = this.constructor ?: run {
                // The parameter types are the seventeen constructor properties in declaration
                // order, followed by the int mask and the marker. Reordering or retyping
                // properties in PelvaraTriggeredEvent breaks this lookup.
                val newConstructor = PelvaraTriggeredEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    java.lang.Long.TYPE,
                    String::class.java,
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    String::class.java,
                    Integer.TYPE,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructor = newConstructor
                newConstructor
            }
            // The name is passed as null with its bit still set, so it always becomes
            // "pelvara_triggered". For example, JSON with only asset_id gives a mask of -1, and
            // every defaulted property runs its default expression.
            return constructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                event,
                null,
                uuid,
                timestamp,
                userId,
                appState,
                deviceType,
                os,
                bearer,
                deviceId,
                externalDeviceId,
                deviceCreated,
                userCreated,
                clientVersion,
                platform,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PelvaraTriggeredEvent?) {
        // A null value throws; callers that need to write null must wrap this adapter in
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both nullable properties go through the nullable adapter, and the key names match the
        // options list so output reads back through fromJson.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("event")
        intAdapter.toJson(writer, value.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, value.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        nullableStringAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value.platform)
        writer.endObject()
    }

    override fun toString(): String {
        // 44 is only the initial capacity of the builder.
        return buildString(44) {
            append("GeneratedJsonAdapter(")
            append("PelvaraTriggeredEvent")
            append(')')
        }
    }
}
