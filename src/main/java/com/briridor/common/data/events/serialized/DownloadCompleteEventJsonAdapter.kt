/*
 * Converts DownloadCompleteEvent values to and from JSON objects with snake_case keys, using
 * Moshi. Reading walks the object once, matching each key against a prebuilt option list and
 * decoding its value with one of five shared per-type adapters, while a bitmask records which
 * defaulted fields were seen. When all of them were seen, the constructor is called directly.
 * Otherwise a reflective constructor that takes the mask is looked up once, cached, and invoked so
 * the class fills in its own defaults. Writing emits every keyed field in a fixed order.
 */
package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DownloadCompleteEventJsonAdapter(
    moshi: Moshi
): JsonAdapter<DownloadCompleteEvent>()  {

    /**
     * selectName returns the position of the matched key in this list, so the order here must stay
     * in step with the numbered branches in fromJson and with the key names toJson writes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
     "asset_id", "asset_uuid", "current_size", "asset_duration",
     "download_elapse", "event", "uuid", "timestamp", "user_id",
     "application_state", "device_type", "operating_system", "bearer",
     "device_id", "external_device_id", "device_created", "user_created",
     "client_version", "platform")

    /**
     * One adapter per value type, reused by every field of that type in both directions; the
     * nullable String adapter serves only the two fields that may hold null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
     String::class.java, emptySet(), "assetId")

    private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
     "assetUuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
     emptySet(), "currentSize")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!,
     emptySet(), "assetDuration")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
     "downloadElapse")

    /**
     * Reflective constructor, looked up on the first read that lacks a defaulted field and reused
     * after that. Volatile makes a stored value visible to other threads; two threads racing here
     * may both look it up, and either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadCompleteEvent>? = null

    /**
     * Rejects an explicit JSON null on every non-nullable field as soon as it is read, but reports
     * absent required fields only after the whole object is consumed. A repeated key simply
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): DownloadCompleteEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var currentSize: Long? = null
        var assetDuration: Double? = null
        var downloadElapse: Int? = null
        // The defaulted primitive fields start at zero rather than null because the reflective
        // path passes them as primitive arguments even when absent, and a null could not be
        // unboxed there; the constructor ignores the value whenever that field's mask bit is still
        // set.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var applicationState: Int? = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // Starts with all bits set; each defaulted field clears its own bit when read: event bit
        // 5, uuid bit 7, then one bit per field up to platform at bit 19. Bit 6 is never cleared,
        // because that constructor slot is never filled from JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // unexpectedNull fires on an explicit JSON null, unlike missingProperty, which
                    // fires later only when the key never appeared at all.
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetId",
                        "asset_id", reader)
                }
                // assetUuid is nullable and has no default, so it touches no mask bit; if the key
                // is absent it simply stays null.
                1 -> assetUuid = optionalStringAdapter.fromJson(reader)
                2 -> {
                    currentSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currentSize",
                        "current_size", reader)
                }
                3 -> {
                    assetDuration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetDuration",
                        "asset_duration", reader)
                }
                4 -> {
                    downloadElapse = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "downloadElapse",
                        "download_elapse", reader)
                }
                5 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    // Clears bit 5 (0x20), marking event as supplied.
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                7 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp",
                        "timestamp", reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                8 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                9 -> {
                    applicationState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                10 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "device_type", reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                11 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0xFFFFEFFF.toInt()
                }
                12 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }
                13 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }
                14 -> {
                    // Explicit null is accepted here and the bit is still cleared, so a JSON null
                    // replaces the constructor's default for externalDeviceId.
                    externalDeviceId = optionalStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }
                15 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceCreated",
                        "device_created", reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }
                16 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCreated",
                        "user_created", reader)
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }
                17 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion",
                        "client_version", reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }
                18 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform", "platform", reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if only platform is absent, bit 19 stays set, mask0 is 0xFFF8005F instead of
        // 0xFFF0005F, and the reflective branch runs.
        if (mask0 == 0xFFF0005F.toInt()) {
            // Every defaulted property that is read from JSON was present, so the constructor is called directly
            return DownloadCompleteEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                currentSize = currentSize ?: throw Util.missingProperty("currentSize", "current_size",
                    reader),
                assetDuration = assetDuration ?: throw Util.missingProperty("assetDuration",
                    "asset_duration", reader),
                downloadElapse = downloadElapse ?: throw Util.missingProperty("downloadElapse",
                    "download_elapse", reader),
                event = event!!,
                uuid = uuid as String,
                timestamp = timestamp!!,
                userId = userId as String,
                appState = applicationState!!,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer!!,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion as String,
                platform = platform!!)
        } else {
            var localConstructor: Constructor<DownloadCompleteEvent>? = this.constructorRef
            if (localConstructor == null) {
                // The parameter types mirror the class's synthetic defaults constructor: the
                // twenty declared parameters in order, then an Int mask and the marker. Adding,
                // removing or reordering a property means this list, the argument list below and
                // the mask bits must all change together, or the lookup throws
                // NoSuchMethodException at run time.
                localConstructor = DownloadCompleteEvent::class.java.getDeclaredConstructor(String::class.java
                    , String::class.java, Long::class.java, Double::class.java, Int::class.java,
                    Int::class.java, String::class.java, String::class.java, Long::class.java,
                    String::class.java, Int::class.java, String::class.java, String::class.java,
                    Int::class.java, String::class.java, String::class.java, Long::class.java,
                    Long::class.java, String::class.java, Int::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Argument 6 is null with its bit left set, so the class supplies that parameter's
            // default; any absent defaulted field is likewise passed as its null or zero
            // placeholder and replaced by its default. The five fields without defaults still
            // throw missingProperty while the arguments are evaluated, before the constructor
            // runs.
            return localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                currentSize ?: throw Util.missingProperty("currentSize", "current_size", reader),
                assetDuration ?: throw Util.missingProperty("assetDuration", "asset_duration", reader),
                downloadElapse ?: throw Util.missingProperty("downloadElapse", "download_elapse", reader),
                event,
                null,
                uuid,
                timestamp,
                userId,
                applicationState,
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
                null) // DefaultConstructorMarker
        }
    }

    /**
     * Writes all nineteen keys in the same order as options, including asset_uuid and
     * external_device_id when they hold null. The unkeyed seventh constructor parameter has no key
     * here, so its value is never written.
     */
    override fun toJson(writer: JsonWriter, event_: DownloadCompleteEvent?) {
        // A null event is refused rather than written as JSON null; callers that need nulls must
        // wrap this adapter with nullSafe().
        if (event_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, event_.assetId)
        writer.name("asset_uuid")
        optionalStringAdapter.toJson(writer, event_.assetUuid)
        writer.name("current_size")
        longAdapter.toJson(writer, event_.currentSize)
        writer.name("asset_duration")
        doubleAdapter.toJson(writer, event_.assetDuration)
        writer.name("download_elapse")
        intAdapter.toJson(writer, event_.downloadElapse)
        writer.name("event")
        intAdapter.toJson(writer, event_.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, event_.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, event_.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, event_.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, event_.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, event_.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, event_.os)
        writer.name("bearer")
        intAdapter.toJson(writer, event_.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, event_.deviceId)
        writer.name("external_device_id")
        optionalStringAdapter.toJson(writer, event_.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, event_.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, event_.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, event_.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, event_.platform)
        writer.endObject()
    }

    /**
     * The capacity of 43 is the exact length of the result: 21 characters for the prefix, 21 for
     * the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("DownloadCompleteEvent").append(')')
    }
}
