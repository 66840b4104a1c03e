/*
 * Converts AssetRemovedFromQueueEvent to and from JSON with Moshi, mapping each snake_case key to
 * a constructor argument. fromJson reads keys through the options table into local variables and
 * records in a bit mask which defaulted arguments appeared. If all of them did, it calls the
 * ordinary constructor; otherwise it calls the Kotlin synthetic default-argument constructor
 * through reflection, so missing ones take their declared defaults. toJson writes every property
 * except the transient name in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetRemovedFromQueueEventJsonAdapter(moshi: Moshi) : JsonAdapter<AssetRemovedFromQueueEvent>() {
  /**
   * Each name's index is the value selectName returns and the branch number in fromJson, so
   * reordering or inserting names means renumbering the when branches. "name" is absent, so a name
   * key in the input is skipped as unknown.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
      "downloaded", "event", "uuid", "timestamp", "user_id", "application_state", "device_type",
      "operating_system", "bearer", "device_id", "external_device_id", "device_created",
      "user_created", "client_version", "platform")

  /**
   * One adapter serves every non-null String property, and fromJson rejects a null result from it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "assetId")

  /**
   * Used only for assetUuid and externalDeviceId, the two properties that accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assetUuid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "downloaded")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "event")

  /**
   * Caches the synthetic constructor found by reflection. Concurrent first calls may each look it
   * up and store an equivalent result.
   */
  @Volatile
  private var constructorRef: Constructor<AssetRemovedFromQueueEvent>? = null

  override fun fromJson(reader: JsonReader): AssetRemovedFromQueueEvent {
    // Required values start as null, so an absent key is caught by the missingProperty checks at
    // construction.
    var assetId: String? = null
    var assetUuid: String? = null
    var downloaded: Long? = null
    // Defaulted primitives start at 0, not null, because newInstance unboxes them into primitive
    // parameters. When their key is absent, the 0 is ignored because their mask bit stays set.
    var event: Int? = 0
    var uuid: String? = null
    var timestamp: Long? = 0
    var userId: String? = null
    var appState: Int? = 0
    var deviceType: String? = null
    var os: String? = null
    var bearer: Int? = 0
    var deviceId: String? = null
    var externalDeviceId: String? = null
    var deviceCreated: Long? = 0
    var userCreated: Long? = 0
    var clientVersion: String? = null
    var platform: Int? = 0
    // Bit i stands for constructor parameter i: assetId 0, assetUuid 1, downloaded 2, event 3,
    // name 4, uuid 5, and so on up to platform 17. A set bit makes the synthetic constructor use
    // the default, so each branch clears its bit after reading. Bit 4 is never cleared, because
    // name is never read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Duplicate keys overwrite the earlier value and clear the same bit again.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-null property throws here, before the missing-property check.
          assetId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("assetId", "asset_id", reader)
        }
        // assetUuid has no default, so it clears no bit. An explicit null and an absent key both
        // leave it null.
        1 -> assetUuid = nullableStringAdapter.fromJson(reader)
        2 -> {
          downloaded = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("downloaded", "downloaded", reader)
        }
        3 -> {
          event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
          // $mask = $mask and (1 shl 5).inv()
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        5 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("timestamp", "timestamp", reader)
          // $mask = $mask and (1 shl 6).inv()
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        6 -> {
          userId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userId", "user_id", reader)
          // $mask = $mask and (1 shl 7).inv()
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        7 -> {
          appState = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("appState", "application_state", reader)
          // $mask = $mask and (1 shl 8).inv()
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        8 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceType", "device_type", reader)
          // $mask = $mask and (1 shl 9).inv()
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        9 -> {
          os = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("os", "operating_system", reader)
          // $mask = $mask and (1 shl 10).inv()
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        10 -> {
          bearer = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("bearer", "bearer", reader)
          // $mask = $mask and (1 shl 11).inv()
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        11 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceId", "device_id", reader)
          // $mask = $mask and (1 shl 12).inv()
          mask0 = mask0 and 0xffffefff.toInt()
        }
        12 -> {
          // An explicit JSON null still clears bit 13, so null replaces the EventDefaults value;
          // only an absent key gets the default.
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 13).inv()
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        13 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceCreated", "device_created", reader)
          // $mask = $mask and (1 shl 14).inv()
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        14 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userCreated", "user_created", reader)
          // $mask = $mask and (1 shl 15).inv()
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        15 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("clientVersion", "client_version", reader)
          // $mask = $mask and (1 shl 16).inv()
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        16 -> {
          platform = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("platform", "platform", reader)
          // $mask = $mask and (1 shl 17).inv()
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffc0017 leaves only bits 0, 1, 2, 4 and 18 to 31 set, the state after every defaulted key
    // except name was seen. For example, input lacking only "platform" leaves bit 17 set, giving
    // 0xfffe0017, and takes the reflective path. The casts below hold because each such variable
    // was set by a branch that rejected null.
    if (mask0 == 0xfffc0017.toInt()) {
      // All parameters with defaults are set, invoke the constuctor directly
      return AssetRemovedFromQueueEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid = assetUuid,
          downloaded = downloaded ?: throw Util.missingProperty("downloaded", "downloaded", reader),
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
      // Reflectively invoke the synthetic constructor, which takes the mask fields
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AssetRemovedFromQueueEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Arguments follow the declared parameter order, with null for name so that its set bit
      // selects the default, then the mask and a null marker. Every parameter whose bit is still
      // set gets its default expression, such as a fresh ClientEvent.EventDefaults.uuid() call.
      return localConstructor.newInstance(
          assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid,
          downloaded ?: throw Util.missingProperty("downloaded", "downloaded", reader),
          event,
          null, // name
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
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Writes pairs in the same order as options, leaving out name, so a round trip restores name
   * from its default.
   */
  override fun toJson(writer: JsonWriter, value: AssetRemovedFromQueueEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("asset_id")
    stringAdapter.toJson(writer, value.assetId)
    writer.name("asset_uuid")
    // Whether a null here is written as null or the key is dropped depends on the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.assetUuid)
    writer.name("downloaded")
    longAdapter.toJson(writer, value.downloaded)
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
   * 48 is only the builder's initial capacity.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("AssetRemovedFromQueueEvent").append(')')
    }
}
