/*
 * Converts AdsBeaconsReportedEvent to and from a JSON object with snake_case keys, using Moshi.
 * fromJson matches each key against a fixed options table, stores the value in a local variable,
 * and records in a bit mask which of the fields with defaults were seen. When every defaulted
 * field was seen, it calls the constructor directly. Otherwise it looks up and caches the Kotlin
 * default-arguments constructor, then calls it through reflection so that absent fields take their
 * declared defaults. toJson writes all eighteen keys in the same order as the options table.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * One instance resolves its five element adapters once, from the given Moshi, and reuses them on
 * every call.
 */
class AdsBeaconsReportedEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdsBeaconsReportedEvent>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson. For example, "timestamp" is index 6 and is handled by branch 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id", "asset_uuid", "ads_provider",
        "ads_beacons", "event", "uuid", "timestamp", "user_id",
        "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform"
    )
    /**
     * Shared by every string key that must not be null. The last argument only names the field for
     * Moshi's lookup and error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "assetId"
    )
    /**
     * Uses the same String type as stringAdapter but is kept separate for asset_uuid and
     * external_device_id, whose JSON nulls are accepted and passed through.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "adsProvider")
    /**
     * The List type is parameterized with AdsBeacons so that Moshi resolves an adapter for the
     * elements.
     */
    private val adsBeaconsListAdapter: JsonAdapter<List<AdsBeacons>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AdsBeacons::class.java), emptySet(),
        "adsBeacons"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!, emptySet(),
        "timestamp"
    )
    @Volatile
    private var constructorRef: Constructor<AdsBeaconsReportedEvent>? = null
    /**
     * Keys may arrive in any order. assetId, adsProvider and adsBeacons have no default, so
     * missingProperty is thrown if any of them is absent. A JSON null in any non-nullable key
     * throws unexpectedNull as soon as it is read.
     */
    override fun fromJson(reader: JsonReader): AdsBeaconsReportedEvent {
        var result: AdsBeaconsReportedEvent? = null
        var assetId: String? = null
        var assetUuid: String? = null
        var adsProvider: Int? = null
        var adsBeacons: List<AdsBeacons>? = null
        // Defaulted fields start as zero or null placeholders. A placeholder reaches the object
        // only if its mask bit was cleared; otherwise the constructor applies its own default.
        var eventId: Int? = 0
        var uuid: String? = null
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

        // Every bit starts set, and each defaulted key clears its bit when read. Bit n is
        // constructor parameter n counted from zero, and in the Kotlin defaults mask a set bit
        // means "use the default".
        var mask: Int = -1
        var timestamp: Long? = 0L

        with(reader) {

            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    -1 -> {
                        // selectName returns -1 for names not in options. Skipping both the name
                        // and its value leaves the reader at the next key, so extra keys are
                        // tolerated.
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        assetId = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "assetId", "asset_id", reader
                        )
                    }
                    1 -> {
                        assetUuid = nullableStringAdapter.fromJson(this)
                    }
                    2 -> {
                        adsProvider = intAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "adsProvider", "ads_provider", reader
                        )
                    }
                    3 -> {
                        adsBeacons = adsBeaconsListAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull(
                                "adsBeacons", "ads_beacons", reader
                            )
                    }
                    4 -> {
                        eventId = intAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "event", "event", reader
                        )
                        // -0x11 is ~0x10, which clears bit 4. That is the position of event among
                        // the constructor parameters: assetId is 0, assetUuid 1, adsProvider 2 and
                        // adsBeacons 3.
                        mask = mask and -0x11
                    }
                    5 -> {
                        uuid = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "uuid", "uuid", reader
                        )
                        // This clears bit 6, not bit 5. Parameter 5 has no JSON key, so bit 5 is
                        // never cleared and that parameter always takes its default.
                        mask = mask and -0x41
                    }
                    6 -> {
                        timestamp = longAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "timestamp", "timestamp", reader
                        )
                        mask = mask and -0x81
                    }
                    7 -> {
                        userId = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "userId", "user_id", reader
                        )
                        mask = mask and -0x101
                    }
                    8 -> {
                        appState = intAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "appState", "application_state", reader
                        )
                        mask = mask and -0x201
                    }
                    9 -> {
                        deviceType = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "deviceType", "device_type", reader
                        ); mask = mask and -0x401
                    }
                    10 -> {
                        os = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("os", "operating_system", reader); mask = mask and -0x801
                    }
                    11 -> {
                        bearer = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("bearer", "bearer", reader); mask = mask and -0x1001
                    }
                    12 -> {
                        deviceId = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "deviceId", "device_id", reader
                        ); mask = mask and -0x2001
                    }
                    13 -> {
                        // The value is nullable, so an explicit JSON null still clears bit 14 and
                        // replaces the default with null.
                        externalDeviceId = nullableStringAdapter.fromJson(this); mask = mask and -0x4001
                    }
                    14 -> {
                        deviceCreated = longAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull(
                                "deviceCreated",
                                "device_created", reader
                            ); mask = mask and -0x8001
                    }
                    15 -> {
                        userCreated = longAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull(
                                "userCreated",
                                "user_created", reader
                            ); mask = mask and -0x10001
                    }
                    16 -> {
                        clientVersion = stringAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull(
                                "clientVersion",
                                "client_version", reader
                            ); mask = mask and -0x20001
                    }
                    17 -> {
                        platform = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("platform", "platform", reader); mask = mask and -0x40001
                    }
                }
            }
            endObject()
            // -0x7ffd1 equals ~0x7ffd0: every bit is set except 4 and 6 through 18. The mask
            // reaches this value only when all fourteen defaulted keys were read. For example, a
            // document missing only "platform" leaves bit 18 set and takes the reflective branch.
            if (mask == -0x7ffd1) {
                // All parameters present, we can instantiate directly
                @Suppress("UNCHECKED_CAST")
                reader.let {
                    // Parameter 5 is not named here, so it takes its default just as in the
                    // reflective path. Each !! below is on a variable that was assigned a non-null
                    // value when its mask bit was cleared.
                    val event = AdsBeaconsReportedEvent(
                        assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                        assetUuid = assetUuid,
                        adsProvider = adsProvider
                            ?: throw Util.missingProperty(
                                "adsProvider",
                                "ads_provider",
                                reader
                            ),
                        adsBeacons = adsBeacons
                            ?: throw Util.missingProperty(
                                "adsBeacons",
                                "ads_beacons",
                                reader
                            ),
                        event = eventId!!,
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
                    result = event
                }

            } else {
                // Reflectively invoke the synthetic constructor
                var localConstructor: Constructor<AdsBeaconsReportedEvent>? = constructorRef
                if (localConstructor == null) {
                    // The parameter types are the nineteen constructor parameters (the sixth is a
                    // String), then the int mask, then the marker type that selects the defaults
                    // constructor.
                    localConstructor = AdsBeaconsReportedEvent::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        List::class.java,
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
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                    constructorRef = localConstructor
                }
                // The arguments line up with the types above. The null after eventId fills
                // parameter 5, which is ignored because its bit is set, and the final null fills
                // the marker slot. Zero placeholders for absent primitives are discarded in the
                // same way.
                return localConstructor!!.newInstance(
                    assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid,
                    adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
                    adsBeacons ?: throw Util.missingProperty("adsBeacons", "ads_beacons", reader),
                    eventId, null, uuid, timestamp, userId, appState, deviceType, os, bearer, deviceId, externalDeviceId,
                    deviceCreated, userCreated, clientVersion, platform, mask, null
                )
            }
        }
        // Only the direct branch reaches this line, and it always assigns result; the reflective
        // branch returns earlier.
        return result!!
    }

    /**
     * A null event throws instead of being written as JSON null. Nullable use needs the nullSafe
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: AdsBeaconsReportedEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the defaulted ones, in the same order as the options
        // table.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("ads_provider")
        intAdapter.toJson(writer, value_.adsProvider)
        writer.name("ads_beacons")
        adsBeaconsListAdapter.toJson(writer, value_.adsBeacons)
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
        // Whether a null here is written as JSON null or left out depends on the writer's
        // serializeNulls setting.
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
        // 45 is only the builder's starting capacity. The resulting text names the event type this
        // adapter handles.
        return StringBuilder(45)
            .append("GeneratedJsonAdapter(")
            .append("AdsBeaconsReportedEvent")
            .append(')')
            .toString()
    }
}
