/*
 * Converts DownloadWarningEvent to and from JSON objects with Moshi, mapping 24 snake_case keys to
 * constructor parameters. fromJson matches each key against a fixed options table and reads its
 * value with one of five delegate adapters. It also records in a bit mask which defaulted
 * parameters were present. When every defaulted key was seen it calls the constructor directly;
 * otherwise it calls the Kotlin synthetic default-argument constructor through a cached reflective
 * lookup, so absent keys take the class defaults. toJson names the same 24 keys in table order,
 * and the options table, when branches, mask bits and reflective parameter list must all stay in
 * step.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each instance holds its delegate adapters and a lazily found constructor, so one instance is
 * reused across many reads and writes; the Moshi passed in is used only by the property
 * initialisers to look those delegates up.
 */
class DownloadWarningEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadWarningEvent>() {

    /**
     * selectName returns a key's index in this table, so the order here fixes the branch numbers
     * in fromJson: asset_id is 0 and platform is 23. Inserting a key anywhere but the end shifts
     * every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id", "asset_uuid", "source_file", "source_line",
        "error_code", "error_message", "sub_error_code", "sub_error_message",
        "event_instances", "pelvara", "event", "uuid", "timestamp", "user_id",
        "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform"
    )

    /**
     * Shared by the six nullable string properties; a JSON null and an absent key both leave the
     * local null, but only a present key clears a mask bit.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "assetId"
    )
    /**
     * Uses the boxed Int type so that a JSON null becomes null for source_line, sub_error_code and
     * pelvara.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "sourceLine"
    )
    /**
     * Used for the six non-null Int properties; each read is followed by a null check that throws
     * an exception naming both the Kotlin property and the JSON key, for example errorCode and
     * error_code.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "errorCode"
    )
    /**
     * Looked up with the same String type as stringAdapter but declared non-null; the non-null
     * rule is kept by the explicit check after each read.
     */
    private val nonNullStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "uuid"
    )
    /**
     * Reads timestamp, device_created and user_created, each followed by the same null check as
     * the Int fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(), "timestamp"
    )

    @Volatile
    private var constructorRef: Constructor<DownloadWarningEvent>? =
        null

    /**
     * Missing error_code is the only absent key that fails. Any other absent key either leaves a
     * nullable parameter null or leaves its mask bit set so the class default is used. A duplicate
     * key overwrites the earlier value, and clearing a bit twice changes nothing.
     */
    override fun fromJson(reader: JsonReader): DownloadWarningEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var sourceFile: String? = null
        var sourceLine: Int? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var subErrorCode: Int? = null
        var subErrorMessage: String? = null
        // Primitive slots start at 0 rather than null because the reflective call unboxes every
        // argument; a null for an int or long parameter would make newInstance throw, even though
        // the synthetic constructor ignores that value when its mask bit is set.
        var eventDataInstances: Int? = 0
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
        // Fails before any field is read if the next token is not the start of an object, for
        // example a JSON array.
        reader.beginObject()
        // Bit n stands for constructor parameter n. All bits start set, meaning "not given", and a
        // bit is cleared when its key is read. Parameters without a default never touch the mask:
        // assetId, assetUuid, errorCode and pelvara, at bits 0, 1, 4 and 9.
        var mask: Int = -0x1
        while (reader.hasNext()) {
            // Each branch must consume exactly one value, through an adapter or skipValue, so the
            // next selectName starts on a name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the whole value, including nested objects or arrays, so unknown keys
                    // of any shape are ignored.
                    reader.skipValue()
                }
                0 -> assetId = stringAdapter.fromJson(reader)
                1 -> assetUuid = stringAdapter.fromJson(reader)
                2 -> {
                    sourceFile = stringAdapter.fromJson(reader)
                    // 0xfffffffb is every bit except bit 2 (value 4), the position of sourceFile
                    // among the constructor parameters; each later branch clears the bit equal to
                    // its own parameter index.
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    // A JSON null is stored and still clears bit 3, so an explicit null overrides
                    // the class default instead of invoking it.
                    sourceLine = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    errorCode = intAdapter.fromJson(reader)
                    // A key present with a null value fails here; an absent error_code is caught
                    // only after the loop, by missingProperty.
                    if (errorCode == null) {
                        throw Util.unexpectedNull(
                            "errorCode",
                            "error_code", reader
                        )
                    }
                }
                5 -> {
                    errorMessage = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    subErrorCode = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    subErrorMessage = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    eventDataInstances = intAdapter.fromJson(reader)
                    if (eventDataInstances == null) {
                        throw Util.unexpectedNull(
                            "eventDataInstances",
                            "event_instances", reader
                        )
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> pelvara = nullableIntAdapter.fromJson(reader)
                10 -> {
                    event = intAdapter.fromJson(reader)
                    if (event == null) {
                        throw Util.unexpectedNull(
                            "event",
                            "event", reader
                        )
                    }
                    // Bit 11 belongs to the parameter after event, which no JSON key sets, so it
                    // is never cleared and the check after the loop expects it set.
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    uuid = nonNullStringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull(
                            "uuid",
                            "uuid", reader
                        )
                    }
                    // uuid is parameter 12, one past the unread parameter 11, so from here on each
                    // bit is the option index plus one.
                    mask = mask and 0xffffefff.toInt()
                }
                12 -> {
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp", reader
                        )
                    }
                    mask = mask and 0xffffdfff.toInt()
                }
                13 -> {
                    userId = nonNullStringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull(
                            "userId",
                            "user_id", reader
                        )
                    }
                    mask = mask and 0xffffbfff.toInt()
                }
                14 -> {
                    appState = intAdapter.fromJson(reader)
                    if (appState == null) {
                        throw Util.unexpectedNull(
                            "appState",
                            "application_state", reader
                        )
                    }
                    mask = mask and 0xffff7fff.toInt()
                }
                15 -> {
                    deviceType = nonNullStringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull(
                            "deviceType",
                            "device_type", reader
                        )
                    }
                    mask = mask and 0xfffeffff.toInt()
                }
                16 -> {
                    os = nonNullStringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull(
                            "os",
                            "operating_system", reader
                        )
                    }
                    mask = mask and 0xfffdffff.toInt()
                }
                17 -> {
                    bearer = intAdapter.fromJson(reader)
                    if (bearer == null) {
                        throw Util.unexpectedNull(
                            "bearer", "bearer",
                            reader
                        )
                    }
                    mask = mask and 0xfffbffff.toInt()
                }
                18 -> {
                    deviceId = nonNullStringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull(
                            "deviceId",
                            "device_id", reader
                        )
                    }
                    mask = mask and 0xfff7ffff.toInt()
                }
                19 -> {
                    externalDeviceId = stringAdapter.fromJson(reader)
                    mask = mask and 0xffefffff.toInt()
                }
                20 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                    if (deviceCreated == null) {
                        throw Util.unexpectedNull(
                            "deviceCreated",
                            "device_created", reader
                        )
                    }
                    mask = mask and 0xffdfffff.toInt()
                }
                21 -> {
                    userCreated = longAdapter.fromJson(reader)
                    if (userCreated == null) {
                        throw Util.unexpectedNull(
                            "userCreated",
                            "user_created", reader
                        )
                    }
                    mask = mask and 0xffbfffff.toInt()
                }
                22 -> {
                    clientVersion = nonNullStringAdapter.fromJson(reader)
                    if (clientVersion == null) {
                        throw Util.unexpectedNull(
                            "clientVersion",
                            "client_version", reader
                        )
                    }
                    mask = mask and 0xff7fffff.toInt()
                }
                23 -> {
                    platform = intAdapter.fromJson(reader)
                    if (platform == null) {
                        throw Util.unexpectedNull(
                            "platform",
                            "platform", reader
                        )
                    }
                    // Bit 24 is the last parameter bit; bits 25 to 31 have no parameter and always
                    // stay set.
                    mask = mask and 0xfeffffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfe000a13 keeps only bits 0, 1, 4, 9, 11 and 25 to 31 set, so it matches only when
        // every defaulted key was read. Omitting platform alone leaves bit 24 set, giving
        // 0xff000a13, which takes the reflective branch so platform gets its default. On the
        // direct path, each !! holds because its bit was cleared only after that value passed its
        // null check.
        if (mask == 0xfe000a13.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return DownloadWarningEvent(
                assetId = assetId,
                assetUuid = assetUuid,
                sourceFile = sourceFile,
                sourceLine = sourceLine,
                errorCode = errorCode ?: throw Util.missingProperty(
                    "errorCode",
                    "error_code", reader
                ),
                errorMessage = errorMessage,
                subErrorCode = subErrorCode,
                subErrorMessage = subErrorMessage,
                eventDataInstances = eventDataInstances!!,
                pelvara = pelvara,
                event = event!!,
                uuid = uuid!!,
                timestamp = timestamp!!,
                userId = userId!!,
                appState = appState!!,
                deviceType = deviceType!!,
                os = os!!,
                bearer = bearer!!,
                deviceId = deviceId!!,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion!!,
                platform = platform!!
            )
        } else {
            // The types follow the constructor's parameters in declaration order, boxed Integer
            // where the property is Int?, then one Int for the mask and Moshi's
            // DEFAULT_CONSTRUCTOR_MARKER for the trailing parameter. Any change to the class
            // constructor must be repeated here, or getDeclaredConstructor throws
            // NoSuchMethodException.
            val localConstructor: Constructor<DownloadWarningEvent> =
                this.constructorRef ?: DownloadWarningEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.java,
                    Int::class.javaObjectType,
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
                ).also { this.constructorRef = it }
            // Call the synthetic constructor with the arguments and the mask
            // indicating which parameters were *not* passed
            return localConstructor.newInstance(
                assetId,
                assetUuid,
                sourceFile,
                sourceLine,
                errorCode ?: throw Util.missingProperty("errorCode", "error_code", reader),
                errorMessage,
                subErrorCode,
                subErrorMessage,
                eventDataInstances,
                pelvara,
                event,
                null, // uses its default argument and isn't defined in json, so is passed as null and filled in by the synthetic constructor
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

    /**
     * Nullable properties that hold null are passed to the writer as null. Whether the name is
     * kept depends on the writer's serializeNulls setting, and a dropped source_file reads back as
     * the class default rather than null.
     */
    override fun toJson(writer: JsonWriter, event: DownloadWarningEvent?) {
        if (event == null) {
            // Null is refused; callers needing nullable output wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, event.assetId)
        writer.name("asset_uuid")
        stringAdapter.toJson(writer, event.assetUuid)
        writer.name("source_file")
        stringAdapter.toJson(writer, event.sourceFile)
        writer.name("source_line")
        nullableIntAdapter.toJson(writer, event.sourceLine)
        writer.name("error_code")
        intAdapter.toJson(writer, event.errorCode)
        writer.name("error_message")
        stringAdapter.toJson(writer, event.errorMessage)
        writer.name("sub_error_code")
        nullableIntAdapter.toJson(writer, event.subErrorCode)
        writer.name("sub_error_message")
        stringAdapter.toJson(writer, event.subErrorMessage)
        writer.name("event_instances")
        intAdapter.toJson(writer, event.eventDataInstances)
        writer.name("pelvara")
        nullableIntAdapter.toJson(writer, event.pelvara)
        writer.name("event")
        intAdapter.toJson(writer, event.event)
        writer.name("uuid")
        nonNullStringAdapter.toJson(writer, event.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, event.timestamp)
        writer.name("user_id")
        nonNullStringAdapter.toJson(writer, event.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, event.appState)
        writer.name("device_type")
        nonNullStringAdapter.toJson(writer, event.deviceType)
        writer.name("operating_system")
        nonNullStringAdapter.toJson(writer, event.os)
        writer.name("bearer")
        intAdapter.toJson(writer, event.bearer)
        writer.name("device_id")
        nonNullStringAdapter.toJson(writer, event.deviceId)
        writer.name("external_device_id")
        stringAdapter.toJson(writer, event.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, event.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, event.userCreated)
        writer.name("client_version")
        nonNullStringAdapter.toJson(writer, event.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, event.platform)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 42 is the exact result length: 21 characters for GeneratedJsonAdapter(, 20 for
        // DownloadWarningEvent and 1 for the closing parenthesis.
        return StringBuilder(42).apply {
            append("GeneratedJsonAdapter(").append("DownloadWarningEvent").append(')')
        }.toString()
    }
}
