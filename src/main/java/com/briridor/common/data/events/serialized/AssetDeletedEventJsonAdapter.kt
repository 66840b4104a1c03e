/*
 * Converts AssetDeletedEvent to and from a JSON object, using one key for each constructor
 * property except name. fromJson reads keys in any order into locals and marks in a bit mask which
 * defaulted properties it saw. It then builds the event through the normal constructor when every
 * defaulted key was present. Otherwise it uses Kotlin's synthetic default-arguments constructor,
 * which it finds once by reflection and caches. toJson writes all seventeen keys in a fixed order,
 * using the String, Int and Long adapters obtained from the Moshi instance passed in.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetDeletedEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AssetDeletedEvent>() {
  /**
   * This is the key table for selectName: a key's position here is the index that fromJson
   * switches on, so reordering the keys changes which branch handles each one.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
      "asset_uuid",
      "deletion_type",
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

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "assetId")

  /**
   * Used only for asset_uuid and external_device_id, the two properties typed String?.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assetUuid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "deletionType")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestamp")

  @Volatile
  private var constructorRef: Constructor<AssetDeletedEvent>? = null

  /**
   * A non-nullable key that arrives as JSON null fails with unexpectedNull. assetId and
   * deletionType have no default, so each fails with missingProperty when its key is absent. If a
   * key repeats, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): AssetDeletedEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    var deletionType: Int? = null
    // Primitive locals start at 0 only as placeholders: when their key is missing, the mask bit
    // stays set and the defaults constructor replaces the 0 with the declared default.
    var event: Int = 0
    var uuid: String? = null
    var timestamp: Long = 0L
    var userId: String? = null
    var appState: Int = 0
    var deviceType: String? = null
    var os: String? = null
    var bearer: Int = 0
    var deviceId: String? = null
    var externalDeviceId: String? = null
    var deviceCreated: Long = 0L
    var userCreated: Long = 0L
    var clientVersion: String? = null
    var platform: Int = 0
    // Each parameter with a default value clears its bit once it has been read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the matching index into options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
            "asset_id", reader)

        1 -> assetUuid = nullableStringAdapter.fromJson(reader)

        2 -> deletionType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deletionType",
            "deletion_type", reader)

        3 -> {
          event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
              reader)
          // Bits follow constructor parameter positions, not key indices. event is parameter 3 and
          // name takes parameter 4, so key index 4 (uuid) clears bit 5 and each later key clears
          // its index plus one.
          mask0 = mask0 and (1 shl 3).inv()
        }

        4 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
              reader)
          mask0 = mask0 and (1 shl 5).inv()
        }

        5 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }

        6 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
              "user_id", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }

        7 -> {
          appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
              "application_state", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }

        8 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
              "device_type", reader)
          mask0 = mask0 and (1 shl 9).inv()
        }

        9 -> {
          os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
              "operating_system", reader)
          mask0 = mask0 and (1 shl 10).inv()
        }

        10 -> {
          bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer",
              reader)
          mask0 = mask0 and (1 shl 11).inv()
        }

        11 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }

        12 -> {
          // A JSON null is accepted here and still clears the bit, so an explicit null replaces
          // the default external device id.
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }

        13 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
              "device_created", reader)
          mask0 = mask0 and (1 shl 14).inv()
        }

        14 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
              "user_created", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }

        15 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion",
              "client_version", reader)
          mask0 = mask0 and (1 shl 16).inv()
        }

        16 -> {
          platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and (1 shl 17).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -262121 is -1 with bit 3 and bits 5 through 17 cleared: 8 plus (2^18 - 2^5) gives 262120,
    // and -1 - 262120 = -262121. Bit 4, for name, is never cleared. The test therefore passes
    // exactly when all fourteen defaulted keys were seen, and each of those reads has already
    // rejected null before the String casts below.
    if (mask0 == -262121) {
      // Every parameter with a default except the transient name was read, call the constructor directly
      return AssetDeletedEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid = assetUuid,
          deletionType = deletionType ?: throw Util.missingProperty("deletionType", "deletion_type",
              reader),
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
    }
    // Missing parameters take their defaults through the synthetic defaults constructor
    val localConstructor: Constructor<AssetDeletedEvent> = this.constructorRef
        ?: AssetDeletedEvent::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments follow the declared parameter order. null goes in for name so its default applies,
    // then mask0 tells the constructor which parameters to replace with defaults, and a final null
    // fills the DefaultConstructorMarker slot.
    return localConstructor.newInstance(
        assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
        assetUuid,
        deletionType ?: throw Util.missingProperty("deletionType", "deletion_type", reader),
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

  /**
   * Writes every key in the same order as the options table, including the nullable asset_uuid and
   * external_device_id. name is not written, so reading the JSON back restores it from its
   * default.
   */
  override fun toJson(writer: JsonWriter, value: AssetDeletedEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("asset_id")
    stringAdapter.toJson(writer, value?.assetId)
    writer.name("asset_uuid")
    nullableStringAdapter.toJson(writer, value?.assetUuid)
    writer.name("deletion_type")
    intAdapter.toJson(writer, value?.deletionType)
    writer.name("event")
    intAdapter.toJson(writer, value?.event)
    writer.name("uuid")
    stringAdapter.toJson(writer, value?.uuid)
    writer.name("timestamp")
    longAdapter.toJson(writer, value?.timestamp)
    writer.name("user_id")
    stringAdapter.toJson(writer, value?.userId)
    writer.name("application_state")
    intAdapter.toJson(writer, value?.appState)
    writer.name("device_type")
    stringAdapter.toJson(writer, value?.deviceType)
    writer.name("operating_system")
    stringAdapter.toJson(writer, value?.os)
    writer.name("bearer")
    intAdapter.toJson(writer, value?.bearer)
    writer.name("device_id")
    stringAdapter.toJson(writer, value?.deviceId)
    writer.name("external_device_id")
    nullableStringAdapter.toJson(writer, value?.externalDeviceId)
    writer.name("device_created")
    longAdapter.toJson(writer, value?.deviceCreated)
    writer.name("user_created")
    longAdapter.toJson(writer, value?.userCreated)
    writer.name("client_version")
    stringAdapter.toJson(writer, value?.clientVersion)
    writer.name("platform")
    intAdapter.toJson(writer, value?.platform)
    writer.endObject()
  }

  /**
   * The capacity of 39 is the exact length of the result: 21 characters for GeneratedJsonAdapter(
   * plus 17 for AssetDeletedEvent plus 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AssetDeletedEvent").append(')') }
}
