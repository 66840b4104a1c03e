/*
 * Converts GeneralErrorEvent to and from a JSON object keyed by the snake_case names in options.
 * fromJson fills one local per key and clears a bit in mask0 for each defaulted constructor
 * parameter it receives. If every such key arrived, it calls the primary constructor directly.
 * Otherwise it calls the reflective default-argument constructor, which gives missing keys their
 * Kotlin defaults. That constructor is looked up once and cached in constructorRef, while toJson
 * writes every property except name in one fixed order.
 */
package com.briridor.common.data.events.serialized


import java.lang.reflect.Constructor
import java.util.Objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

/**
 * Holds one delegate adapter per value type, and each delegate serves every property of that type.
 * The Moshi instance passed in must be able to supply String, Int and Long adapters.
 */
internal class GeneralErrorEventJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralErrorEvent>() {
    /**
     * Each key's position here is the index that the when in fromJson matches on. Reordering or inserting
     * a key means renumbering every case and its mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("source_file","source_line", "error_code",
            "error_message", "sub_error_code","sub_error_message","event_instances", "event",
            "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
            "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")

    /**
     * This one adapter serves sourceFile, errorMessage, subErrorMessage and externalDeviceId. The
     * last argument only names a property for Moshi's lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
            String::class.java, emptySet(), "sourceFile")

    /**
     * The boxed javaObjectType lets the result be null. It serves sourceLine and subErrorCode.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
            Int::class.javaObjectType, emptySet(), "sourceLine")

    /**
     * The primitive Int adapter serves errorCode, eventDataInstances, event, appState, bearer and
     * platform. fromJson turns any null it yields into unexpectedNull.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
            Int::class.java, emptySet(), "errorCode")

    /**
     * Serves uuid, userId, deviceType, os, deviceId and clientVersion, each of which is
     * null-checked after reading.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
            String::class.java, emptySet(), "uuid")

    /**
     * Serves timestamp, deviceCreated and userCreated.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
            emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<GeneralErrorEvent>? = null

    override fun toString(): String {
        // The capacity 39 is exactly the length of "GeneratedJsonAdapter(GeneralErrorEvent)",
        // which is 21 + 17 + 1 characters.
        val sb = StringBuilder(39).append("GeneratedJsonAdapter(").append("GeneralErrorEvent").append(')')
        return sb.toString()
    }

    /**
     * Duplicate keys overwrite the earlier value, and clearing a bit twice changes nothing. An
     * empty object leaves mask0 at -1 and ends in missingProperty for errorCode.
     */
    override fun fromJson(reader: JsonReader): GeneralErrorEvent {
        var sourceFile: String? = null
        var sourceLine: Int? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var subErrorMessage: String? = null
        var subErrorCode: Int? = null
        // Primitive-typed locals start at 0 rather than null because newInstance unboxes arguments
        // for primitive parameters and would reject null. A 0 placeholder is only passed while its
        // mask bit is still set, and in that case the constructor substitutes the default.
        var eventInstances: Int? = 0
        var event: Int? = 0
        // A String local still null at the end is passed with its bit set, so the constructor
        // replaces it with the default.
        var uuid: String? = null
        var timestamp: Long? = 0
        var userId: String? = null
        var appState: Int? = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0
        var userCreated: Long? = 0
        var clientVersion: String? = null
        var platform: Int? = 0


        // Starts with all 32 bits set. Bit n stands for constructor parameter n, and a cleared bit
        // tells the default-argument constructor to use the passed value. Bit 2 (errorCode), bit 8
        // (name) and bits 22 to 31 are never cleared.
        var mask0 = -1

        // Throws from the reader if the next token is not an object.
        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue follows skipName, so unknown keys are ignored whatever the shape
                    // of their value.
                    reader.skipValue()
                }

                0 -> {
                    sourceFile = nullableStringAdapter.fromJson(reader)
                    // For indexes 0 to 7 the bit matches the index, as here with bit 0.
                    mask0 = mask0 and (1u).inv().toInt()
                }

                1 -> {
                    sourceLine = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (2u).inv().toInt()
                }

                2 -> {
                    // errorCode clears no bit because it has no default. Its bit 2 stays set and
                    // is part of the pattern checked below, and an absent key is caught at
                    // construction by missingProperty.
                    errorCode = intAdapter.fromJson(reader)
                    if (errorCode == null) {
                        throw Util.unexpectedNull(
                                "errorCode", "error_code", reader
                        )
                    }
                }

                3 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8u).inv().toInt()
                }

                4 -> {
                    subErrorCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (16u).inv().toInt()
                }

                5 -> {
                    subErrorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32u).inv().toInt()
                }

                6 -> {
                    eventInstances = intAdapter.fromJson(reader)
                    if (eventInstances == null) {
                        throw Util.unexpectedNull(
                                "eventDataInstances", "event_instances", reader
                        )
                    }
                    mask0 = mask0 and (64u).inv().toInt()
                }

                7 -> {
                    event = intAdapter.fromJson(reader)
                    if (event == null) {
                        throw Util.unexpectedNull("event", "event", reader)
                    }
                    mask0 = mask0 and (128u).inv().toInt()
                }

                // From index 8 onward the bit is one higher than the index (512 is bit 9), because
                // constructor parameter 8 is name, which has no JSON key.
                8 -> {
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull("uuid", "uuid", reader)
                    }
                    mask0 = mask0 and (512u).inv().toInt()
                }

                9 -> {
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull(
                                "timestamp", "timestamp", reader
                        )
                    }
                    mask0 = mask0 and (1024u).inv().toInt()
                }

                10 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "user_id", reader)
                    }
                    mask0 = mask0 and (2048u).inv().toInt()
                }

                11 -> {
                    appState = intAdapter.fromJson(reader)
                    if (appState == null) {
                        throw Util.unexpectedNull("appState", "application_state", reader)
                    }
                    mask0 = mask0 and (4096u).inv().toInt()
                }

                12 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull("deviceType", "device_type", reader)
                    }
                    mask0 = mask0 and (8192u).inv().toInt()
                }

                13 -> {
                    os = stringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull("os", "operating_system", reader)
                    }
                    mask0 = mask0 and (16384u).inv().toInt()

                }

                14 -> {
                    bearer = intAdapter.fromJson(reader)

                    if (bearer == null) {
                        throw Util.unexpectedNull("bearer", "bearer", reader)
                    }
                    mask0 = mask0 and (32768u).inv().toInt()
                }

                15 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "device_id", reader)
                    }
                    mask0 = mask0 and (65536u).inv().toInt()
                }

                16 -> {
                    // An explicit JSON null still clears the bit, so the event keeps null rather
                    // than defaults.externalDeviceId(). Only an absent key yields the default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (131072u).inv().toInt()
                }

                17 -> {
                    deviceCreated = longAdapter.fromJson(reader)

                    if (deviceCreated == null) {
                        throw Util.unexpectedNull(
                                "deviceCreated", "device_created", reader
                        )
                    }
                    mask0 = mask0 and (262144u).inv().toInt()
                }

                18 -> {
                    userCreated = longAdapter.fromJson(reader)
                    if (userCreated == null) {
                        throw Util.unexpectedNull(
                                "userCreated", "user_created", reader
                        )
                    }
                    mask0 = mask0 and (524288u).inv().toInt()
                }

                19 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                    if (clientVersion == null) {
                        throw Util.unexpectedNull(
                                "clientVersion", "client_version", reader
                        )
                    }
                    mask0 = mask0 and (1048576u).inv().toInt()
                }

                20 -> {
                    platform = intAdapter.fromJson(reader)
                    if (platform == null) {
                        throw Util.unexpectedNull("platform", "platform", reader)
                    }

                    mask0 = mask0 and (2097152u).inv().toInt()
                }
            }
        }
        // Consumes the closing brace, leaving the reader after this object.
        reader.endObject()

        // All optional fields except the transient name were read.
        return if (mask0 == 0xffc00104.toInt()) {
            // The literal 0xffc00104 is a Long, and toInt keeps its low 32 bits: bits 2, 8 and 22
            // to 31. Matching it means all twenty defaulted keys were read with checked non-null
            // values, so the casts below cannot fail. name takes its default here.
            GeneralErrorEvent(
                    sourceFile = sourceFile,
                    sourceLine = sourceLine,
                    errorCode =
                    errorCode ?: throw Util.missingProperty(
                            "errorCode", "error_code", reader
                    ),
                    errorMessage = errorMessage,
                    subErrorMessage = subErrorMessage,
                    subErrorCode= subErrorCode,
                    eventDataInstances = eventInstances as Int,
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
            // The lookup's parameter types must match the declaration exactly, or it throws
            // NoSuchMethodException. That means boxed javaObjectType for nullable Int, primitive
            // types otherwise, then the Int that takes mask0, then Util.DEFAULT_CONSTRUCTOR_MARKER.
            val localConstructor: Constructor<GeneralErrorEvent> =
                this.constructorRef
                    ?: GeneralErrorEvent::class.java.getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaObjectType,
                            Int::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            String::class.java,
                            Int::class.java,
                            Int::class.java,
                            String::class.java,
                            String::class.java,
                            Long::class.java,
                            String::class.java,
                            Int::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.java,
                            String::class.java,
                            String::class.java,
                            Long::class.java,
                            Long::class.java,
                            String::class.java,
                            Int::class.java,
                            Int::class.java,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                            .also { this.constructorRef = it }

            // Example: {"error_code":5,"uuid":"u"} leaves mask0 at -1 with only bit 9 cleared,
            // which is 0xfffffdff and not the fast-path pattern. The constructor then takes uuid
            // from its argument and every other defaulted parameter, including the 0 placeholders,
            // from its defaults.
            localConstructor.newInstance(
                    sourceFile,
                    sourceLine,
                    errorCode ?: throw Util.missingProperty(
                            "errorCode", "error_code", reader
                    ),
                    errorMessage,
                    subErrorCode,
                    subErrorMessage,
                    eventInstances,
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
                    mask0,
                    null

            )
        }

    }

    /**
     * Writes the 21 keys of options in that order and never name. Keys holding null may be dropped
     * depending on the writer's serializeNulls setting, and reading such output back takes the
     * reflective path.
     */
    override fun toJson(writer: JsonWriter, value_: GeneralErrorEvent?) {

        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("source_file")
        // The !! only satisfies the compiler, because requireNonNull has already thrown for a null
        // value.
        nullableStringAdapter.toJson(writer, value_!!.sourceFile)
        writer.name("source_line")
        nullableIntAdapter.toJson(writer, value_.sourceLine)
        writer.name("error_code")
        intAdapter.toJson(writer, value_.errorCode)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value_.errorMessage)
        writer.name("sub_error_code")
        nullableIntAdapter.toJson(writer, value_.subErrorCode)
        writer.name("sub_error_message")
        nullableStringAdapter.toJson(writer, value_.subErrorMessage)
        writer.name("event_instances")
        intAdapter.toJson(writer, value_.eventDataInstances)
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
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value_.platform)
        // Closes the object opened by beginObject. Every name written in between must be followed
        // by exactly one value.
        writer.endObject()
    }
}
