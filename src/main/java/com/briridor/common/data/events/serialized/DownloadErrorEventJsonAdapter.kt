/*
 * Converts DownloadErrorEvent objects to and from JSON objects with snake_case keys, using Moshi.
 * fromJson reads the object's keys once and stores each value in a local. For every present
 * property that has a default, it also clears a bit in mask0. It then builds the event in one of
 * two ways: a direct constructor call when every defaulted JSON property was present, or otherwise
 * a reflected defaults constructor that takes mask0. toJson writes the same keys in a fixed order.
 * The delegate adapters come from the Moshi instance at construction and are shared by both
 * directions.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class DownloadErrorEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadErrorEvent>() {
    /**
     * The key order here fixes the index that selectName returns, and the when branches in
     * fromJson match on those numbers. Inserting or reordering a key means renumbering those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
        "source_file", "source_line", "error_code", "error_message", "sub_error_code",
        "sub_error_message", "event_instances", "pelvara", "event", "uuid", "timestamp", "user_id",
        "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform")

    /**
     * There is one adapter for each value type and nullability, reused by every property of that
     * shape. This String? adapter serves assetId, sourceFile, errorMessage and the other nullable
     * strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assetId")

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null. intAdapter below
     * uses the primitive type, for properties that must hold a number.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "sourceLine")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "errorCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<DownloadErrorEvent>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(").append("DownloadErrorEvent").append(')') }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): DownloadErrorEvent {
        // Each parsed value is held here until the object ends. Defaulted primitives start at 0 or
        // 0L only so the constructor's primitive slots get a value, which is ignored while the
        // matching mask0 bit is still set.
        var assetId: String? = null
        var assetUuid: String? = null
        var sourceFile: String? = null
        var sourceLine: Int? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var subErrorCode: Int? = null
        var subErrorMessage: String? = null
        var eventInstances: Int? = 0
        var pelvara: Int? = null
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
        // Starts with all 32 bits set. Each present defaulted property clears the bit at its
        // constructor parameter position; for example, sourceFile is parameter 2, so its bit is
        // 0x4. A bit left set makes the defaults constructor use the declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped together with their values. A repeated key overwrites
            // the earlier value and clears the same bit again, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // assetId and assetUuid have no mask bit. When absent they stay null and are
                // passed as null rather than defaulted.
                0 -> assetId = nullableStringAdapter.fromJson(reader)
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    sourceFile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    sourceLine = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    // errorCode has no default and no bit. A null here fails at once, while a
                    // missing key fails later, at construction, with missingProperty.
                    errorCode = intAdapter.fromJson(reader)
                    if (errorCode == null) {
                        throw Util.unexpectedNull("errorCode", "error_code", reader)
                    }

                }
                5 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    subErrorCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    subErrorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    // Non-null defaulted properties may be absent but reject an explicit null. The
                    // exception names both the Kotlin parameter and the JSON key.
                    eventInstances = intAdapter.fromJson(reader)
                    if (eventInstances == null) {
                        throw Util.unexpectedNull("eventDataInstances", "event_instances", reader)
                    }

                    mask0 = mask0 and 0x100.inv()
                }
                // pelvara has no default and no mask bit. When absent it stays null.
                9 -> pelvara = nullableIntAdapter.fromJson(reader)
                10 -> {
                    event = intAdapter.fromJson(reader)
                    if (event == null) {
                        throw Util.unexpectedNull("event", "event", reader)
                    }

                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    // The bit is 0x1000 because the name parameter sits at position 11, between
                    // event and uuid. Its own bit, 0x800, is never cleared.
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull("uuid", "uuid", reader)
                    }

                    mask0 = mask0 and 0x1000.inv()
                }
                12 -> {
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }

                    mask0 = mask0 and 0x2000.inv()
                }
                13 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "user_id", reader)
                    }

                    mask0 = mask0 and 0x4000.inv()
                }
                14 -> {
                    appState = intAdapter.fromJson(reader)
                    if (appState == null) {
                        throw Util.unexpectedNull("appState", "application_state", reader)
                    }

                    mask0 = mask0 and 0x8000.inv()
                }
                15 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull("deviceType", "device_type", reader)
                    }

                    mask0 = mask0 and 0x10000.inv()
                }
                16 -> {
                    os = stringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull("os", "operating_system", reader)
                    }

                    mask0 = mask0 and 0x20000.inv()
                }
                17 -> {
                    bearer = intAdapter.fromJson(reader)
                    if (bearer == null) {
                        throw Util.unexpectedNull("bearer", "bearer", reader)
                    }

                    mask0 = mask0 and 0x40000.inv()
                }
                18 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "device_id", reader)
                    }

                    mask0 = mask0 and 0x80000.inv()
                }
                19 -> {
                    // externalDeviceId is nullable yet still has a bit. An explicit null clears
                    // the bit and overrides the default, while an absent key keeps the default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                20 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                    if (deviceCreated == null) {
                        throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    }

                    mask0 = mask0 and 0x200000.inv()
                }
                21 -> {
                    userCreated = longAdapter.fromJson(reader)
                    if (userCreated == null) {
                        throw Util.unexpectedNull("userCreated", "user_created", reader)
                    }

                    mask0 = mask0 and 0x400000.inv()
                }
                22 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                    if (clientVersion == null) {
                        throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    }

                    mask0 = mask0 and 0x800000.inv()
                }
                23 -> {
                    platform = intAdapter.fromJson(reader)
                    if (platform == null) {
                        throw Util.unexpectedNull("platform", "platform", reader)
                    }

                    mask0 = mask0 and 0x1000000.inv()
                }
            }
        }
        reader.endObject()
        // 0xfe000a13 leaves set only three groups of bits: bits 25 to 31, above the 25 parameters;
        // bits 0, 1, 4 and 9, for the properties without defaults; and bit 11, for name. So it
        // matches only when every other bit was cleared. If source_file is absent, bit 2 stays
        // set, mask0 is 0xfe000a17, and the reflective branch runs.
        if (mask0 == 0xfe000a13.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DownloadErrorEvent(
                assetId = assetId,
                assetUuid = assetUuid,
                sourceFile = sourceFile,
                sourceLine = sourceLine,
                errorCode = errorCode ?: throw Util.missingProperty("errorCode", "error_code", reader),
                errorMessage = errorMessage,
                subErrorCode = subErrorCode,
                subErrorMessage = subErrorMessage,
                eventDataInstances = eventInstances as Int,
                pelvara = pelvara,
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
            // At least one defaulted JSON property was absent. So the Kotlin defaults constructor
            // is used, taking the 25 parameters plus the int mask and a marker argument, and it
            // fills in defaults for the set bits.
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Parameter types must match position by position: primitive types for non-null
                // Int and Long, boxed types for nullable ones. Any mismatch makes
                // getDeclaredConstructor throw NoSuchMethodException.
                localConstructor = DownloadErrorEvent::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            // Arguments follow the same positions. name is passed as null because its bit stays
            // set, and the final null fills the marker slot.
            return localConstructor!!.newInstance(
                assetId,
                assetUuid,
                sourceFile,
                sourceLine,
                errorCode ?: throw Util.missingProperty("errorCode", "error_code", reader),
                errorMessage,
                subErrorCode,
                subErrorMessage,
                eventInstances,
                pelvara,
                event,
                /*name = */null as String?,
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
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DownloadErrorEvent?)  {
        // A null value is refused here; writing JSON null needs the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property except name is written, in the key order of options. Whether null values
        // appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("asset_id")
        nullableStringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("source_file")
        nullableStringAdapter.toJson(writer, value.sourceFile)
        writer.name("source_line")
        nullableIntAdapter.toJson(writer, value.sourceLine)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value.errorMessage)
        writer.name("sub_error_code")
        nullableIntAdapter.toJson(writer, value.subErrorCode)
        writer.name("sub_error_message")
        nullableStringAdapter.toJson(writer, value.subErrorMessage)
        writer.name("event_instances")
        intAdapter.toJson(writer, value.eventDataInstances)
        writer.name("pelvara")
        nullableIntAdapter.toJson(writer, value.pelvara)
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
}
