package com.briridor.common.data.events.serialized

import java.lang.reflect.Constructor
import os.h_2
import os.k_2
import os.p_2
import os.s_2
import ps.b_2

/**
 * Maps MaxErrorResetEvent to and from a JSON object. All non-null String fields share
 * assetIdAdapter and both nullable ones share assetUuidAdapter. intAdapter and longAdapter serve
 * every Int and Long field.
 */
class MaxErrorResetEventJsonAdapter(moshi: s_2) : h_2<MaxErrorResetEvent>() {
    /**
     * The order of these names fixes the option indices used by the branches in b(). Name is
     * absent because it is transient.
     */
    private val options: k_2.b_2 = k_2.b_2.a("asset_id", "asset_uuid", "event", "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")
    private val assetIdAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "assetId")
    private val assetUuidAdapter: h_2<String?> = moshi.f(String::class.java, emptySet(), "assetUuid")
    private val intAdapter: h_2<Int> = moshi.f(Int::class.javaPrimitiveType!!, emptySet(), "event")
    private val longAdapter: h_2<Long> = moshi.f(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    /**
     * Caches the reflective constructor lookup. Threads may race to fill it, but each finds the
     * same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<MaxErrorResetEvent>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(")
        append("MaxErrorResetEvent")
        append(')')
    }

    /**
     * Fields may arrive in any order, and unknown names are skipped. A missing or null asset_id
     * throws, as does an explicit null in any other non-null field.
     */
    override fun b(reader: k_2): MaxErrorResetEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // These zeros are placeholders. When a field is missing, its mask bit stays set and the
        // constructor replaces the value with its default.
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
        // A cleared bit marks a defaulted constructor parameter that was read from the JSON.
        var mask: Int = -1

        reader.b()
        while (reader.e()) {
            when (reader.l0(options)) {
                -1 -> {
                    // For an unknown name, skip both the name and its value so the next property
                    // is read from the right place.
                    reader.r0()
                    reader.t0()
                }
                0 -> {
                    assetId = assetIdAdapter.b(reader) ?: throw b_2.w("assetId", "asset_id", reader)
                }
                // asset_uuid accepts null and has no default, so it takes no mask bit and stays
                // null when missing.
                1 -> assetUuid = assetUuidAdapter.b(reader)
                2 -> {
                    event = intAdapter.b(reader) ?: throw b_2.w("event", "event", reader)
                    // Bit positions follow constructor parameter order: assetId is bit 0 and the
                    // transient name is bit 3, so uuid is 0x10 and platform is 0x10000.
                    mask = mask and 4.inv()
                }
                3 -> {
                    uuid = assetIdAdapter.b(reader) ?: throw b_2.w("uuid", "uuid", reader)
                    mask = mask and 0x10.inv()
                }
                4 -> {
                    timestamp = longAdapter.b(reader) ?: throw b_2.w("timestamp", "timestamp", reader)
                    mask = mask and 0x20.inv()
                }
                5 -> {
                    userId = assetIdAdapter.b(reader) ?: throw b_2.w("userId", "user_id", reader)
                    mask = mask and 0x40.inv()
                }
                6 -> {
                    appState = intAdapter.b(reader) ?: throw b_2.w("appState", "application_state", reader)
                    mask = mask and 0x80.inv()
                }
                7 -> {
                    deviceType = assetIdAdapter.b(reader) ?: throw b_2.w("deviceType", "device_type", reader)
                    mask = mask and 0x100.inv()
                }
                8 -> {
                    os = assetIdAdapter.b(reader) ?: throw b_2.w("os", "operating_system", reader)
                    mask = mask and 0x200.inv()
                }
                9 -> {
                    bearer = intAdapter.b(reader) ?: throw b_2.w("bearer", "bearer", reader)
                    mask = mask and 0x400.inv()
                }
                10 -> {
                    deviceId = assetIdAdapter.b(reader) ?: throw b_2.w("deviceId", "device_id", reader)
                    mask = mask and 0x800.inv()
                }
                11 -> {
                    externalDeviceId = assetUuidAdapter.b(reader)
                    mask = mask and 0x1000.inv()
                }
                12 -> {
                    deviceCreated = longAdapter.b(reader) ?: throw b_2.w("deviceCreated", "device_created", reader)
                    mask = mask and 0x2000.inv()
                }
                13 -> {
                    userCreated = longAdapter.b(reader) ?: throw b_2.w("userCreated", "user_created", reader)
                    mask = mask and 0x4000.inv()
                }
                14 -> {
                    clientVersion = assetIdAdapter.b(reader) ?: throw b_2.w("clientVersion", "client_version", reader)
                    mask = mask and 0x8000.inv()
                }
                15 -> {
                    platform = intAdapter.b(reader) ?: throw b_2.w("platform", "platform", reader)
                    mask = mask and 0x10000.inv()
                }
            }
        }
        reader.d()
        // All defaulted parameters except the transient name were present: call the constructor directly.
        return if (mask == -131061) {
            // Clearing bits 2 and 4 through 16 takes 4 + 0x1FFF0 = 131060 from -1, giving -131061.
            // Each cast below holds because those variables were then assigned non-null values.
            MaxErrorResetEvent(
                    assetId = assetId ?: throw b_2.o("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    event = event,
                    uuid = uuid as String,
                    timestamp = timestamp,
                    userId = userId as String,
                    appState = appState,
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
        } else {
            // Matches the 17 declared parameters, then the Int mask and the marker type Kotlin
            // appends for default arguments.
            @Suppress("UNCHECKED_CAST")
            val constructorRef = this.constructorRef ?: MaxErrorResetEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, b_2.c).also { this.constructorRef = it }
            // The null in fourth place stands for name, whose mask bit is never cleared, so its
            // default applies. The trailing null fills the marker slot.
            constructorRef.newInstance(
                     assetId ?: throw b_2.o("assetId", "asset_id", reader),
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
                    null)
        }
    }

    /**
     * Throws on a null value rather than writing JSON null. The transient name is never written.
     */
    override fun h(writer: p_2, value: MaxErrorResetEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.j("asset_id")
        assetIdAdapter.h(writer, value.assetId)
        writer.j("asset_uuid")
        assetUuidAdapter.h(writer, value.assetUuid)
        writer.j("event")
        intAdapter.h(writer, value.event)
        writer.j("uuid")
        assetIdAdapter.h(writer, value.uuid)
        writer.j("timestamp")
        longAdapter.h(writer, value.timestamp)
        writer.j("user_id")
        assetIdAdapter.h(writer, value.userId)
        writer.j("application_state")
        intAdapter.h(writer, value.appState)
        writer.j("device_type")
        assetIdAdapter.h(writer, value.deviceType)
        writer.j("operating_system")
        assetIdAdapter.h(writer, value.os)
        writer.j("bearer")
        intAdapter.h(writer, value.bearer)
        writer.j("device_id")
        assetIdAdapter.h(writer, value.deviceId)
        writer.j("external_device_id")
        assetUuidAdapter.h(writer, value.externalDeviceId)
        writer.j("device_created")
        longAdapter.h(writer, value.deviceCreated)
        writer.j("user_created")
        longAdapter.h(writer, value.userCreated)
        writer.j("client_version")
        assetIdAdapter.h(writer, value.clientVersion)
        writer.j("platform")
        intAdapter.h(writer, value.platform)
        writer.e()
    }
}
