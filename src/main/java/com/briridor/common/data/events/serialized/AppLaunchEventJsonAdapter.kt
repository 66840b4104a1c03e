/*
 * Converts AppLaunchEvent objects to and from JSON objects whose 25 snake_case keys map one-to-one
 * onto the event's properties. Reading walks the object key by key, matches each name against a
 * fixed name table and stores the value in a local variable. It rejects JSON null for every key
 * except external_device_id and records in a bit mask which defaultable keys were seen. When all
 * defaultable keys are present, the event is built with its normal constructor; otherwise a cached
 * reflective constructor receives the mask, so the omitted properties take their declared
 * defaults. Writing always emits all 25 keys in the same fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only here, to fetch one adapter per field type; each adapter is then
 * reused for every field of that type, in both directions.
 */
internal class AppLaunchEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppLaunchEvent>() {
    /**
     * Order matters: selectName returns the position of the matched key in this list. The branch
     * numbers 0–24 in fromJson and the mask bits cleared there are tied to these positions, so
     * inserting or reordering a key means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_launch_app_id", "app_launch_app_version", "sdk_build", "sdk_build_date",
        "sdk_build_info", "sdk_build_version", "app_launch_count", "device_memory_available",
        "device_memory_total", "device_storage_available", "device_storage_total", "event", "uuid", "timestamp",
        "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform"
    )

    /**
     * Shared by all eleven non-null String fields; the property name passed here does not restrict
     * which fields use it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "appLaunchAppId")

    /**
     * Serves the five Int fields: sdk_build, event, application_state, bearer and platform.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sdkBuild")

    /**
     * Serves the eight Long fields, from app_launch_count through user_created.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "appLaunchCount")

    /**
     * Only external_device_id uses this adapter, which makes it the one key whose JSON null is
     * stored rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "externalDeviceId")

    @Volatile
    private var constructorRef: Constructor<AppLaunchEvent>? = null

    /**
     * Keys 0–10 are required, but their absence is detected only after the whole object is read,
     * and then missingProperty is thrown. Keys 11–24 may be absent, and the event's constructor
     * defaults fill them in. Any key present with JSON null, except external_device_id, throws
     * unexpectedNull as soon as it is read.
     */
    override fun fromJson(reader: JsonReader): AppLaunchEvent {
        var appLaunchAppId: String? = null
        var appLaunchAppVersion: String? = null
        var sdkBuild: Int? = null
        var sdkBuildDate: String? = null
        var sdkBuildInfo: String? = null
        var sdkBuildVersion: String? = null
        var appLaunchCount: Long? = null
        var deviceMemoryAvailable: Long? = null
        var deviceMemoryTotal: Long? = null
        var deviceStorageAvailable: Long? = null
        var deviceStorageTotal: Long? = null
        // The defaultable Int and Long locals start at 0 or 0L rather than null because the
        // reflective path passes them to primitive parameters, where a null argument would make
        // newInstance fail. The real value comes from the constructor default whenever the
        // matching mask bit is still set.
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
        // All 32 bits start set. The key at index 11 clears bit 11, and each key at index n from
        // 12 to 24 clears bit n+1, because bit 12 belongs to the constructor parameter that JSON
        // never supplies. Bits 0–10 are never cleared, since the required fields are checked
        // separately.
        var mask0 = -1
        // beginObject throws unless the next token opens an object, so a top-level array or
        // primitive fails before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicated key is read again, and the later value overwrites the earlier one;
            // clearing its mask bit a second time changes nothing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value is discarded, including any nested object or array, so extra
                    // keys never fail the read.
                    reader.skipValue()
                }

                0 -> {
                    // The String adapter returns null for a JSON null, which the check below turns
                    // into an immediate error naming both the property and its JSON key.
                    appLaunchAppId = stringAdapter.fromJson(reader)
                    if (appLaunchAppId == null) {
                        throw Util.unexpectedNull(
                            "appLaunchAppId",
                            "app_launch_app_id",
                            reader
                        )
                    }
                }

                1 -> {
                    appLaunchAppVersion = stringAdapter.fromJson(reader)
                    if (appLaunchAppVersion == null) {
                        throw Util.unexpectedNull(
                            "appLaunchAppVersion",
                            "app_launch_app_version",
                            reader
                        )
                    }
                }

                2 -> {
                    sdkBuild = intAdapter.fromJson(reader)
                    if (sdkBuild == null) {
                        throw Util.unexpectedNull("sdkBuild", "sdk_build", reader)
                    }
                }

                3 -> {
                    sdkBuildDate = stringAdapter.fromJson(reader)
                    if (sdkBuildDate == null) {
                        throw Util.unexpectedNull("sdkBuildDate", "sdk_build_date", reader)
                    }
                }

                4 -> {
                    sdkBuildInfo = stringAdapter.fromJson(reader)
                    if (sdkBuildInfo == null) {
                        throw Util.unexpectedNull("sdkBuildInfo", "sdk_build_info", reader)
                    }
                }

                5 -> {
                    sdkBuildVersion = stringAdapter.fromJson(reader)
                    if (sdkBuildVersion == null) {
                        throw Util.unexpectedNull(
                            "sdkBuildVersion",
                            "sdk_build_version",
                            reader
                        )
                    }
                }

                6 -> {
                    appLaunchCount = longAdapter.fromJson(reader)
                    if (appLaunchCount == null) {
                        throw Util.unexpectedNull(
                            "appLaunchCount",
                            "app_launch_count",
                            reader
                        )
                    }
                }

                7 -> {
                    deviceMemoryAvailable = longAdapter.fromJson(reader)
                    if (deviceMemoryAvailable == null) {
                        throw Util.unexpectedNull(
                            "deviceMemoryAvailable",
                            "device_memory_available",
                            reader
                        )
                    }
                }

                8 -> {
                    deviceMemoryTotal = longAdapter.fromJson(reader)
                    if (deviceMemoryTotal == null) {
                        throw Util.unexpectedNull(
                            "deviceMemoryTotal",
                            "device_memory_total",
                            reader
                        )
                    }
                }

                9 -> {
                    deviceStorageAvailable = longAdapter.fromJson(reader)
                    if (deviceStorageAvailable == null) {
                        throw Util.unexpectedNull(
                            "deviceStorageAvailable",
                            "device_storage_available",
                            reader
                        )
                    }
                }

                10 -> {
                    deviceStorageTotal = longAdapter.fromJson(reader)
                    if (deviceStorageTotal == null) {
                        throw Util.unexpectedNull(
                            "deviceStorageTotal",
                            "device_storage_total",
                            reader
                        )
                    }
                }

                11 -> {
                    // event is the first defaultable key; from here on, each successful read also
                    // clears that key's bit in mask0.
                    event = intAdapter.fromJson(reader)
                    if (event == null) {
                        throw Util.unexpectedNull(
                            "event", "event", reader
                        )
                    }
                    // 2048 is 1 shl 11; inv() gives a mask with only bit 11 clear, so the and
                    // leaves every other bit unchanged. For example, -1 becomes -2049.
                    mask0 = mask0 and (2048.inv())
                }

                12 -> {
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull(
                            "uuid", "uuid", reader
                        )
                    }
                    // uuid sits at index 12 but clears bit 13 (8192 = 1 shl 13). This one-position
                    // shift runs through platform, which clears bit 25 (33554432).
                    mask0 = mask0 and (8192.inv())
                }

                13 -> {
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull(
                            "timestamp", "timestamp", reader
                        )
                    }
                    mask0 = mask0 and (16384.inv())
                }

                14 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull(
                            "userId", "user_id", reader
                        )
                    }
                    mask0 = mask0 and (32768.inv())
                }

                15 -> {
                    appState = intAdapter.fromJson(reader)
                    if (appState == null) {
                        throw Util.unexpectedNull(
                            "appState", "application_state", reader
                        )
                    }
                    mask0 = mask0 and (65536.inv())
                }

                16 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull(
                            "deviceType", "device_type", reader
                        )
                    }
                    mask0 = mask0 and (131072.inv())
                }

                17 -> {
                    os = stringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull(
                            "os", "operating_system", reader
                        )
                    }
                    mask0 = mask0 and (262144.inv())
                }

                18 -> {
                    bearer = intAdapter.fromJson(reader)
                    if (bearer == null) {
                        throw Util.unexpectedNull(
                            "bearer", "bearer", reader
                        )
                    }
                    mask0 = mask0 and (524288.inv())
                }

                19 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull(
                            "deviceId", "device_id", reader
                        )
                    }
                    mask0 = mask0 and (1048576.inv())
                }

                20 -> {
                    // There is no null check: an explicit JSON null clears bit 21 and reaches the
                    // constructor as null. An absent key instead leaves bit 21 set, and the
                    // constructor's default is used.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2097152.inv())
                }

                21 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                    if (deviceCreated == null) {
                        throw Util.unexpectedNull(
                            "deviceCreated", "device_created", reader
                        )
                    }
                    mask0 = mask0 and (4194304.inv())
                }

                22 -> {
                    userCreated = longAdapter.fromJson(reader)
                    if (userCreated == null) {
                        throw Util.unexpectedNull(
                            "userCreated", "user_created", reader
                        )
                    }
                    mask0 = mask0 and (8388608.inv())
                }

                23 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                    if (clientVersion == null) {
                        throw Util.unexpectedNull(
                            "clientVersion", "client_version", reader
                        )
                    }
                    mask0 = mask0 and (16777216.inv())
                }

                24 -> {
                    platform = intAdapter.fromJson(reader)
                    if (platform == null) {
                        throw Util.unexpectedNull(
                            "platform", "platform", reader
                        )
                    }
                    mask0 = mask0 and (33554432.inv())
                }
            }
        }
        // Missing required keys are reported only after this, so an object lacking sdk_build is
        // still read to its closing brace before missingProperty is thrown.
        reader.endObject()
        // 67102720 is 2^26 − 2^12 − 2^11, so its bits 11 and 13–25 are set. Its inverse equals
        // mask0 only when every key from event through platform was cleared, while bits 0–10, 12
        // and 26–31 stay set. For example, if all 25 keys are present, the normal constructor is
        // used; if platform is omitted, bit 25 stays set and the reflective branch runs.
        return if (mask0 == (67102720.inv())) {
            // In this branch the as-casts cannot fail, because each of keys 11–24 was read and
            // null-checked to get here. The required fields still go through ?: throw because no
            // mask bit tracks them.
            AppLaunchEvent(
                appLaunchAppId = appLaunchAppId ?: throw Util.missingProperty(
                    "appLaunchAppId",
                    "app_launch_app_id",
                    reader
                ),
                appLaunchAppVersion = appLaunchAppVersion ?: throw Util.missingProperty(
                    "appLaunchAppVersion", "app_launch_app_version", reader
                ),
                sdkBuild = sdkBuild ?: throw Util.missingProperty(
                    "sdkBuild", "sdk_build", reader
                ),
                sdkBuildDate = sdkBuildDate ?: throw Util.missingProperty(
                    "sdkBuildDate", "sdk_build_date", reader
                ),
                sdkBuildInfo = sdkBuildInfo ?: throw Util.missingProperty(
                    "sdkBuildInfo", "sdk_build_info", reader
                ),
                sdkBuildVersion = sdkBuildVersion ?: throw Util.missingProperty(
                    "sdkBuildVersion", "sdk_build_version", reader
                ),
                appLaunchCount = appLaunchCount ?: throw Util.missingProperty(
                    "appLaunchCount", "app_launch_count", reader
                ),
                deviceMemoryAvailable = deviceMemoryAvailable ?: throw Util.missingProperty(
                    "deviceMemoryAvailable", "device_memory_available", reader
                ),
                deviceMemoryTotal = deviceMemoryTotal ?: throw Util.missingProperty(
                    "deviceMemoryTotal", "device_memory_total", reader
                ),
                deviceStorageAvailable = deviceStorageAvailable ?: throw Util.missingProperty(
                    "deviceStorageAvailable", "device_storage_available", reader
                ),
                deviceStorageTotal = deviceStorageTotal ?: throw Util.missingProperty(
                    "deviceStorageTotal", "device_storage_total", reader
                ),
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
        } else {
            // Reflectively invoke the synthetic defaults constructor (and cache it).
            val localConstructor: Constructor<AppLaunchEvent> =
                this.constructorRef ?: AppLaunchEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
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
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The arguments must follow the parameter list above exactly: 27 values, then mask0,
            // then the marker. The thirteenth argument, null, fills the String parameter that bit
            // 12 leaves to its default. The constructor ignores any argument whose bit is set, so
            // the 0 and 0L placeholders of absent keys are discarded. An exception thrown by the
            // constructor arrives wrapped in InvocationTargetException, unlike in the direct
            // branch.
            localConstructor.newInstance(
                appLaunchAppId ?: throw Util.missingProperty(
                    "appLaunchAppId",
                    "app_launch_app_id",
                    reader
                ),
                appLaunchAppVersion ?: throw Util.missingProperty(
                    "appLaunchAppVersion", "app_launch_app_version", reader
                ),
                sdkBuild ?: throw Util.missingProperty(
                    "sdkBuild", "sdk_build", reader
                ),
                sdkBuildDate ?: throw Util.missingProperty(
                    "sdkBuildDate", "sdk_build_date", reader
                ),
                sdkBuildInfo ?: throw Util.missingProperty(
                    "sdkBuildInfo", "sdk_build_info", reader
                ),
                sdkBuildVersion ?: throw Util.missingProperty(
                    "sdkBuildVersion", "sdk_build_version", reader
                ),
                appLaunchCount ?: throw Util.missingProperty(
                    "appLaunchCount", "app_launch_count", reader
                ),
                deviceMemoryAvailable ?: throw Util.missingProperty(
                    "deviceMemoryAvailable", "device_memory_available", reader
                ),
                deviceMemoryTotal ?: throw Util.missingProperty(
                    "deviceMemoryTotal", "device_memory_total", reader
                ),
                deviceStorageAvailable ?: throw Util.missingProperty(
                    "deviceStorageAvailable", "device_storage_available", reader
                ),
                deviceStorageTotal ?: throw Util.missingProperty(
                    "deviceStorageTotal", "device_storage_total", reader
                ),
                event,
                // Constructor parameter that is not read from JSON; left to its default.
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
    }

    /**
     * Every property is written, defaulted ones included, so output read back by this adapter
     * normally takes the direct-constructor branch. If the writer is set to skip nulls and
     * external_device_id is null, that key is dropped; reading it back leaves bit 21 set, and the
     * default is applied instead of null.
     */
    override fun toJson(writer: JsonWriter, value_: AppLaunchEvent?) {
        // Nothing is written before this check, so a rejected null leaves the writer's state
        // untouched.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // These names must match the options list character for character. A misspelled name would
        // be skipped as unknown on read and then fail as missing or quietly fall back to a
        // default.
        writer.beginObject()
        writer.name("app_launch_app_id")
        stringAdapter.toJson(writer, value_.appLaunchAppId)
        writer.name("app_launch_app_version")
        stringAdapter.toJson(writer, value_.appLaunchAppVersion)
        writer.name("sdk_build")
        intAdapter.toJson(writer, value_.sdkBuild)
        writer.name("sdk_build_date")
        stringAdapter.toJson(writer, value_.sdkBuildDate)
        writer.name("sdk_build_info")
        stringAdapter.toJson(writer, value_.sdkBuildInfo)
        writer.name("sdk_build_version")
        stringAdapter.toJson(writer, value_.sdkBuildVersion)
        writer.name("app_launch_count")
        longAdapter.toJson(writer, value_.appLaunchCount)
        writer.name("device_memory_available")
        longAdapter.toJson(writer, value_.deviceMemoryAvailable)
        writer.name("device_memory_total")
        longAdapter.toJson(writer, value_.deviceMemoryTotal)
        writer.name("device_storage_available")
        longAdapter.toJson(writer, value_.deviceStorageAvailable)
        writer.name("device_storage_total")
        longAdapter.toJson(writer, value_.deviceStorageTotal)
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
        // This is the only field written through the nullable adapter; every other adapter here
        // receives non-null property values.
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

    /**
     * Names only the target type, so adapter instances cannot be told apart by this string.
     */
    override fun toString(): String =
        "GeneratedJsonAdapter(${"AppLaunchEvent"})"
}
