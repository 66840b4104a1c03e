/*
 * Converts ResetEvent to and from JSON objects for Moshi. fromJson matches each key against a
 * fixed option list and decodes its value with one of four shared delegate adapters. For every
 * defaulted field it finds, it clears one bit in an int mask. The mask then decides whether to
 * call the constructor directly or to call the default-argument constructor by reflection, which
 * is looked up once and kept in constructorRef. toJson writes every property except name in a
 * fixed order, so its output always carries all fifteen keys.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class ResetEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetEvent>() {
    /**
     * selectName returns a position in this list, so the order must match the when branches in
     * fromJson: 0 is reset_type and 14 is platform. Keys not listed here are reported as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reset_type",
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
     * Each delegate is shared by every property of its type. For example, intAdapter also decodes
     * event, application_state, bearer and platform.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "resetType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "uuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "timestamp")

    /**
     * Kept apart from stringAdapter because externalDeviceId is the only property whose JSON value
     * may be null. Every other branch turns a null result into an unexpectedNull error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "externalDeviceId")

    /**
     * The first fromJson call that takes the reflective path looks up the constructor and reuses
     * it afterwards. If two threads race on the first call, each may look it up, and the last
     * write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<ResetEvent>? = null

    /**
     * Reads one JSON object and returns the event. A key that appears twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): ResetEvent? {
        reader.beginObject()
        var resetType: Int? = null

        // These start at 0 rather than null. The reflective constructor takes primitive int and
        // long parameters, and a null cannot be unboxed into them when the key is absent. The 0 is
        // ignored because the mask bit tells the constructor to use the real default.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var applicationState: Int? = 0
        var deviceType: String? = null
        var operatingSystem: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // Bit n stands for constructor parameter n, and a set bit means "use the default".
        // resetType (bit 0) has no default, so it is never tracked. Bit 2 belongs to name, which
        // never appears in the JSON, so it stays set.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are dropped without error.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit null for reset_type fails here with unexpectedNull. An absent
                    // key fails later with missingProperty.
                    resetType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resetType",
                            "reset_type",
                            reader)
                }

                1 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                            "event", reader)
                    // event is parameter 1, so it clears 0x2. uuid is parameter 3 and clears 0x8,
                    // because 0x4 is name's bit.
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
                            reader)
                    mask = mask and 0x00000008.inv()
                }

                3 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                    mask = mask and 0x00000010.inv()
                }

                4 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                    mask = mask and 0x00000020.inv()
                }

                5 -> {
                    applicationState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "appState", "application_state", reader)
                    mask = mask and 0x00000040.inv()
                }

                6 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceType", "device_type", reader)
                    mask = mask and 0x00000080.inv()
                }

                7 -> {
                    operatingSystem = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                            "operating_system", reader)
                    mask = mask and 0x00000100.inv()
                }

                8 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                            "bearer", reader)
                    mask = mask and 0x00000200.inv()
                }

                9 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                            "device_id", reader)
                    mask = mask and 0x00000400.inv()
                }

                10 -> {
                    // An explicit null still clears the bit. So {"external_device_id": null}
                    // yields null, not the value of defaultExternalDeviceId().
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000800.inv()
                }

                11 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceCreated", "device_created", reader)
                    mask = mask and 0x00001000.inv()
                }

                12 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCreated", "user_created", reader)
                    mask = mask and 0x00002000.inv()
                }

                13 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientVersion", "client_version", reader)
                    mask = mask and 0x00004000.inv()
                }

                14 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                            "platform", reader)
                    mask = mask and 0x00008000.inv()
                }
            }
        }
        reader.endObject()
        // Every property except the transient name was present
        if (mask == -65531) {
            // Bits 1 and 3–15 are cleared, leaving -1 & ~0xFFFA = -65531. Every local then holds a
            // decoded value, so the casts and !! cannot fail, and name falls back to its ordinary
            // default.
            return ResetEvent(
                resetType = resetType ?: throw Util.missingProperty("resetType", "reset_type", reader),
                event = event!!,
                uuid = uuid as String,
                timestamp = timestamp!!,
                userId = userId as String,
                appState = applicationState!!,
                deviceType = deviceType as String,
                os = operatingSystem as String,
                bearer = bearer!!,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion as String,
                platform = platform!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<ResetEvent>? = constructorRef
            if (localConstructor == null) {
                // The argument types must list the constructor's parameters in declaration order:
                // seventeen properties (name third), then the Int mask and the marker type. If a
                // property is added or reordered in ResetEvent, this lookup fails with
                // NoSuchMethodException.
                localConstructor = ResetEvent::class.java.getDeclaredConstructor(Int::class.java,
                        Int::class.java, String::class.java, String::class.java, Long::class.java,
                        String::class.java, Int::class.java, String::class.java, String::class.java,
                        Int::class.java, String::class.java, String::class.java, Long::class.java,
                        Long::class.java, String::class.java, Int::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // null is passed for name, and the constructor replaces it because bit 2 is set. Other
            // absent fields pass their 0/null placeholders and get their defaults the same way.
            // The final null fills the marker slot.
            return localConstructor.newInstance(resetType ?: throw Util.missingProperty("resetType",
                    "reset_type", reader), event, null, uuid, timestamp, userId, applicationState,
                    deviceType, operatingSystem, bearer, deviceId, externalDeviceId, deviceCreated,
                    userCreated, clientVersion, platform, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResetEvent?) {
        if (value_ == null) {
            // A null event is rejected, not written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // name is never written. An event with any other name, after a round trip, comes back with
        // "reset".
        writer.name("reset_type")
        intAdapter.toJson(writer, value_.resetType)

        writer.name("event")
        intAdapter.toJson(writer, value_.event)

        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)

        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)

        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)

        writer.name("application_state")
        intAdapter.toJson(writer, value_.appState)

        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)

        writer.name("operating_system")
        stringAdapter.toJson(writer, value_.os)

        writer.name("bearer")
        intAdapter.toJson(writer, value_.bearer)

        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)

        writer.name("external_device_id")
        // Writes JSON null when externalDeviceId is null, so the key is always present in the
        // output.
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)

        writer.name("device_created")
        longAdapter.toJson(writer, value_.deviceCreated)

        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)

        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)

        writer.name("platform")
        intAdapter.toJson(writer, value_.platform)

        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(32)
        // Shows as GeneratedJsonAdapter(ResetEvent) in logs and errors.
        sb.append("GeneratedJsonAdapter(").append("ResetEvent").append(')')
        return sb.toString()
    }
}
