/*
 * Converts PelvaraInitiatedEvent to and from a JSON object whose 25 snake_case keys are listed in
 * options, using one shared Moshi adapter per value type. fromJson walks the object once and
 * matches each key by its index in options. It holds the values in locals and clears one bit of
 * mask1 for each of keys 11 to 24 that it reads. After the object ends, keys 0 to 10 must be
 * present or it throws. If every key from 11 to 24 was seen, it calls the primary constructor
 * directly; otherwise it builds the event through Kotlin's default-argument constructor, which it
 * looks up once by reflection and caches in constructorRef. toJson writes the same keys back in
 * the same order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for reading and writing [PelvaraInitiatedEvent].
 */
class PelvaraInitiatedEventJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PelvaraInitiatedEvent>() {

    /**
     * The position of each name in this list is the index that reader.selectName returns in
     * fromJson, so the order must match the when branches 0 to 24. Reordering or inserting a name
     * shifts every later branch onto the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
            "asset_uuid",
            "downloaded_pelvara_bytes",
            "downloaded_pelvara_seg",
            "drm_status",
            "expected_pelvara_bytes",
            "filled_pelvara_bytes",
            "filled_pelvara_seg",
            "play_manifest_hash",
            "play_manifest_url",
            "total_pelvara_seg",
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
            "platform")

    /**
     * Each adapter is shared by every property of its type, and the third argument only names the
     * first property that uses it. stringAdapter serves the non-null strings, and fromJson still
     * checks each result for null before accepting it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")
    /**
     * Used only for asset_uuid and external_device_id, the two keys whose JSON null is kept as
     * null instead of raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "assetUuid")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "downloadedPelvaraBytes")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "drmStatus")

    // Cached synthetic defaults constructor, resolved on first use
    @Volatile
    private var constructorRef: Constructor<PelvaraInitiatedEvent>? = null

    /** @suppress */
    override fun toString(): String {
        return "GeneratedJsonAdapter(PelvaraInitiatedEvent)"
    }

    /** @suppress */
    override fun fromJson(reader: JsonReader): PelvaraInitiatedEvent {
        // Keys 0 to 10 start as null so that a missing one can be reported after the loop by
        // missingProperty.
        var assetId: String? = null
        var assetUuid: String? = null
        var downloadedPelvaraBytes: Long? = null
        var downloadedPelvaraSeg: Long? = null
        var drmStatus: Int? = null
        var expectedPelvaraBytes: Long? = null
        var filledPelvaraBytes: Long? = null
        var filledPelvaraSeg: Long? = null
        var playManifestHash: String? = null
        var playManifestUrl: String? = null
        var totalPelvaraSeg: Long? = null
        // Keys 11 to 24 start from non-null placeholders instead, and whether each was actually
        // read is tracked in mask1.
        var platformCode: Int = 0
        var deviceName: String? = null
        var uptime: Long = 0L
        var userId: String? = null
        var processState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var networkType: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0
        // Starts with all bits set, and each of keys 11 to 24 clears one bit as it arrives: key 11
        // clears bit 11, key 12 clears bit 13, key 13 clears bit 14, and so on up to key 24
        // clearing bit 25. Bit 12 and bits 0 to 10 are never cleared here.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not in the list.
            when (this.options.let { reader.selectName(it) }) {
                -1 -> {
                    // An unknown key and its whole value, nested objects or arrays included, are
                    // skipped, so extra fields in the payload do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for a required key fails at once with unexpectedNull, which reports
                // both the property name and the JSON key. A repeated key simply overwrites the
                // earlier value.
                0 -> {
                    assetId = this.stringAdapter.fromJson(reader)
                    if (assetId == null) {
                        throw Util.unexpectedNull("assetId", "asset_id", reader)
                    }
                }

                // There is no null check here, so asset_uuid may be null or absent, and either way
                // the event receives null.
                1 -> assetUuid = this.nullableStringAdapter.fromJson(reader)

                2 -> {
                    downloadedPelvaraBytes = this.longAdapter.fromJson(reader)
                    if (downloadedPelvaraBytes == null) {
                        throw Util.unexpectedNull("downloadedPelvaraBytes", "downloaded_pelvara_bytes", reader)
                    }
                }

                3 -> {
                    downloadedPelvaraSeg = this.longAdapter.fromJson(reader)
                    if (downloadedPelvaraSeg == null) {
                        throw Util.unexpectedNull("downloadedPelvaraSeg", "downloaded_pelvara_seg", reader)
                    }
                }

                4 -> {
                    drmStatus = this.intAdapter.fromJson(reader)
                    if (drmStatus == null) {
                        throw Util.unexpectedNull("drmStatus", "drm_status", reader)
                    }
                }

                5 -> {
                    expectedPelvaraBytes = this.longAdapter.fromJson(reader)
                    if (expectedPelvaraBytes == null) {
                        throw Util.unexpectedNull("expectedPelvaraBytes", "expected_pelvara_bytes", reader)
                    }
                }

                6 -> {
                    filledPelvaraBytes = this.longAdapter.fromJson(reader)
                    if (filledPelvaraBytes == null) {
                        throw Util.unexpectedNull("filledPelvaraBytes", "filled_pelvara_bytes", reader)
                    }
                }

                7 -> {
                    filledPelvaraSeg = this.longAdapter.fromJson(reader)
                    if (filledPelvaraSeg == null) {
                        throw Util.unexpectedNull("filledPelvaraSeg", "filled_pelvara_seg", reader)
                    }
                }

                8 -> {
                    playManifestHash = this.stringAdapter.fromJson(reader)
                    if (playManifestHash == null) {
                        throw Util.unexpectedNull("playManifestHash", "play_manifest_hash", reader)
                    }
                }

                9 -> {
                    playManifestUrl = this.stringAdapter.fromJson(reader)
                    if (playManifestUrl == null) {
                        throw Util.unexpectedNull("playManifestUrl", "play_manifest_url", reader)
                    }
                }

                10 -> {
                    totalPelvaraSeg = this.longAdapter.fromJson(reader)
                    if (totalPelvaraSeg == null) {
                        throw Util.unexpectedNull("totalPelvaraSeg", "total_pelvara_seg", reader)
                    }
                }

                // From here on, each branch also clears its mask bit, so the constructor can tell
                // a key that was read from one left at its placeholder. A key read twice clears
                // the same bit again, which changes nothing.
                11 -> {
                    platformCode = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("event", "event", reader)
                    // 0xfffff7ff clears bit 11 only; from the start value, mask1 goes from -1
                    // (0xFFFFFFFF) to 0xFFFFF7FF.
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }

                12 -> {
                    deviceName = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }

                13 -> {
                    uptime = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }

                14 -> {
                    userId = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }

                15 -> {
                    processState = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }

                16 -> {
                    deviceType = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }

                17 -> {
                    os = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }

                18 -> {
                    networkType = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }

                19 -> {
                    deviceId = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask1 = mask1 and 0xffefffff.toInt()
                }

                // external_device_id accepts null but still clears bit 21, so an explicit JSON
                // null reaches the constructor as null instead of being replaced by its default.
                20 -> {
                    externalDeviceId = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffdfffff.toInt()
                }

                21 -> {
                    deviceCreated = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask1 = mask1 and 0xffbfffff.toInt()
                }

                22 -> {
                    userCreated = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask1 = mask1 and 0xff7fffff.toInt()
                }

                23 -> {
                    clientVersion = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }

                24 -> {
                    platform = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
            }
        }
        reader.endObject()
        // -67102721 is 0xFC0017FF, which has bits 11 and 13 to 25 cleared and every other bit set.
        // That value arises only when all fourteen keys from 11 to 24 were read, so every value is
        // known and the primary constructor can be called directly. If only platform is absent,
        // for example, bit 25 stays set, mask1 is 0xFE0017FF, and control falls to the reflective
        // path.
        if (mask1 == -67102721) {
            // The as String casts cannot fail on this path, because each of those keys was read
            // through a branch that throws on null. Keys 0 to 10 carry no mask bit, so they are
            // still checked here with missingProperty. The one constructor parameter not named in
            // this call takes its default value.
            return PelvaraInitiatedEvent(
                    assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid,
                    downloadedPelvaraBytes
                            ?: throw Util.missingProperty("downloadedPelvaraBytes", "downloaded_pelvara_bytes", reader),
                    downloadedPelvaraSeg
                            ?: throw Util.missingProperty("downloadedPelvaraSeg", "downloaded_pelvara_seg", reader),
                    drmStatus
                            ?: throw Util.missingProperty("drmStatus", "drm_status", reader),
                    expectedPelvaraBytes
                            ?: throw Util.missingProperty("expectedPelvaraBytes", "expected_pelvara_bytes", reader),
                    filledPelvaraBytes
                            ?: throw Util.missingProperty("filledPelvaraBytes", "filled_pelvara_bytes", reader),
                    filledPelvaraSeg
                            ?: throw Util.missingProperty("filledPelvaraSeg", "filled_pelvara_seg", reader),
                    playManifestHash
                            ?: throw Util.missingProperty("playManifestHash", "play_manifest_hash", reader),
                    playManifestUrl
                            ?: throw Util.missingProperty("playManifestUrl", "play_manifest_url", reader),
                    totalPelvaraSeg
                            ?: throw Util.missingProperty("totalPelvaraSeg", "total_pelvara_seg", reader),
                    event = platformCode,
                    uuid = deviceName as String,
                    timestamp = uptime,
                    userId = userId as String,
                    appState = processState,
                    deviceType = deviceType as String,
                    os = os as String,
                    bearer = networkType,
                    deviceId = deviceId as String,
                    externalDeviceId = externalDeviceId,
                    deviceCreated = deviceCreated,
                    userCreated = userCreated,
                    clientVersion = clientVersion as String,
                    platform = platform
            )
        } else {
            // Two threads racing here may each resolve the constructor, and the later write just
            // replaces the reference the earlier one stored.
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The first 26 types match the primary constructor's parameters in order. They are
                // followed by one Int bitmask and the marker type, and Kotlin's default-argument
                // constructor uses each set bit in that mask to apply the default for the
                // parameter at the same position.
                localConstructor = PelvaraInitiatedEvent::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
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
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                // The constructor is cached only after a successful lookup, so if
                // getDeclaredConstructor throws, the next call tries again.
                this.constructorRef = localConstructor
            }
            val localConstructor2: Constructor<PelvaraInitiatedEvent> = localConstructor

            // Keys that were not read are passed as their placeholders (0, 0L or null) with their
            // bits still set in mask1, so the constructor replaces them with its defaults.
            // Position 12 is always passed null with bit 12 set, so it always takes its default,
            // and the final null fills the marker parameter. Keys 0 to 10 are checked in parameter
            // order, so the first missing one is the one reported.
            return localConstructor2.newInstance(
                    assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid,
                    downloadedPelvaraBytes
                            ?: throw Util.missingProperty("downloadedPelvaraBytes", "downloaded_pelvara_bytes", reader),
                    downloadedPelvaraSeg
                            ?: throw Util.missingProperty("downloadedPelvaraSeg", "downloaded_pelvara_seg", reader),
                    drmStatus
                            ?: throw Util.missingProperty("drmStatus", "drm_status", reader),
                    expectedPelvaraBytes
                            ?: throw Util.missingProperty("expectedPelvaraBytes", "expected_pelvara_bytes", reader),
                    filledPelvaraBytes
                            ?: throw Util.missingProperty("filledPelvaraBytes", "filled_pelvara_bytes", reader),
                    filledPelvaraSeg
                            ?: throw Util.missingProperty("filledPelvaraSeg", "filled_pelvara_seg", reader),
                    playManifestHash
                            ?: throw Util.missingProperty("playManifestHash", "play_manifest_hash", reader),
                    playManifestUrl
                            ?: throw Util.missingProperty("playManifestUrl", "play_manifest_url", reader),
                    totalPelvaraSeg
                            ?: throw Util.missingProperty("totalPelvaraSeg", "total_pelvara_seg", reader),
                    platformCode,
                    null,
                    deviceName,
                    uptime,
                    userId,
                    processState,
                    deviceType,
                    os,
                    networkType,
                    deviceId,
                    externalDeviceId,
                    deviceCreated,
                    userCreated,
                    clientVersion,
                    platform,
                    mask1,
                    null
            )

        }
    }

    /** @suppress */
    override fun toJson(writer: JsonWriter, value: PelvaraInitiatedEvent?) {
        // A null event is rejected outright, and nullable values have to be written through
        // nullSafe(), as the message states.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, so output from here parses back through
        // fromJson with each key reaching its own branch. The constructor parameter at position 12
        // has no key, so after a round trip it holds its default.
        writer.beginObject()
        writer.name("asset_id")
        this.stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        this.nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("downloaded_pelvara_bytes")
        this.longAdapter.toJson(writer, value.downloadedPelvaraBytes)
        writer.name("downloaded_pelvara_seg")
        this.longAdapter.toJson(writer, value.downloadedPelvaraSeg)
        writer.name("drm_status")
        this.intAdapter.toJson(writer, value.drmStatus)
        writer.name("expected_pelvara_bytes")
        this.longAdapter.toJson(writer, value.expectedPelvaraBytes)
        writer.name("filled_pelvara_bytes")
        this.longAdapter.toJson(writer, value.filledPelvaraBytes)
        writer.name("filled_pelvara_seg")
        this.longAdapter.toJson(writer, value.filledPelvaraSeg)
        writer.name("play_manifest_hash")
        this.stringAdapter.toJson(writer, value.playManifestHash)
        writer.name("play_manifest_url")
        this.stringAdapter.toJson(writer, value.playManifestUrl)
        writer.name("total_pelvara_seg")
        this.longAdapter.toJson(writer, value.totalPelvaraSeg)
        writer.name("event")
        this.intAdapter.toJson(writer, value.event)
        writer.name("uuid")
        this.stringAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        this.longAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        this.stringAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        this.intAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        this.stringAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        this.stringAdapter.toJson(writer, value.os)
        writer.name("bearer")
        this.intAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        this.stringAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        // A null externalDeviceId goes through the nullable adapter, and whether the key then
        // appears with a null value depends on the writer's serializeNulls setting, as it does for
        // asset_uuid.
        this.nullableStringAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        this.longAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        this.longAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        this.stringAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        this.intAdapter.toJson(writer, value.platform)
        writer.endObject()
    }
}
