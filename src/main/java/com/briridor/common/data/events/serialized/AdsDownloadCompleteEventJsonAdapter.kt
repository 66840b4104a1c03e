/*
 * Converts between AdsDownloadCompleteEvent and a JSON object with snake_case keys using Moshi.
 * fromJson matches each key to its position in options, reads the value with one of five shared
 * sub-adapters into a local, and records in mask0 which defaulted properties were present. If
 * every defaulted property is present, it calls the constructor directly. Otherwise it uses a
 * cached reflective constructor that fills the gaps with the class's Kotlin defaults. toJson
 * writes every property back under the same keys, and the only state kept between calls is that
 * cached constructor.
 */
package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * The Moshi instance is used only while the fields below are initialised, to look up sub-adapters,
 * and is not stored.
 */
class AdsDownloadCompleteEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdsDownloadCompleteEvent>() {
    /**
     * Order matters: selectName returns the index of the matched key in this list, and both the
     * when branches in fromJson and the mask bits depend on these indices, so inserting or
     * reordering a key shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "ads_provider",
        "ads_total_size_in_bytes", "ads_total_duration_seconds", "event", "uuid", "timestamp",
        "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform")

    /**
     * Despite its name, this non-null String adapter handles every required string property (uuid,
     * user_id, device_type, operating_system, device_id, client_version), not just asset_id.
     */
    private val assetIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "assetId")

    /**
     * Nullable String adapter shared by asset_uuid and external_device_id, the only two string
     * properties that may hold null.
     */
    private val assetUuidAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assetUuid")

    /**
     * One Int adapter serves every integer property; longAdapter and doubleAdapter below likewise
     * serve every Long and Double property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "adsProvider")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "adsTotalBytes")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "adsTotalDurationSeconds")

    /**
     * Filled on the first fallback to reflection; Volatile makes the stored reference visible
     * across threads, and if two threads race, both look the constructor up and either stored
     * result works.
     */
    @Volatile
    private var constructorRef: Constructor<AdsDownloadCompleteEvent>? = null

    /**
     * The capacity 46 equals the length of the produced text
     * "GeneratedJsonAdapter(AdsDownloadCompleteEvent)".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("AdsDownloadCompleteEvent").append(')')
    }

    /**
     * asset_id, ads_provider, ads_total_size_in_bytes and ads_total_duration_seconds must be
     * present: a missing one throws missingProperty and an explicit null throws unexpectedNull.
     * asset_uuid may be absent or null, which leaves null. Every other key is optional and falls
     * back to the class default, and an explicit null for any of them throws, except
     * external_device_id, where null is accepted.
     */
    override fun fromJson(reader: JsonReader): AdsDownloadCompleteEvent {
        var assetId: String? = null

        var assetUuid: String? = null

        var adsProvider: Int? = null

        var adsTotalBytes: Long? = null

        var adsTotalDurationSeconds: Double? = null

        // The 0 starting values for event, timestamp, appState, bearer, deviceCreated, userCreated
        // and platform only fill primitive argument slots; while a key's mask bit stays set, the
        // constructor ignores this value and applies the default.
        var event: Int? = 0

        var uuid: String? = null

        var timestamp: Long? = 0

        var userId: String? = null

        var appState: Int? = 0

        var deviceId: String? = null

        var os: String? = null

        var bearer: Int? = 0

        var deviceType: String? = null

        var externalDeviceId: String? = null

        var deviceCreated: Long? = 0

        var userCreated: Long? = 0

        var clientVersion: String? = null

        var platform: Int? = 0

        // mask0 starts with every bit set, bit n standing for constructor parameter n; clearing a
        // bit marks that value as supplied. Bits 0 to 4 (the required properties and asset_uuid)
        // are never cleared, and neither is bit 6, the seventh parameter, which no key fills.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and its bit is already cleared, so
            // duplicates do not change which construction path is taken.
            when (reader.selectName(options)) {
                0 -> {
                    assetId = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("assetId",
                            "asset_id", reader)
                }
                1 -> {
                    assetUuid = assetUuidAdapter.fromJson(reader)
                }
                2 -> {
                    adsProvider = intAdapter.fromJson(reader) ?: throw unexpectedNull("adsProvider", "ads_provider",
                        reader)
                }
                3 -> {
                    adsTotalBytes = longAdapter.fromJson(reader) ?: throw unexpectedNull("adsTotalBytes",
                            "ads_total_size_in_bytes", reader)
                }
                4 -> {
                    adsTotalDurationSeconds = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("adsTotalDurationSeconds",
                        "ads_total_duration_seconds", reader)
                }
                5 -> {
                    event = intAdapter.fromJson(reader) ?: throw unexpectedNull("event", "event",
                        reader)
                    // 0x20 is bit 5, matching options index 5; the bits skip 0x40, so from uuid
                    // onward each key's bit is its options index plus one, for example platform at
                    // index 18 clears bit 19.
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    uuid = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("uuid",
                            "uuid", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                7 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw unexpectedNull("timestamp", "timestamp",
                        reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                8 -> {
                    userId = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("userId", "user_id",
                        reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                9 -> {
                    appState = intAdapter.fromJson(reader) ?: throw unexpectedNull("appState", "application_state",
                        reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                10 -> {
                    deviceType = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("deviceType",
                            "device_type", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                11 -> {
                    os = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("os", "operating_system",
                        reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                12 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw unexpectedNull("bearer",
                            "bearer", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                13 -> {
                    deviceId = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("deviceId",
                            "device_id", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                14 -> {
                    // Reading null here still clears the bit, so an explicit null is passed to the
                    // constructor instead of being replaced by the default.
                    externalDeviceId = assetUuidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                15 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceCreated",
                            "device_created", reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                16 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw unexpectedNull("userCreated",
                            "user_created", reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                17 -> {
                    clientVersion = assetIdAdapter.fromJson(reader) ?: throw unexpectedNull("clientVersion",
                            "client_version", reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                18 -> {
                    platform = intAdapter.fromJson(reader) ?: throw unexpectedNull("platform",
                        "platform", reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName returns -1 without consuming an unmatched name, so the name must
                    // be skipped before its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfff0005f has bits 5 and 7 to 19 clear and bits 0 to 4, 6 and 20 to 31 set, which is
        // exactly what remains after all fourteen defaulted keys arrive. The casts below hold
        // because each variable got a non-null value when its bit was cleared, and the seventh
        // parameter takes its default by being omitted from the named call.
        if (mask0 == 0xfff0005f.toInt()) {
            // All parameters present, this will be the common case
            @Suppress("UNCHECKED_CAST")
            return AdsDownloadCompleteEvent(
                    assetId = assetId ?: throw missingProperty("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    adsProvider = adsProvider ?: throw missingProperty("adsProvider", "ads_provider", reader),
                    adsTotalBytes = adsTotalBytes ?: throw missingProperty("adsTotalBytes",
                            "ads_total_size_in_bytes", reader),
                    adsTotalDurationSeconds = adsTotalDurationSeconds ?: throw
                    missingProperty("adsTotalDurationSeconds", "ads_total_duration_seconds", reader),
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
        }

        // Reflective access. Prepare final arguments by applying indexed parameters, using the
        // Kotlin defaults for those not specified.
        val localConstructor = constructorRef ?: AdsDownloadCompleteEvent::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Arguments follow the constructor's declared order, not the options order. The null in
        // seventh position, with bit 6 still set, asks for that parameter's default, and mask0
        // tells the constructor which other slots to replace. Example: JSON lacking only platform
        // leaves bit 19 set, so mask0 is 0xfff8005f, which fails the check above and lands here,
        // where platform gets its default. Required properties are checked again here, so a
        // missing asset_id throws before any instance is built.
        return localConstructor.newInstance(
                assetId ?: throw missingProperty("assetId", "asset_id", reader),
                assetUuid,
                adsProvider ?: throw missingProperty("adsProvider", "ads_provider", reader),
                adsTotalBytes ?: throw missingProperty("adsTotalBytes", "ads_total_size_in_bytes",
                        reader),
                adsTotalDurationSeconds ?: throw missingProperty("adsTotalDurationSeconds",
                        "ads_total_duration_seconds", reader),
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
                /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Writes all nineteen keys in the same order as options; because a null value is rejected,
     * callers with a possibly null event must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: AdsDownloadCompleteEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        assetIdAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        // asset_uuid and external_device_id go through the nullable adapter, so a null property is
        // handed on to the writer instead of being rejected at this level.
        assetUuidAdapter.toJson(writer, value.assetUuid)
        writer.name("ads_provider")
        intAdapter.toJson(writer, value.adsProvider)
        writer.name("ads_total_size_in_bytes")
        longAdapter.toJson(writer, value.adsTotalBytes)
        writer.name("ads_total_duration_seconds")
        doubleAdapter.toJson(writer, value.adsTotalDurationSeconds)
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
