/*
 * Converts MaxErrorResetEvent to and from a JSON object, with one key per non-transient property.
 * fromJson matches each key against options and parses it with the adapter shared by properties of
 * that type. For every defaulted parameter it reads, it clears a bit in mask. The finished mask
 * then picks either a plain constructor call or a reflective call to Kotlin's synthetic
 * default-argument constructor, which is cached in constructorRef, so absent keys fall back to the
 * data class defaults. toJson writes the same keys in the same order.
 */
package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MaxErrorResetEventJsonAdapter(moshi: Moshi) : JsonAdapter<MaxErrorResetEvent>() {
    /**
     * The order of these names fixes the option indices used by the branches in fromJson(). Name is
     * absent because it is transient.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "event", "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")
    /**
     * Shared by every non-null String property; callers turn a null result into
     * Util.unexpectedNull, which names both the property and its JSON key.
     */
    private val assetIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")
    /**
     * Shared by assetUuid and externalDeviceId, whose null results are kept as they are.
     */
    private val assetUuidAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "assetUuid")
    /**
     * Built for primitive int and shared by all four int properties; longAdapter below does the
     * same for the three long properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "event")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    /**
     * Filled on the first use of the default-argument path. Volatile makes the cached value
     * visible across threads, and concurrent first calls at worst each look up the constructor
     * before one write wins.
     */
    @Volatile
    private var constructorRef: Constructor<MaxErrorResetEvent>? = null

    /**
     * Produces "GeneratedJsonAdapter(MaxErrorResetEvent)"; 40 is only the builder's starting
     * capacity.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(")
        append("MaxErrorResetEvent")
        append(')')
    }

    /**
     * Reads one JSON object. Unknown keys are skipped and a repeated key keeps its last value. A
     * missing asset_id fails with Util.missingProperty only after the object is closed.
     */
    override fun fromJson(reader: JsonReader): MaxErrorResetEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // Primitive locals start at 0, not null, because the reflective path unboxes them into int
        // and long slots even when their default is used; a null there would make newInstance
        // throw.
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
        // A cleared bit marks a defaulted constructor parameter that was read from the JSON.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any key not listed there,
            // including name.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // asset_id has no default, so it clears no mask bit.
                0 -> {
                    assetId = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId", "asset_id", reader)
                }
                // There is no default here, so an explicit null and a missing key both leave
                // assetUuid null.
                1 -> assetUuid = assetUuidAdapter.fromJson(reader)
                // Each bit's index is the constructor parameter position. event is parameter 2, so
                // it clears bit 4. Position 3 is the transient name, which is why uuid clears
                // 0x10.
                2 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    uuid = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask = mask and 0x10.inv()
                }
                4 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 0x20.inv()
                }
                5 -> {
                    userId = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask = mask and 0x40.inv()
                }
                6 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask = mask and 0x80.inv()
                }
                7 -> {
                    deviceType = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask = mask and 0x100.inv()
                }
                8 -> {
                    os = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask = mask and 0x200.inv()
                }
                9 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask = mask and 0x400.inv()
                }
                10 -> {
                    deviceId = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask = mask and 0x800.inv()
                }
                // An explicit null still clears the bit, so it overrides the
                // ClientEvent.externalDeviceId default; only an absent key keeps that default.
                11 -> {
                    externalDeviceId = assetUuidAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }
                12 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask = mask and 0x2000.inv()
                }
                13 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask = mask and 0x4000.inv()
                }
                14 -> {
                    clientVersion = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask = mask and 0x8000.inv()
                }
                15 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 0x10000.inv()
                }
            }
        }
        reader.endObject()
        // All defaulted parameters except the transient name were present: call the constructor directly.
        return if (mask == -131061) {
            // Worked mask: clearing bits 2 and 4 through 16 removes 0x1FFF4 from -1, giving
            // -131061. Bits 0, 1 and 3 stay set because asset_id, asset_uuid and name never clear
            // them. On this path, every cast and !! below is backed by a cleared bit.
            MaxErrorResetEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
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
            // Any absent defaulted key leads here. For example, a payload without timestamp leaves
            // bit 0x20 set and the mask at -131029. The lookup lists the 17 parameter types in
            // declaration order, then the int mask and the marker type that identify the synthetic
            // constructor.
            @Suppress("UNCHECKED_CAST")
            val constructorRef = this.constructorRef ?: MaxErrorResetEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow that same order. null fills the name slot, and any slot whose
            // bit is still set is replaced by its default, so placeholder nulls and zeros never
            // reach the object. The trailing null fills the marker.
            constructorRef.newInstance(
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
                    null)
        }
    }

    /**
     * Writes the keys in the order of options, leaving out name, through the same shared adapters
     * used for reading.
     */
    override fun toJson(writer: JsonWriter, value: MaxErrorResetEvent?) {
        // A null event is rejected rather than written as JSON null; a caller that needs JSON null
        // must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        assetIdAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        assetUuidAdapter.toJson(writer, value.assetUuid)
        writer.name("event")
        intAdapter.toJson(writer, value.event)
        writer.name("uuid")
        assetIdAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        assetIdAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        assetIdAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        assetIdAdapter.toJson(writer, value.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        assetIdAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        assetUuidAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        assetIdAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value.platform)
        writer.endObject()
    }
}
