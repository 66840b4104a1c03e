/*
 * Converts PlayStartEvent to and from a JSON object with Moshi. fromJson matches each key against
 * a fixed option list and decodes its value with a per-type delegate adapter. It records in a bit
 * mask which defaulted properties appeared. It then calls either the primary constructor or the
 * defaults constructor, which it finds by reflection and caches. toJson writes every property
 * except name in one fixed key order, so constructorRef is the only mutable state.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayStartEventJsonAdapter(moshi: Moshi) : JsonAdapter<PlayStartEvent>() {

    /**
     * The key order fixes the index that selectName returns, from asset_id = 0 to platform = 16,
     * and the when branches below follow it. A "name" member in the input has no entry here, so it
     * is skipped like any unknown key.
     */
    private val options =
            JsonReader.Options.of("asset_id", "asset_uuid", "ttff", "event", "uuid", "timestamp",
                    "user_id", "application_state", "device_type", "operating_system",
                    "bearer", "device_id", "external_device_id", "device_created",
                    "user_created", "client_version", "platform")

    /**
     * This adapter is shared by every non-null String property: asset_id, uuid, user_id,
     * device_type, operating_system, device_id and client_version. A JSON null makes the callers
     * below throw unexpectedNull.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "assetId")

    /**
     * Used for asset_uuid and external_device_id, the two properties that may hold null, so null
     * passes through on both read and write.
     */
    private val nullableStringAdapter =
            moshi.adapter<String?>(String::class.java, emptySet(), "assetUuid")

    private val doubleAdapter = moshi.adapter<Double>(Double::class.java, emptySet(), "ttff")

    /**
     * Serves event, application_state, bearer and platform.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "event")

    /**
     * Serves timestamp, device_created and user_created.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<PlayStartEvent>? = null

    /**
     * Reads one JSON object. Each matched key fills its local, and a repeated key keeps its last
     * value. assetId and ttff have no default and must appear: a missing one raises
     * missingProperty and a null one raises unexpectedNull.
     */
    override fun fromJson(reader: JsonReader): PlayStartEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var ttff: Double? = null
        // Starting at zero instead of null keeps the argument unboxable for the primitive int
        // parameter of the reflective call below. While bit 3 of mask is set, that constructor
        // takes the default 11 instead. The same holds for the other primitive locals.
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
        // Bit i stands for constructor parameter i, and a set bit means "use the default". Reading
        // a defaulted property clears its bit; for example, event is parameter 3, so 8.inv()
        // clears bit 3. Bits 0 to 2 and 18 to 31 are never cleared, and bit 4 belongs to name,
        // which never comes from JSON.
        var mask: Int = 0.inv()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // -1 means the key is not in options. Both the name and its value must be
                    // consumed so the reader stays aligned on the next member.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    assetId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("assetId", "asset_id", reader)
                }

                // asset_uuid has no default and no mask bit. If it is absent, it stays null, which
                // the constructor accepts.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)

                2 -> {
                    ttff = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("ttff", "ttff", reader)
                }

                3 -> {
                    event = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("event", "event", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    uuid = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask = mask and 32.inv()
                }

                5 -> {
                    timestamp = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 64.inv()
                }

                6 -> {
                    userId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask = mask and 128.inv()
                }

                7 -> {
                    applicationState = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask = mask and 256.inv()
                }

                8 -> {
                    deviceType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask = mask and 512.inv()
                }

                9 -> {
                    operatingSystem = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask = mask and 1024.inv()
                }

                10 -> {
                    bearer = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask = mask and 2048.inv()
                }

                11 -> {
                    deviceId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask = mask and 4096.inv()
                }

                12 -> {
                    // Bit 13 is cleared even for a JSON null, so an explicit null is kept. Only an
                    // absent key lets EventDefaults.externalDeviceId() supply the value.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }

                13 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceCreated",
                                    "device_created", reader)
                    mask = mask and 16384.inv()
                }

                14 -> {
                    userCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userCreated",
                                    "user_created", reader)
                    mask = mask and 32768.inv()
                }

                15 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion",
                                    "client_version", reader)
                    mask = mask and 65536.inv()
                }

                16 -> {
                    platform = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 131072.inv()
                }
            }
        }
        reader.endObject()

        // 0xfffc0017 keeps bits 0, 1, 2, 4 and 18 upward set. So it matches only when all 14
        // defaulted JSON properties, event through platform, were read. In that case the casts and
        // !! see non-null values, and name gets "play_start" from the plain constructor.
        return if (mask == 0xfffc0017.toInt()) {
            // all parameters with defaults were read, call the constructor directly:
            PlayStartEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId",
                            "asset_id", reader),
                    assetUuid = assetUuid,
                    ttff = ttff ?: throw Util.missingProperty("ttff", "ttff", reader),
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
            // Otherwise the Kotlin defaults constructor is used. It takes the 18 declared
            // parameter types, then the Int mask, then the marker type. The lookup runs once and
            // is kept in constructorRef for later calls.
            val localConstructor: Constructor<PlayStartEvent> =
                    this.constructorRef ?: PlayStartEvent::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, Double::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, String::class.java, String::class.java,
                            Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            String::class.java, String::class.java, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, String::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }

            // name is passed as null with bit 4 set, so the constructor substitutes "play_start".
            // Any parameter whose bit is still set also gets its default. For example, a payload
            // lacking only platform gives mask 0xfffe0017, and platform then comes from
            // EventDefaults.platform(). The trailing null fills the marker slot.
            localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId",
                        "asset_id", reader), assetUuid,
                ttff ?: throw Util.missingProperty("ttff", "ttff", reader),
                event, null, uuid, timestamp, userId, applicationState, deviceType, operatingSystem,
                bearer, deviceId, externalDeviceId, deviceCreated, userCreated, clientVersion,
                platform, mask, null)
        }
    }

    /**
     * Writes every property except name, in the same key order as options. Under JsonWriter's
     * default setting, which omits null members, a null externalDeviceId is left out. Reading it
     * back then yields EventDefaults.externalDeviceId() instead of null.
     */
    override fun toJson(writer: JsonWriter, value: PlayStartEvent?) {
        // A null value is rejected rather than written as JSON null; wrapping this adapter with
        // nullSafe() allows it.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("ttff")
        doubleAdapter.toJson(writer, value.ttff)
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

    /**
     * The capacity 36 equals the result's length: 21 for the prefix, 14 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(")
        append("PlayStartEvent")
        append(')')
    }
}
