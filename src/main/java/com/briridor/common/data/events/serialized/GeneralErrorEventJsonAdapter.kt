package com.briridor.common.data.events.serialized

import du.i0_2

import java.lang.reflect.Constructor
import java.util.Objects

import os.h_2
import os.k_2
import os.p_2
import os.s_2

import ps.b_2

/**
 * Reads and writes GeneralErrorEvent as a JSON object with the snake_case keys below. Fields that
 * declare a default and are absent from the JSON get that default.
 */
internal class GeneralErrorEventJsonAdapter(moshi: s_2) : h_2<GeneralErrorEvent>() {
    /**
     * Each key's position here is the index that the when in b matches on. Reordering or inserting
     * a key means renumbering every case and its mask bit.
     */
    private val options: k_2.b_2 = k_2.b_2.a("source_file","source_line", "error_code",
            "error_message", "sub_error_code","sub_error_message","event_instances", "event",
            "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
            "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")

    private val nullableStringAdapter: h_2<String?> = moshi.f<String?>(
            String::class.java, i0_2.e(), "sourceFile")

    /**
     * javaObjectType gives the boxed Integer, so this adapter can carry null for sourceLine and
     * subErrorCode. intAdapter below uses the primitive type and serves only non-null Int fields.
     */
    private val nullableIntAdapter: h_2<Int?> = moshi.f<Int?>(
            Int::class.javaObjectType, i0_2.e(), "sourceLine")

    private val intAdapter: h_2<Int> = moshi.f<Int>(
            Int::class.java, i0_2.e(), "errorCode")

    private val stringAdapter: h_2<String> = moshi.f<String>(
            String::class.java, i0_2.e(), "uuid")

    private val longAdapter: h_2<Long> = moshi.f<Long>(Long::class.java,
            i0_2.e(), "timestamp")

    /**
     * Cache for the reflective constructor. Two threads may both miss and look it up, and each
     * stores an equivalent constructor, so the race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GeneralErrorEvent>? = null

    override fun toString(): String {
        // 39 is the exact length: 21 characters for "GeneratedJsonAdapter(", 17 for the class name
        // and 1 for the closing parenthesis.
        val sb = StringBuilder(39).append("GeneratedJsonAdapter(").append("GeneralErrorEvent").append(')')
        return sb.toString()
    }

    override fun b(reader: k_2): GeneralErrorEvent {
        var sourceFile: String? = null
        var sourceLine: Int? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var subErrorMessage: String? = null
        var subErrorCode: Int? = null
        // Non-null Int and Long locals start at 0 rather than null because the reflective call
        // passes them to primitive parameters, where a null fails. If the field is absent, its bit
        // stays set and the 0 is replaced by the declared default.
        var eventInstances: Int? = 0
        var event: Int? = 0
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


        // All 32 bits start set. Reading a field that has a default clears the bit at that field's
        // constructor parameter position, and a bit left set makes the parameter take its default.
        // Example: uuid is parameter 9, so reading it clears 512.
        var mask0 = -1

        reader.b()

        while (reader.e()) {
            when (reader.l0(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.r0()
                    reader.t0()
                }

                0 -> {
                    sourceFile = nullableStringAdapter.b(reader)
                    mask0 = mask0 and (1u).inv().toInt()
                }

                1 -> {
                    sourceLine = nullableIntAdapter.b(reader)
                    mask0 = mask0 and (2u).inv().toInt()
                }

                // errorCode has no default, so its bit 2 is never cleared and stays set in the
                // expected mask. A missing error_code fails after the loop instead.
                2 -> {
                    errorCode = intAdapter.b(reader)
                    if (errorCode == null) {
                        throw b_2.w(
                                "errorCode", "error_code", reader
                        )
                    }
                }

                3 -> {
                    errorMessage = nullableStringAdapter.b(reader)
                    mask0 = mask0 and (8u).inv().toInt()
                }

                4 -> {
                    subErrorCode = nullableIntAdapter.b(reader)
                    mask0 = mask0 and (16u).inv().toInt()
                }

                5 -> {
                    subErrorMessage = nullableStringAdapter.b(reader)
                    mask0 = mask0 and (32u).inv().toInt()
                }

                6 -> {
                    eventInstances = intAdapter.b(reader)
                    if (eventInstances == null) {
                        throw b_2.w(
                                "eventDataInstances", "event_instances", reader
                        )
                    }
                    mask0 = mask0 and (64u).inv().toInt()
                }

                7 -> {
                    event = intAdapter.b(reader)
                    if (event == null) {
                        throw b_2.w("event", "event", reader)
                    }
                    mask0 = mask0 and (128u).inv().toInt()
                }

                8 -> {
                    uuid = stringAdapter.b(reader)
                    if (uuid == null) {
                        throw b_2.w("uuid", "uuid", reader)
                    }
                    // This is 512, not 256, because bit 8 belongs to the transient name. name has
                    // no JSON key, so it always keeps its bit.
                    mask0 = mask0 and (512u).inv().toInt()
                }

                9 -> {
                    timestamp = longAdapter.b(reader)
                    if (timestamp == null) {
                        throw b_2.w(
                                "timestamp", "timestamp", reader
                        )
                    }
                    mask0 = mask0 and (1024u).inv().toInt()
                }

                10 -> {
                    userId = stringAdapter.b(reader)
                    if (userId == null) {
                        throw b_2.w("userId", "user_id", reader)
                    }
                    mask0 = mask0 and (2048u).inv().toInt()
                }

                11 -> {
                    appState = intAdapter.b(reader)
                    if (appState == null) {
                        throw b_2.w("appState", "application_state", reader)
                    }
                    mask0 = mask0 and (4096u).inv().toInt()
                }

                12 -> {
                    deviceType = stringAdapter.b(reader)
                    if (deviceType == null) {
                        throw b_2.w("deviceType", "device_type", reader)
                    }
                    mask0 = mask0 and (8192u).inv().toInt()
                }

                13 -> {
                    os = stringAdapter.b(reader)
                    if (os == null) {
                        throw b_2.w("os", "operating_system", reader)
                    }
                    mask0 = mask0 and (16384u).inv().toInt()

                }

                14 -> {
                    bearer = intAdapter.b(reader)

                    if (bearer == null) {
                        throw b_2.w("bearer", "bearer", reader)
                    }
                    mask0 = mask0 and (32768u).inv().toInt()
                }

                15 -> {
                    deviceId = stringAdapter.b(reader)
                    if (deviceId == null) {
                        throw b_2.w("deviceId", "device_id", reader)
                    }
                    mask0 = mask0 and (65536u).inv().toInt()
                }

                16 -> {
                    externalDeviceId = nullableStringAdapter.b(reader)
                    mask0 = mask0 and (131072u).inv().toInt()
                }

                17 -> {
                    deviceCreated = longAdapter.b(reader)

                    if (deviceCreated == null) {
                        throw b_2.w(
                                "deviceCreated", "device_created", reader
                        )
                    }
                    mask0 = mask0 and (262144u).inv().toInt()
                }

                18 -> {
                    userCreated = longAdapter.b(reader)
                    if (userCreated == null) {
                        throw b_2.w(
                                "userCreated", "user_created", reader
                        )
                    }
                    mask0 = mask0 and (524288u).inv().toInt()
                }

                19 -> {
                    clientVersion = stringAdapter.b(reader)
                    if (clientVersion == null) {
                        throw b_2.w(
                                "clientVersion", "client_version", reader
                        )
                    }
                    mask0 = mask0 and (1048576u).inv().toInt()
                }

                20 -> {
                    platform = intAdapter.b(reader)
                    if (platform == null) {
                        throw b_2.w("platform", "platform", reader)
                    }

                    mask0 = mask0 and (2097152u).inv().toInt()
                }
            }
        }
        reader.d()

        // All optional fields except the transient name were read.
        return if (mask0 == 0xffc00104.toInt()) {
            // 0xffc00104 leaves set only bits 22 to 31, which match no parameter, plus bit 8 for
            // name and bit 2 for errorCode. A match means every defaulted field was read, so the
            // casts see read values and name gets its default here.
            GeneralErrorEvent(
                    sourceFile = sourceFile,
                    sourceLine = sourceLine,
                    errorCode =
                    errorCode ?: throw b_2.o(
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
            // types otherwise, then the Int that takes mask0, then b_2.c.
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
                            b_2.c
                    )
                            .also { this.constructorRef = it }

            // Arguments follow constructor order, not key order: subErrorCode comes before
            // subErrorMessage. The null in the ninth slot is name, which becomes "general_error"
            // because bit 8 is set.
            localConstructor.newInstance(
                    sourceFile,
                    sourceLine,
                    errorCode ?: throw b_2.o(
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

    override fun h(writer: p_2, value_: GeneralErrorEvent?) {

        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")

        // All 21 keys are written in options order. name has no key, so reading the output back
        // restores its default rather than any other value.
        writer.b()
        writer.j("source_file")
        nullableStringAdapter.h(writer, value_!!.sourceFile)
        writer.j("source_line")
        nullableIntAdapter.h(writer, value_.sourceLine)
        writer.j("error_code")
        intAdapter.h(writer, value_.errorCode)
        writer.j("error_message")
        nullableStringAdapter.h(writer, value_.errorMessage)
        writer.j("sub_error_code")
        nullableIntAdapter.h(writer, value_.subErrorCode)
        writer.j("sub_error_message")
        nullableStringAdapter.h(writer, value_.subErrorMessage)
        writer.j("event_instances")
        intAdapter.h(writer, value_.eventDataInstances)
        writer.j("event")
        intAdapter.h(writer, value_.event)
        writer.j("uuid")
        stringAdapter.h(writer, value_.uuid)
        writer.j("timestamp")
        longAdapter.h(writer, value_.timestamp)
        writer.j("user_id")
        stringAdapter.h(writer, value_.userId)
        writer.j("application_state")
        intAdapter.h(writer, value_.appState)
        writer.j("device_type")
        stringAdapter.h(writer, value_.deviceType)
        writer.j("operating_system")
        stringAdapter.h(writer, value_.os)
        writer.j("bearer")
        intAdapter.h(writer, value_.bearer)
        writer.j("device_id")
        stringAdapter.h(writer, value_.deviceId)
        writer.j("external_device_id")
        nullableStringAdapter.h(writer, value_.externalDeviceId)
        writer.j("device_created")
        longAdapter.h(writer, value_.deviceCreated)
        writer.j("user_created")
        longAdapter.h(writer, value_.userCreated)
        writer.j("client_version")
        stringAdapter.h(writer, value_.clientVersion)
        writer.j("platform")
        intAdapter.h(writer, value_.platform)
        writer.e()
    }
}
