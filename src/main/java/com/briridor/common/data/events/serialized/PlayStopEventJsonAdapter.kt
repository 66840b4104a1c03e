/*
 * Converts PlayStopEvent to and from JSON objects through Moshi. fromJson accepts keys in any
 * order, matching each against a fixed options table and keeping its value in a local. It also
 * clears one bit of a mask for each defaulted constructor parameter it sees. When every defaulted
 * field was present, it calls the primary constructor directly. Otherwise it looks up the Kotlin
 * synthetic defaults constructor by reflection, caches it, and passes the mask so that absent
 * fields take their declared defaults. toJson writes the seventeen serialized properties in a
 * fixed order and never writes name.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [PlayStopEvent].
 */
internal class PlayStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayStopEvent>() {

    /**
     * selectName returns the position of a key in this list, and that position is the case number
     * in fromJson. Adding or reordering keys means changing the when branches to match, and toJson
     * writes in this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id", "asset_uuid", "played", "event",
        "uuid", "timestamp", "user_id",
        "application_state", "device_type", "operating_system",
        "bearer", "device_id", "external_device_id",
        "device_created", "user_created", "client_version",
        "platform")

    /**
     * One adapter per type is shared by every property of that type. stringAdapter also reads and
     * writes uuid, userId, deviceType, os, deviceId and clientVersion, even though it is labelled
     * assetId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetId")

    /**
     * Serves both assetUuid and externalDeviceId. Its results are never null-checked, because both
     * properties accept null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetUuid")

    /**
     * longAdapter serves played, timestamp, deviceCreated and userCreated, and intAdapter below
     * serves event, appState, bearer and platform.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "played")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "event")

    @Volatile
    private var constructorRef: Constructor<PlayStopEvent>? = null

    override fun toString(): String {
        // The capacity matches the result exactly: "GeneratedJsonAdapter(" is 21 characters,
        // "PlayStopEvent" is 13 and ")" is 1, giving 35.
        val result = StringBuilder(35)
        result.append("GeneratedJsonAdapter(")
            .append("PlayStopEvent")
            .append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): PlayStopEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var played: Long? = null
        // Defaulted primitives start at 0 rather than null. On the reflective path an unset one is
        // passed as a boxed 0 into a primitive parameter, which the synthetic constructor then
        // replaces with its default, whereas passing null to a primitive parameter would make
        // newInstance fail.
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

        // Bit i stands for constructor parameter i, counting name as parameter 4. A set bit means
        // "use the default", so the mask starts with every bit set, and each field read clears its
        // own bit. For example, event is parameter 3, so and-ing with 0xfffffff7 clears bit 3,
        // whose value is 8.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not in options. A repeated key overwrites the value
            // read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    assetId = stringAdapter.fromJson(reader)
                    // assetId and played have no default, so they touch no mask bit. An explicit
                    // JSON null is rejected here, while an absent key is caught after the loop by
                    // missingProperty.
                    if (assetId == null) {
                        throw Util.unexpectedNull(
                            "assetId",
                            "asset_id",
                            reader)
                    }
                }
                1 -> {
                    // assetUuid is nullable and has no default, so null is accepted and the mask
                    // is unchanged.
                    assetUuid = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    played = longAdapter.fromJson(reader)
                    if (played == null) {
                        throw Util.unexpectedNull(
                            "played",
                            "played",
                            reader)
                    }
                }
                3 -> {
                    event = intAdapter.fromJson(reader)
                    if (event == null) {
                        throw Util.unexpectedNull(
                            "event",
                            "event",
                            reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull(
                            "uuid",
                            "uuid",
                            reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                5 -> {
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp",
                            reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                6 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull(
                            "userId",
                            "user_id",
                            reader)
                    }
                    mask = mask and 0xffffff7f.toInt()
                }
                7 -> {
                    appState = intAdapter.fromJson(reader)
                    if (appState == null) {
                        throw Util.unexpectedNull(
                            "appState",
                            "application_state",
                            reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
                8 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull(
                            "deviceType",
                            "device_type",
                            reader)
                    }
                    mask = mask and 0xfffffdff.toInt()
                }
                9 -> {
                    os = stringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull(
                            "os",
                            "operating_system",
                            reader)
                    }
                    mask = mask and 0xfffffbff.toInt()
                }
                10 -> {
                    bearer = intAdapter.fromJson(reader)
                    if (bearer == null) {
                        throw Util.unexpectedNull(
                            "bearer",
                            "bearer",
                            reader)
                    }
                    mask = mask and 0xfffff7ff.toInt()
                }
                11 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull(
                            "deviceId",
                            "device_id",
                            reader)
                    }
                    mask = mask and 0xffffefff.toInt()
                }
                12 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)

                    // An explicit JSON null still clears this bit, so the constructor receives
                    // null instead of the value from getExternalDeviceId().
                    mask = mask and 0xffffdfff.toInt()
                }
                13 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                    if (deviceCreated == null) {
                        throw Util.unexpectedNull(
                            "deviceCreated",
                            "device_created",
                            reader)
                    }
                    mask = mask and 0xffffbfff.toInt()
                }
                14 -> {
                    userCreated = longAdapter.fromJson(reader)
                    if (userCreated == null) {
                        throw Util.unexpectedNull(
                            "userCreated",
                            "user_created",
                            reader)
                    }
                    mask = mask and 0xffff7fff.toInt()
                }
                15 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                    if (clientVersion == null) {
                        throw Util.unexpectedNull(
                            "clientVersion",
                            "client_version",
                            reader)
                    }
                    mask = mask and 0xfffeffff.toInt()
                }
                16 -> {
                    platform = intAdapter.fromJson(reader)
                    if (platform == null) {
                        throw Util.unexpectedNull(
                            "platform",
                            "platform",
                            reader)
                    }
                    mask = mask and 0xfffdffff.toInt()
                }
            }
        }
        reader.endObject()
        // The value 0xfffc0017 keeps bits 0 to 2 set (parameters without defaults), bit 4 set
        // (name, which is never read) and bits 18 and up set. It therefore matches only when all
        // fourteen defaulted JSON fields were read, which makes the casts below succeed, since
        // each of those values passed a null check. For example, if platform is missing, bit 17
        // (0x20000) stays set, the mask is 0xfffe0017, and the reflective path runs instead.
        if (mask == 0xfffc0017.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return PlayStopEvent(
                assetId = assetId ?: throw Util.missingProperty(
                    "assetId",
                    "asset_id",
                    reader),
                assetUuid = assetUuid,
                played = played ?: throw Util.missingProperty(
                    "played",
                    "played",
                    reader),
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
                platform = platform as Int)
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
        val localConstructor: Constructor<PlayStopEvent> = constructorRef ?:
        PlayStopEvent::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Long::class.java,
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
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the constructor so that later calls skip getDeclaredConstructor. Its
                // parameter types list the primary constructor's parameters in order, with name in
                // fifth place, followed by an Int for the mask and the marker type.
                constructorRef = it
            }
        // Arguments follow the same order as those parameter types. name gets null, and because
        // bit 4 is always set it receives "play_stop". mask tells the synthetic constructor which
        // parameters to replace, and the final null fills the marker slot.
        return localConstructor.newInstance(
            assetId ?: throw Util.missingProperty(
                "assetId",
                "asset_id",
                reader),
            assetUuid,
            played ?: throw Util.missingProperty(
                "played",
                "played",
                reader),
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

    override fun toJson(writer: JsonWriter, value_: PlayStopEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("played")
        longAdapter.toJson(writer, value_.played)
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
        writer.endObject()

    }
}
