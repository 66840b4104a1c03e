/*
 * Converts AdsRefreshEvent to and from a flat JSON object with snake_case names, using Moshi
 * adapters for String, nullable String, Int, Double and Long. fromJson matches each incoming name
 * against options, reads the value with the adapter for its type, and clears a bit in mask0 for
 * each property whose constructor parameter has a default. After the loop it either calls the
 * constructor directly or calls the Kotlin synthetic defaults constructor, found by reflection and
 * cached in constructorRef. toJson writes the twenty names back in a fixed order, and that cached
 * constructor is the only state kept between calls.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only here, to look up the five value adapters once; each adapter then
 * serves every property of its type.
 */
class AdsRefreshEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdsRefreshEvent>() {
    /**
     * selectName returns a name's position in this list, so the order here fixes the numbers of
     * the when-branches in fromJson, and the two must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id",
        "asset_uuid",
        "ads_provider",
        "ads_refresh_status",
        "ads_refresh_duration_seconds",
        "ads_refresh_media_count",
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
        "platform"
    )

    /**
     * The third argument is only a name Moshi may use in messages; this adapter reads and writes
     * every non-null String property, not just assetId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Serves assetUuid and externalDeviceId, where a JSON null yields null instead of an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * javaPrimitiveType is non-null for Int, Double and Long, so the !! here and below cannot
     * throw.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "adsProvider")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "adsRefreshDurationSeconds")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    /**
     * Filled on the first fromJson call that needs defaults. Two threads may both look it up, and
     * the later write replaces an equivalent Constructor. The parameter types in that lookup must
     * match AdsRefreshEvent's constructor exactly, followed by the int mask and the marker, or
     * getDeclaredConstructor throws NoSuchMethodException.
     */
    @Volatile
    private var constructorRef: Constructor<AdsRefreshEvent>? = null

    /**
     * A non-null property that arrives as JSON null fails at once inside the loop, while a
     * property that is absent fails only after the object is closed, and only if it has no
     * default.
     */
    override fun fromJson(reader: JsonReader): AdsRefreshEvent {
        // These six have no defaults and start as null; assetUuid may stay null, and any of the
        // other five still null after the loop throws missingProperty.
        var assetId: String? = null
        var assetUuid: String? = null
        var adsProvider: Int? = null
        var adsRefreshStatus: Int? = null
        var adsRefreshDurationSeconds: Double? = null
        var adsRefreshMediaCount: Int? = null
        // The zeros are placeholders. newInstance must unbox a non-null value for each primitive
        // parameter, and whenever the matching bit stays set, the constructor ignores the
        // placeholder and uses its own default.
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
        // Each cleared bit marks a constructor parameter with a default that was read from JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the name is not in options; the value is skipped so the reader stays
            // positioned on the next name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // Throwing here gives an error that names both the property and the JSON key, and
                // it happens before the value could be replaced by a later duplicate key.
                0 -> assetId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assetId", "asset_id", reader)

                // No bit is cleared because assetUuid has no default, so an absent key and an
                // explicit null both end as null.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)

                2 -> adsProvider = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adsProvider", "ads_provider", reader)

                3 -> adsRefreshStatus = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "adsRefreshStatus", "ads_refresh_status",
                        reader
                    )

                4 -> adsRefreshDurationSeconds = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "adsRefreshDurationSeconds",
                        "ads_refresh_duration_seconds", reader
                    )

                5 -> adsRefreshMediaCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "adsRefreshMediaCount",
                        "ads_refresh_media_count", reader
                    )

                6 -> {
                    event = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("event", "event", reader)
                    // The bit matches event's constructor position 6. A duplicate "event" key
                    // overwrites the value and clears the same bit again.
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    uuid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    // From here on, the bit is one more than the option index: constructor
                    // position 7 is a String parameter with no JSON name, and uuid sits at
                    // position 8.
                    mask0 = mask0 and (1 shl 8).inv()
                }

                8 -> {
                    timestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }

                9 -> {
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }

                10 -> {
                    applicationState =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "appState", "application_state",
                                reader
                            )
                    mask0 = mask0 and (1 shl 11).inv()
                }

                11 -> {
                    deviceType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }

                12 -> {
                    operatingSystem = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }

                13 -> {
                    bearer = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }

                14 -> {
                    deviceId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }

                15 -> {
                    // An explicit JSON null still clears bit 16, so the constructor receives null
                    // instead of its default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }

                16 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }

                17 -> {
                    userCreated = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }

                18 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }

                19 -> {
                    platform = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }

                else -> {}
            }
        }
        reader.endObject()
        // 0xffe000bf has only bits 6 and 8 to 20 cleared, exactly the fourteen defaulted
        // properties read from JSON. Bit 7 never changes, so the unnamed parameter always takes
        // its default, as it does in the direct call. On this path every cast below succeeds,
        // because each variable got a non-null value when its bit was cleared. Example: JSON
        // without "platform" leaves bit 20 set, so mask0 is 0xffe000bf plus 0x100000, and the
        // reflective branch runs.
        if (mask0 == 0xffe000bf.toInt()) {
            // All parameters with defaults that come from JSON are set, invoke the constructor directly
            return AdsRefreshEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                adsProvider = adsProvider ?: throw Util.missingProperty(
                    "adsProvider", "ads_provider",
                    reader
                ),
                adsRefreshStatus = adsRefreshStatus ?: throw Util.missingProperty(
                    "adsRefreshStatus",
                    "ads_refresh_status", reader
                ),
                adsRefreshDurationSeconds = adsRefreshDurationSeconds
                    ?: throw Util.missingProperty(
                        "adsRefreshDurationSeconds",
                        "ads_refresh_duration_seconds", reader
                    ),
                adsRefreshMediaCount = adsRefreshMediaCount
                    ?: throw Util.missingProperty(
                        "adsRefreshMediaCount",
                        "ads_refresh_media_count", reader
                    ),
                event = event as Int,
                uuid = uuid as String,
                timestamp = timestamp as Long,
                userId = userId as String,
                appState = applicationState as Int,
                deviceType = deviceType as String,
                os = operatingSystem as String,
                bearer = bearer as Int,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated as Long,
                userCreated = userCreated as Long,
                clientVersion = clientVersion as String,
                platform = platform as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<AdsRefreshEvent> = this.constructorRef
                ?: AdsRefreshEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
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
                ).also { this.constructorRef = it }
            // Arguments follow the constructor order. The null at position 7 is discarded because
            // bit 7 stays set, mask0 tells the constructor which slots to fill with defaults, and
            // the last null fills the marker parameter. In the missing-"platform" example, the
            // placeholder 0 is passed but the object gets platform's declared default.
            return localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
                adsRefreshStatus ?: throw Util.missingProperty(
                    "adsRefreshStatus", "ads_refresh_status",
                    reader
                ),
                adsRefreshDurationSeconds ?: throw Util.missingProperty(
                    "adsRefreshDurationSeconds",
                    "ads_refresh_duration_seconds", reader
                ),
                adsRefreshMediaCount ?: throw Util.missingProperty(
                    "adsRefreshMediaCount",
                    "ads_refresh_media_count", reader
                ),
                event,
                null,
                uuid,
                timestamp,
                userId,
                applicationState,
                deviceType,
                operatingSystem,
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
    }

    /**
     * A null event is rejected rather than written as JSON null; callers that need nulls must use
     * the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: AdsRefreshEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All twenty names are written every time, defaults included, in the same order as
        // options. Nothing is written for the unnamed constructor parameter at position 7.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        // A null assetUuid or externalDeviceId goes through the writer's null handling, so whether
        // the name appears depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("ads_provider")
        intAdapter.toJson(writer, value.adsProvider)
        writer.name("ads_refresh_status")
        intAdapter.toJson(writer, value.adsRefreshStatus)
        writer.name("ads_refresh_duration_seconds")
        doubleAdapter.toJson(writer, value.adsRefreshDurationSeconds)
        writer.name("ads_refresh_media_count")
        intAdapter.toJson(writer, value.adsRefreshMediaCount)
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
     * The capacity 37 equals the result's length: 21 characters for "GeneratedJsonAdapter(", 15
     * for "AdsRefreshEvent" and 1 for ")".
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("AdsRefreshEvent")
        append(')')
    }
}
