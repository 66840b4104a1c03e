/*
 * Converts AssetExpireEvent to and from a JSON object for Moshi. fromJson matches each key to an
 * index in options, skips unknown keys, decodes values with one of four delegate adapters, and
 * clears a bit in mask0 for each defaulted parameter it reads. When every defaulted parameter
 * except name was present, it calls the primary constructor directly. Otherwise it calls the
 * defaults constructor through reflection, cached in constructorRef. toJson writes the same
 * sixteen keys in a fixed order and never writes name.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class AssetExpireEventJsonAdapter(moshi: Moshi) : JsonAdapter<AssetExpireEvent>() {
  /**
   * selectName returns the position of a key in this list, and fromJson's when branches use the
   * same positions, so reordering the keys means renumbering those branches. There is no "name"
   * entry, so an incoming "name" key is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "event", "uuid", "timestamp", "user_id",
      "application_state", "device_type", "operating_system", "bearer", "device_id", "external_device_id", "device_created",
      "user_created", "client_version", "platform")

  /**
   * This one adapter serves every non-null String property, not only assetId; the last argument
   * just labels the lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "assetId")

  /**
   * Used for assetUuid and externalDeviceId, the only String? parameters, so JSON null passes
   * through instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "assetUuid")

  /**
   * Shared by event, appState, bearer and platform.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, setOf(), "event")

  /**
   * Shared by timestamp, deviceCreated and userCreated.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, setOf(), "timestamp")

  @Volatile
  private var constructorRef: Constructor<AssetExpireEvent>? = null

  /**
   * 38 is the exact length: "GeneratedJsonAdapter(" is 21 characters, "AssetExpireEvent" is 16 and
   * ")" is 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AssetExpireEvent").append(')') }

  override fun fromJson(reader: JsonReader): AssetExpireEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    // The zeros for primitive slots are placeholders; if the key is absent, its mask bit stays set
    // and the defaults constructor replaces the placeholder.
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
    // Bit i stands for constructor parameter i (assetId 0, assetUuid 1, event 2, name 3 … platform
    // 16); a set bit means "use the default". Starting at -1 sets them all.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Both the name and its value must be consumed, or the reader would be left mid-pair.
          reader.skipName()
          reader.skipValue()
        }
        // assetId has no default and so no mask bit; a JSON null throws here, while an absent key
        // is caught later by missingProperty.
        0 -> assetId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("assetId", "asset_id", reader)
        // No mask bit is needed because assetUuid has no default; an absent key simply leaves
        // null.
        1 -> assetUuid = nullableStringAdapter.fromJson(reader)
        2 -> {
          event = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("event", "event", reader)
          // 4.inv() clears bit 2, event's parameter slot: -1 (0xffffffff) becomes 0xfffffffb.
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("uuid", "uuid", reader)
          mask0 = mask0 and 16.inv()
        }
        4 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("timestamp", "timestamp", reader)
          mask0 = mask0 and 32.inv()
        }
        5 -> {
          userId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("userId", "user_id", reader)
          mask0 = mask0 and 64.inv()
        }
        6 -> {
          appState = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("appState", "application_state", reader)
          mask0 = mask0 and 128.inv()
        }
        7 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("deviceType", "device_type", reader)
          mask0 = mask0 and 256.inv()
        }
        8 -> {
          os = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("os", "operating_system", reader)
          mask0 = mask0 and 512.inv()
        }
        9 -> {
          bearer = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("bearer", "bearer", reader)
          mask0 = mask0 and 1024.inv()
        }
        10 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("deviceId", "device_id", reader)
          mask0 = mask0 and 2048.inv()
        }
        11 -> {
          // An explicit JSON null still clears bit 12, so it overrides the
          // ClientEvent.externalDeviceId() default with null.
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4096.inv()
        }
        12 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("deviceCreated", "device_created", reader)
          mask0 = mask0 and 8192.inv()
        }
        13 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("userCreated", "user_created", reader)
          mask0 = mask0 and 16384.inv()
        }
        14 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("clientVersion", "client_version", reader)
          mask0 = mask0 and 32768.inv()
        }
        15 -> {
          platform = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("platform", "platform", reader)
          mask0 = mask0 and 65536.inv()
        }
      }
    }
    reader.endObject()
    // 0xb is binary 1011, which keeps bits 0 and 1 (required parameters, never cleared) and bit 3
    // (name); bits 17 and up belong to no parameter. A match proves each value below was assigned,
    // so the !! and as String casts cannot fail.
    if (mask0 == 0xfffe000b.toInt()) {
      // Every defaulted property except name was read, so only name keeps its default
      return AssetExpireEvent(
          assetId = assetId ?: throw com.squareup.moshi.internal.Util.missingProperty("assetId", "asset_id", reader),
          assetUuid = assetUuid,
          event = event!!,
          uuid = uuid as String,
          timestamp = timestamp!!,
          userId = userId as String,
          appState = appState!!,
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
      // The lookup targets Kotlin's synthetic defaults constructor: the 17 declared parameters in
      // order (name is the String in slot 3), then an Int bitmask, then the marker type.
      val localConstructor: Constructor<AssetExpireEvent> = this.constructorRef ?:
          AssetExpireEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Slot 3 gets null for name, and the final null fills the marker. For each set bit, the
      // constructor ignores the passed value and computes the default. For example, input with
      // only asset_id keeps mask0 at -1, so every defaulted field comes from its ClientEvent call.
      return localConstructor.newInstance(
          assetId ?: throw com.squareup.moshi.internal.Util.missingProperty("assetId", "asset_id", reader),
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
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AssetExpireEvent?) {
    if (value == null) {
      // Nullable values must go through nullSafe(), which handles null before this method runs.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in the same order as options; name is never written, so reading this output
    // back gives name its default again.
    writer.name("asset_id")
    stringAdapter.toJson(writer, value.assetId)
    writer.name("asset_uuid")
    nullableStringAdapter.toJson(writer, value.assetUuid)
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
}
