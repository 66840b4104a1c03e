/*
 * Converts QueueForDownloadEvent to and from JSON objects with Moshi. fromJson walks the object's
 * keys through the options table and decodes each value with one of four shared delegate adapters.
 * It also records in a bitmask which defaulted properties appeared. If all of them did, it calls
 * the constructor directly; otherwise it looks up the defaults constructor by reflection once,
 * caches it, and passes the mask so Kotlin fills in what was missing. toJson writes the sixteen
 * keys in a fixed order and never writes name.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only to look up the delegate adapters at construction; the only state
 * kept between calls is the cached constructor.
 */
class QueueForDownloadEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QueueForDownloadEvent>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson match those
     * indices, so adding or reordering a key means renumbering the branches. name has no entry
     * because it is transient.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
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
     * Reused for every non-null String property (uuid, userId, deviceType and others), not only
     * assetId. A JSON null still comes back as null, which is why fromJson wraps each call in an
     * unexpectedNull check.
     */
    private val assetIdAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "assetId",
        )
    /**
     * Nullable-String counterpart used for assetUuid and externalDeviceId, where a JSON null is
     * kept as null.
     */
    private val assetUuidAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "assetUuid",
        )
    /**
     * One Int adapter serves event, appState, bearer and platform.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "event",
        )
    /**
     * One Long adapter serves timestamp, deviceCreated and userCreated.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "timestamp",
        )

    @Volatile
    private var constructorRef: Constructor<QueueForDownloadEvent>? = null

    override fun fromJson(reader: JsonReader): QueueForDownloadEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // Primitive-typed locals start at 0 rather than null because the reflective path passes
        // every argument, even unread ones, and Constructor.newInstance cannot unbox null into an
        // int or long parameter. The 0 is ignored whenever the property's mask bit still asks for
        // the default.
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
        // Holds one bit per constructor parameter in declaration order, from assetId at bit 0 to
        // platform at bit 16. All bits start set, and reading a defaulted property clears its bit.
        // A bit still set tells the defaults constructor to use that parameter's default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed, name and value alike, so the reader stays
                    // positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // assetId has no default, so it has no mask bit. A JSON null is rejected here, and
                // an absent key is caught after the loop.
                0 ->
                    assetId =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "assetId",
                            "asset_id",
                            reader,
                        )
                // assetUuid has no default either, so reading it clears no bit, and an absent key
                // just leaves it null.
                1 ->
                    assetUuid = assetUuidAdapter.fromJson(reader)
                2 -> {
                    event =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "event",
                            "event",
                            reader,
                        )
                    // event is parameter 2, so its bit is 4 = 1 shl 2. uuid uses 16 = 1 shl 4,
                    // skipping bit 3, which belongs to name. A repeated key overwrites the earlier
                    // value, and clearing the same bit again changes nothing.
                    mask = mask and 4.inv()
                }
                3 -> {
                    uuid =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "uuid",
                            "uuid",
                            reader,
                        )
                    mask = mask and 16.inv()
                }
                4 -> {
                    timestamp =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp",
                            reader,
                        )
                    mask = mask and 32.inv()
                }
                5 -> {
                    userId =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userId",
                            "user_id",
                            reader,
                        )
                    mask = mask and 64.inv()
                }
                6 -> {
                    appState =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "appState",
                            "application_state",
                            reader,
                        )
                    mask = mask and 128.inv()
                }
                7 -> {
                    deviceType =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceType",
                            "device_type",
                            reader,
                        )
                    mask = mask and 256.inv()
                }
                8 -> {
                    os =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "os",
                            "operating_system",
                            reader,
                        )
                    mask = mask and 512.inv()
                }
                9 -> {
                    bearer =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "bearer",
                            "bearer",
                            reader,
                        )
                    mask = mask and 1024.inv()
                }
                10 -> {
                    deviceId =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceId",
                            "device_id",
                            reader,
                        )
                    mask = mask and 2048.inv()
                }
                11 -> {
                    // A JSON null is accepted for externalDeviceId and still counts as supplied,
                    // so the explicit null replaces the default.
                    externalDeviceId = assetUuidAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                12 -> {
                    deviceCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceCreated",
                            "device_created",
                            reader,
                        )
                    mask = mask and 8192.inv()
                }
                13 -> {
                    userCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCreated",
                            "user_created",
                            reader,
                        )
                    mask = mask and 16384.inv()
                }
                14 -> {
                    clientVersion =
                        assetIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientVersion",
                            "client_version",
                            reader,
                        )
                    mask = mask and 32768.inv()
                }
                15 -> {
                    platform =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "platform",
                            "platform",
                            reader,
                        )
                    mask = mask and 65536.inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted property except the transient name was read, so no defaults are needed.
        if (mask == 0xfffe000b.toInt()) {
            // The constant keeps bits 0, 1 and 3 set (0xb: assetId, assetUuid, name), along with
            // bits 17 to 31 (0xfffe0000), which no property uses. Equality therefore means bits 2
            // and 4 to 16 were all cleared. The non-null casts hold because each of those
            // properties was assigned in the loop. A direct call lets Kotlin supply name's default
            // without reflection.
            return QueueForDownloadEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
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
                platform = platform as Int,
            )
        } else {
            // Reflective path, taken when at least one defaulted property was absent. The cached
            // constructor is copied into a local so the rest of the call uses one value.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<QueueForDownloadEvent>? = constructorRef
            if (localConstructor == null) {
                // Lists the 17 property types in declaration order, name included, then one Int
                // for the mask and the marker type of Kotlin's defaults constructor. A change to a
                // property's type or position in QueueForDownloadEvent must be made here and in
                // the newInstance arguments too.
                localConstructor =
                    QueueForDownloadEvent::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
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
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                this.constructorRef = localConstructor
            }
            // The arguments follow that parameter list. The null after event fills name's slot and
            // is replaced by its default because bit 3 is still set; mask fills the Int slot and
            // the last null fills the marker. Example: JSON with only asset_id and event leaves
            // mask at 0xfffffffb, so uuid, timestamp and the rest take their ClientEvent defaults
            // while event keeps the value read. If event is also absent, its default 2 replaces
            // the placeholder 0.
            return localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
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
                null,
            )
        }
    }

    /**
     * Writes the sixteen keys in the same order and under the same names that fromJson reads; name
     * is never written.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: QueueForDownloadEvent?,
    ) {
        // A null value is refused rather than written as a JSON null; Moshi's nullSafe() wrapper
        // is what handles that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        assetIdAdapter.toJson(
            writer,
            value_.assetId,
        )
        // Nullable values go through the nullable adapter; whether a null becomes a JSON null or
        // is dropped depends on that adapter and the writer's settings.
        writer.name("asset_uuid")
        assetUuidAdapter.toJson(
            writer,
            value_.assetUuid,
        )
        writer.name("event")
        intAdapter.toJson(
            writer,
            value_.event,
        )
        writer.name("uuid")
        assetIdAdapter.toJson(
            writer,
            value_.uuid,
        )
        writer.name("timestamp")
        longAdapter.toJson(
            writer,
            value_.timestamp,
        )
        writer.name("user_id")
        assetIdAdapter.toJson(
            writer,
            value_.userId,
        )
        writer.name("application_state")
        intAdapter.toJson(
            writer,
            value_.appState,
        )
        writer.name("device_type")
        assetIdAdapter.toJson(
            writer,
            value_.deviceType,
        )
        writer.name("operating_system")
        assetIdAdapter.toJson(
            writer,
            value_.os,
        )
        writer.name("bearer")
        intAdapter.toJson(
            writer,
            value_.bearer,
        )
        writer.name("device_id")
        assetIdAdapter.toJson(
            writer,
            value_.deviceId,
        )
        writer.name("external_device_id")
        assetUuidAdapter.toJson(
            writer,
            value_.externalDeviceId,
        )
        writer.name("device_created")
        longAdapter.toJson(
            writer,
            value_.deviceCreated,
        )
        writer.name("user_created")
        longAdapter.toJson(
            writer,
            value_.userCreated,
        )
        writer.name("client_version")
        assetIdAdapter.toJson(
            writer,
            value_.clientVersion,
        )
        writer.name("platform")
        intAdapter.toJson(
            writer,
            value_.platform,
        )
        writer.endObject()
    }

    /**
     * The capacity of 43 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 21 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("QueueForDownloadEvent").append(')')
        }
}
