/*
 * Converts a DownloadRequestedEvent to and from one flat JSON object with snake_case keys, using
 * Moshi. When reading, each key is matched by its position in the options table and decoded into a
 * local variable. Properties that are required and non-null throw as soon as they are null, and
 * again if they are absent at the end. Properties that have defaults clear one bit in mask0 or
 * mask1 when they are read. Once the object has been read, the event is built either through its
 * normal constructor or through a reflectively found constructor that takes the masks, and that
 * constructor is cached in constructorRef. When writing, every property is named in the same fixed
 * order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [DownloadRequestedEvent]
 */
class DownloadRequestedEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadRequestedEvent>() {

    /**
     * Cache for the constructor that takes the masks, looked up on the first read that needs it.
     * Because it is volatile, a thread that sees a stored value sees a usable one, and two threads
     * racing on the first lookup would at worst both do the lookup and store equal constructors.
     */
    @Volatile
    var constructorRef: Constructor<DownloadRequestedEvent>? = null

    /**
     * Each key's position in this list is the number that selectName returns, and fromJson's
     * branches depend on that number. Inserting, removing or reordering a name shifts every later
     * branch, so the when cases must be renumbered to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
            "ads_required",
            "ads_provider",
            "asset_audio_languages",
            "asset_audio_codecs",
            "asset_cc_languages",
            "asset_create_reason",
            "asset_expiry_date",
            "asset_expiry_after_download",
            "asset_expiry_after_play",
            "asset_manifest_file_url",
            "asset_protection_type",
            "asset_request_audio_bitrate",
            "asset_request_video_bitrate",
            "asset_selected_audio_bitrate",
            "asset_selected_video_bitrate",
            "asset_selected_video_bitrate_selection_type",
            "asset_type",
            "asset_resolutions",
            "asset_selected_resolution",
            "asset_pelvara",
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
            "platform",
        )

    /**
     * Non-null String adapter shared by every required string property. When the JSON value is
     * null, the callers turn the null result into unexpectedNull.
     */
    private val assetIdAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet(), "assetId"
        )

    /**
     * Nullable String adapter shared by assetUuid, assetResolutions and externalDeviceId, where a
     * JSON null is kept as null instead of throwing.
     */
    private val assetUuidAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java, emptySet(), "assetUuid"
        )

    /**
     * Int adapter shared by every Int property, including event, bearer and platform. Callers
     * reject null results for all of them.
     */
    private val adsRequiredAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java, emptySet(), "adsRequired"
        )

    /**
     * The boxed Long type (javaObjectType) lets null through. It is reused for the expiry and
     * bitrate properties that may be null, both on reading and on writing.
     */
    private val assetExpiryDateAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType, emptySet(), "assetExpiryDate"
        )

    /**
     * Long adapter for properties that must never be null: assetRequestVideoBitrate, timestamp,
     * deviceCreated and userCreated.
     */
    private val assetRequestVideoBitrateAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java, emptySet(), "assetRequestVideoBitrate"
        )

    /**
     * Boxed Int adapter used only for assetSelectedVideoBitrateSelectionType, so that a JSON null
     * becomes a null property.
     */
    private val assetSelectedVideoBitrateSelectionTypeAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType, emptySet(), "assetSelectedVideoBitrateSelectionType"
        )

    /**
     * Reads one JSON object into locals, checks that the required properties are present, and
     * picks a way to construct the event. Every failure is raised through Util, and messages name
     * both the Kotlin property and the JSON key.
     */
    override fun fromJson(reader: JsonReader): DownloadRequestedEvent {
        // Both masks start with every bit set. Bit n stands for constructor parameter n: mask0
        // holds parameters 0 to 31 and mask1 holds parameters 32 to 36. A defaulted property
        // clears its bit when it is read, and a bit that stays set tells the constructor to use
        // that parameter's default.
        var mask0 = -1
        var mask1 = -1
        // A null here means the key has not been seen yet. For required properties, that is
        // detected after the loop by missingProperty.
        var assetId: String? = null
        var assetUuid: String? = null
        var adsRequired: Int? = null
        var adsProvider: Int? = null
        var assetAudioLanguages: String? = null
        var assetAudioCodecs: String? = null
        var assetCCLanguages: String? = null
        var assetCreateReason: Int? = null
        var assetExpiryDate: Long? = null
        var assetExpiryAfterDownload: Long? = null
        var assetExpiryAfterPlay: Long? = null
        var assetManifestFileUrl: String? = null
        var assetProtectionType: Int? = null
        var assetRequestAudioBitrate: Long? = null
        var assetRequestVideoBitrate: Long? = null
        var assetSelectedAudioBitrate: Long? = null
        var assetSelectedVideoBitrate: Long? = null
        var assetSelectedVideoBitrateSelectionType: Int? = null
        var assetType: Int? = null
        var assetResolutions: String? = null
        var assetSelectedResolution: String? = null
        var assetPelvara: Int? = null
        // These zeros are never taken as real values for an absent key, because the key's mask bit
        // then stays set and the constructor uses the default instead.
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0L
        var userId: String? = null
        var processState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown name. If a key
            // appears twice, the later value overwrites the earlier one and clears the same bit
            // again, which has no further effect.
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present with a JSON null fails here with unexpectedNull. A key
                    // that is absent fails later with missingProperty.
                    assetId = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId", "asset_id", reader)
                }
                1 -> {
                    // This property has no mask bit, so an absent key and a JSON null both end up
                    // passed as null.
                    assetUuid = assetUuidAdapter.fromJson(reader)
                }
                2 -> {
                    adsRequired = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "adsRequired", "ads_required", reader
                    )
                }
                3 -> {
                    adsProvider = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "adsProvider", "ads_provider", reader
                    )
                }
                4 -> {
                    assetAudioLanguages = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetAudioLanguages", "asset_audio_languages", reader
                    )
                }
                5 -> {
                    assetAudioCodecs = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetAudioCodecs", "asset_audio_codecs", reader
                    )
                }
                6 -> {
                    assetCCLanguages = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetCCLanguages", "asset_cc_languages", reader
                    )
                }
                7 -> {
                    assetCreateReason = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetCreateReason", "asset_create_reason", reader
                    )
                }
                8 -> {
                    assetExpiryDate = assetExpiryDateAdapter.fromJson(reader)
                    // 0xFFFFFEFF has only bit 8 clear, which matches assetExpiryDate being
                    // constructor parameter 8. The other mask constants follow the same rule: for
                    // example, 0xFFFFDFFF clears bit 13 for assetRequestAudioBitrate.
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    assetExpiryAfterDownload = assetExpiryDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    assetExpiryAfterPlay = assetExpiryDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    assetManifestFileUrl = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetManifestFileUrl", "asset_manifest_file_url", reader
                    )
                }
                12 -> {
                    assetProtectionType = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetProtectionType", "asset_protection_type", reader
                    )
                }
                13 -> {
                    // The nullable Long adapter is reused here, so a JSON null is kept and still
                    // counts as read.
                    assetRequestAudioBitrate = assetExpiryDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }
                14 -> {
                    // This value goes through the non-null Long adapter, and the property has no
                    // mask bit, so it must both appear and be non-null.
                    assetRequestVideoBitrate = assetRequestVideoBitrateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetRequestVideoBitrate", "asset_request_video_bitrate", reader
                    )
                }
                15 -> {
                    assetSelectedAudioBitrate = assetExpiryDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }
                16 -> {
                    assetSelectedVideoBitrate = assetExpiryDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }
                17 -> {
                    // There is no mask update here, so if the key is absent the value passed is
                    // null and no default applies.
                    assetSelectedVideoBitrateSelectionType = assetSelectedVideoBitrateSelectionTypeAdapter.fromJson(reader)
                }
                18 -> {
                    assetType = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetType", "asset_type", reader
                    )
                }
                19 -> {
                    // This uses the nullable String adapter, so a JSON null is accepted but still
                    // clears bit 19.
                    assetResolutions = assetUuidAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }
                20 -> {
                    assetSelectedResolution = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetSelectedResolution", "asset_selected_resolution", reader
                    )
                }
                21 -> {
                    assetPelvara = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetPelvara", "asset_pelvara", reader
                    )
                }
                22 -> {
                    event = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "event", "event", reader
                    )
                    // Clears bit 22. Parameter 23 is never read from JSON, so the next property,
                    // uuid, uses bit 24.
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }
                23 -> {
                    uuid = assetIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    // 0xFEFFFFFF clears bit 24, because uuid is constructor parameter 24.
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
                24 -> {
                    timestamp = assetRequestVideoBitrateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xFDFFFFFF.toInt()
                }
                25 -> {
                    userId = assetIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0xFBFFFFFF.toInt()
                }
                26 -> {
                    processState = adsRequiredAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xF7FFFFFF.toInt()
                }
                27 -> {
                    deviceType = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "device_type", reader
                    )
                    mask0 = mask0 and 0xEFFFFFFF.toInt()
                } 28 -> {
                    os = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "os", "operating_system", reader
                    )
                    mask0 = mask0 and 0xDFFFFFFF.toInt()
                }
                29 -> {
                    bearer = adsRequiredAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0xBFFFFFFF.toInt()
                }
                30 -> {
                    deviceId = assetIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    // 0x7FFFFFFF clears bit 31, the sign bit of mask0. The literal already fits in
                    // an Int, so no toInt is needed.
                    mask0 = mask0 and 0x7FFFFFFF
                }
                31 -> {
                    externalDeviceId = assetUuidAdapter.fromJson(reader)
                    // From here the bits move to mask1: bit 0 is constructor parameter 32.
                    mask1 = mask1 and 0xFFFFFFFE.toInt()
                }
                32 -> {
                    deviceCreated = assetRequestVideoBitrateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask1 = mask1 and 0xFFFFFFFD.toInt()
                }
                33 -> {
                    userCreated = assetRequestVideoBitrateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask1 = mask1 and 0xFFFFFFFB.toInt()
                }
                34 -> {
                    clientVersion = assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion", "client_version", reader
                    )
                    mask1 = mask1 and 0xFFFFFFF7.toInt()
                }
                35 -> {
                    platform = adsRequiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform", "platform", reader
                    )
                    // Clears bit 4, which is parameter 36. With all five mask1 properties read,
                    // mask1 is -1 with bits 0 to 4 cleared, which is -32.
                    mask1 = mask1 and 0xFFFFFFEF.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes a nested object or array in full, so the reader
                    // stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before any construction, so a missingProperty error is raised only
        // after the whole object has been read.
        reader.endObject()

        // Every defaulted property except the 24th constructor parameter was read: call the constructor directly
        if (mask0 == 11950335 && mask1 == -32) {
            // The casts such as uuid as String hold here, because the mask check guarantees that
            // each of those keys was read, and reading a null would already have thrown.
            return DownloadRequestedEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                adsRequired = adsRequired ?: throw Util.missingProperty("adsRequired", "ads_required", reader),
                adsProvider = adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
                assetAudioLanguages = assetAudioLanguages ?: throw Util.missingProperty(
                    "assetAudioLanguages", "asset_audio_languages", reader
                ),
                assetAudioCodecs = assetAudioCodecs ?: throw Util.missingProperty(
                    "assetAudioCodecs", "asset_audio_codecs", reader
                ),
                assetCCLanguages = assetCCLanguages ?: throw Util.missingProperty(
                    "assetCCLanguages", "asset_cc_languages", reader
                ),
                assetCreateReason = assetCreateReason ?: throw Util.missingProperty(
                    "assetCreateReason", "asset_create_reason", reader
                ),
                assetExpiryDate = assetExpiryDate,
                assetExpiryAfterDownload = assetExpiryAfterDownload,
                assetExpiryAfterPlay = assetExpiryAfterPlay,
                assetManifestFileUrl = assetManifestFileUrl ?: throw Util.missingProperty(
                    "assetManifestFileUrl", "asset_manifest_file_url", reader
                ),
                assetProtectionType = assetProtectionType ?: throw Util.missingProperty(
                    "assetProtectionType", "asset_protection_type", reader
                ),
                assetRequestAudioBitrate = assetRequestAudioBitrate,
                assetRequestVideoBitrate = assetRequestVideoBitrate ?: throw Util.missingProperty(
                    "assetRequestVideoBitrate", "asset_request_video_bitrate", reader
                ),
                assetSelectedAudioBitrate = assetSelectedAudioBitrate,
                assetSelectedVideoBitrate = assetSelectedVideoBitrate,
                assetSelectedVideoBitrateSelectionType = assetSelectedVideoBitrateSelectionType,
                assetType = assetType ?: throw Util.missingProperty("assetType", "asset_type", reader),
                assetResolutions = assetResolutions,
                assetSelectedResolution = assetSelectedResolution ?: throw Util.missingProperty(
                    "assetSelectedResolution", "asset_selected_resolution", reader
                ),
                assetPelvara = assetPelvara ?: throw Util.missingProperty(
                    "assetPelvara", "asset_pelvara", reader
                ),
                event = event,
                uuid = uuid as String,
                timestamp = timestamp,
                userId = userId as String,
                appState = processState,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated,
                userCreated = userCreated,
                clientVersion = clientVersion as String,
                platform = platform
            )
        }

        // Reflective path for when at least one defaulted property was absent. The masks are
        // passed along so that the constructor fills in those defaults itself.
        var constructor = constructorRef
        if (constructor == null) {
            // The parameter types must match the JVM signature exactly. That means 37 property
            // types, where primitive or boxed follows whether the property can be null, then two
            // Int masks, then the marker type. Any mismatch makes this lookup throw.
            constructor = DownloadRequestedEvent::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Integer.TYPE,
                Integer.TYPE,
                String::class.java,
                String::class.java,
                String::class.java,
                Integer.TYPE,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                String::class.java,
                Integer.TYPE,
                Long::class.javaObjectType,
                Long::class.javaPrimitiveType,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Int::class.javaObjectType,
                Integer.TYPE,
                String::class.java,
                String::class.java,
                Integer.TYPE,
                Integer.TYPE,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                String::class.java,
                Integer.TYPE,
                String::class.java,
                String::class.java,
                Integer.TYPE,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                Integer.TYPE,
                Integer.TYPE,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // Stored so that later reads skip the reflective lookup.
            constructorRef = constructor
        }
        // Arguments follow the type list above, position by position. Required properties are
        // still checked with missingProperty. Defaulted properties that were not read pass their
        // placeholder zero or null, which is ignored because their bit is set.
        return constructor.newInstance(
            assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
            assetUuid,
            adsRequired ?: throw Util.missingProperty("adsRequired", "ads_required", reader),
            adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
            assetAudioLanguages ?: throw Util.missingProperty("assetAudioLanguages", "asset_audio_languages", reader),
            assetAudioCodecs ?: throw Util.missingProperty("assetAudioCodecs", "asset_audio_codecs", reader),
            assetCCLanguages ?: throw Util.missingProperty("assetCCLanguages", "asset_cc_languages", reader),
            assetCreateReason ?: throw Util.missingProperty("assetCreateReason", "asset_create_reason", reader),
            assetExpiryDate,
            assetExpiryAfterDownload,
            assetExpiryAfterPlay,
            assetManifestFileUrl ?: throw Util.missingProperty("assetManifestFileUrl", "asset_manifest_file_url", reader),
            assetProtectionType ?: throw Util.missingProperty("assetProtectionType", "asset_protection_type", reader),
            assetRequestAudioBitrate,
            assetRequestVideoBitrate ?: throw Util.missingProperty("assetRequestVideoBitrate", "asset_request_video_bitrate", reader),
            assetSelectedAudioBitrate,
            assetSelectedVideoBitrate,
            assetSelectedVideoBitrateSelectionType,
            assetType ?: throw Util.missingProperty("assetType", "asset_type", reader),
            assetResolutions,
            assetSelectedResolution ?: throw Util.missingProperty("assetSelectedResolution", "asset_selected_resolution", reader),
            assetPelvara ?: throw Util.missingProperty("assetPelvara", "asset_pelvara", reader),
            event,
            null,  // left to its default value
            uuid,
            timestamp,
            userId,
            processState,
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
            mask1,
            null
        )
    }

    /**
     * Writes every property of the event as one JSON object, using the same adapter for each
     * property as fromJson does.
     */
    override fun toJson(writer: JsonWriter, event: DownloadRequestedEvent?) {
        // This adapter refuses a null event instead of writing a JSON null. Callers that need null
        // support must wrap it with nullSafe, as the message says.
        if (event == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as options. Nullable properties go through nullable
        // adapters, so a null value does not throw here.
        writer.beginObject()
        writer.name("asset_id")
        assetIdAdapter.toJson(writer, event.assetId)
        writer.name("asset_uuid")
        assetUuidAdapter.toJson(writer, event.assetUuid)
        writer.name("ads_required")
        adsRequiredAdapter.toJson(writer, event.adsRequired)
        writer.name("ads_provider")
        adsRequiredAdapter.toJson(writer, event.adsProvider)
        writer.name("asset_audio_languages")
        assetIdAdapter.toJson(writer, event.assetAudioLanguages)
        writer.name("asset_audio_codecs")
        assetIdAdapter.toJson(writer, event.assetAudioCodecs)
        writer.name("asset_cc_languages")
        assetIdAdapter.toJson(writer, event.assetCCLanguages)
        writer.name("asset_create_reason")
        adsRequiredAdapter.toJson(writer, event.assetCreateReason)
        writer.name("asset_expiry_date")
        assetExpiryDateAdapter.toJson(writer, event.assetExpiryDate)
        writer.name("asset_expiry_after_download")
        assetExpiryDateAdapter.toJson(writer, event.assetExpiryAfterDownload)
        writer.name("asset_expiry_after_play")
        assetExpiryDateAdapter.toJson(writer, event.assetExpiryAfterPlay)
        writer.name("asset_manifest_file_url")
        assetIdAdapter.toJson(writer, event.assetManifestFileUrl)
        writer.name("asset_protection_type")
        adsRequiredAdapter.toJson(writer, event.assetProtectionType)
        writer.name("asset_request_audio_bitrate")
        assetExpiryDateAdapter.toJson(writer, event.assetRequestAudioBitrate)
        writer.name("asset_request_video_bitrate")
        assetRequestVideoBitrateAdapter.toJson(writer, event.assetRequestVideoBitrate)
        writer.name("asset_selected_audio_bitrate")
        assetExpiryDateAdapter.toJson(writer, event.assetSelectedAudioBitrate)
        writer.name("asset_selected_video_bitrate")
        assetExpiryDateAdapter.toJson(writer, event.assetSelectedVideoBitrate)
        writer.name("asset_selected_video_bitrate_selection_type")
        assetSelectedVideoBitrateSelectionTypeAdapter.toJson(writer, event.assetSelectedVideoBitrateSelectionType)
        writer.name("asset_type")
        adsRequiredAdapter.toJson(writer, event.assetType)
        writer.name("asset_resolutions")
        assetUuidAdapter.toJson(writer, event.assetResolutions)
        writer.name("asset_selected_resolution")
        assetIdAdapter.toJson(writer, event.assetSelectedResolution)
        writer.name("asset_pelvara")
        adsRequiredAdapter.toJson(writer, event.assetPelvara)
        writer.name("event")
        adsRequiredAdapter.toJson(writer, event.event)
        writer.name("uuid")
        assetIdAdapter.toJson(writer, event.uuid)
        writer.name("timestamp")
        assetRequestVideoBitrateAdapter.toJson(writer, event.timestamp)
        writer.name("user_id")
        assetIdAdapter.toJson(writer, event.userId)
        writer.name("application_state")
        adsRequiredAdapter.toJson(writer, event.appState)
        writer.name("device_type")
        assetIdAdapter.toJson(writer, event.deviceType)
        writer.name("operating_system")
        assetIdAdapter.toJson(writer, event.os)
        writer.name("bearer")
        adsRequiredAdapter.toJson(writer, event.bearer)
        writer.name("device_id")
        assetIdAdapter.toJson(writer, event.deviceId)
        writer.name("external_device_id")
        assetUuidAdapter.toJson(writer, event.externalDeviceId)
        writer.name("device_created")
        assetRequestVideoBitrateAdapter.toJson(writer, event.deviceCreated)
        writer.name("user_created")
        assetRequestVideoBitrateAdapter.toJson(writer, event.userCreated)
        writer.name("client_version")
        assetIdAdapter.toJson(writer, event.clientVersion)
        writer.name("platform")
        adsRequiredAdapter.toJson(writer, event.platform)
        writer.endObject()
    }

    /**
     * Names the adapter and the type it handles, so it can be told apart from other adapters in
     * logs and error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(DownloadRequestedEvent)"
    }
}
