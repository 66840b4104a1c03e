/*
 * Converts DownloadLimitReachedEvent to and from a flat JSON object of seventeen snake_case keys
 * using Moshi. Reading fills local variables key by key and records in a bit mask which keys were
 * seen. If all tracked keys arrived, the event is built with a direct constructor call. Otherwise
 * a constructor that takes the mask is found by reflection, cached, and used so that missing
 * values fall back to the class defaults. Writing always emits every key in one fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

/**
 * Takes the shared Moshi instance once and builds all of its delegate adapters from it; the
 * adapter keeps no other state between calls except the cached constructor.
 */
class DownloadLimitReachedEventJsonAdapter(moshi: Moshi) :
  JsonAdapter<DownloadLimitReachedEvent>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must keep the same order as this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "asset_id", "asset_uuid", "limit_type", "event", "uuid",
      "timestamp", "user_id", "application_state", "device_type", "operating_system",
      "bearer", "device_id", "external_device_id", "device_created", "user_created",
      "client_version", "platform"
      )

  /**
   * Starts empty and is filled on the first read that needs default values; later reads reuse it,
   * and concurrent first reads may each look it up, with the last write kept.
   */
  @kotlin.jvm.Volatile
  private var constructorRef: Constructor<DownloadLimitReachedEvent>? = null

  /**
   * Three delegates share this String adapter (stringAdapter, with nullableStringAdapter below
   * using the same lookup), so the field name passed here serves only the lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "assetId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assetUuid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "limitType")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")


  /**
   * Fails with a Moshi error when a required key holds JSON null or when asset_id or limit_type is
   * absent; for repeated keys the last value wins.
   */
  override fun fromJson(reader: JsonReader): DownloadLimitReachedEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    var limitType: Int? = null
    // Primitive locals start at zero, but that zero is never used as the result when a key is
    // missing, because the mask leaves the bit set and the constructor then applies its own
    // default.
    var event = 0
    var uuid: String? = null
    var timestamp = 0L
    var userId: String? = null
    var appState = 0
    var deviceType: String? = null
    var os: String? = null
    var bearerType = 0
    var deviceId: String? = null
    var externalDeviceId: String? = null
    var deviceCreated = 0L
    var userCreated = 0L
    var clientVersion: String? = null
    var platform = 0
    // Starts with every bit set; bit n stands for constructor parameter n, and reading a key
    // clears its bit, for example event clears 0x8 (bit 3) and platform clears 0x20000 (bit 17).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key not in the list gives -1, and both its name and its whole value are skipped, so
      // unknown keys never fail the read.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // asset_id and limit_type have no bit in the mask; their absence is caught later with
          // missingProperty instead.
          assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
              "asset_id", reader)
        }
        1 -> {
          // An explicit JSON null or a missing key leaves assetUuid null, and both paths pass it
          // through as null.
          assetUuid = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          limitType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limitType",
              "limit_type", reader)
        }
        3 -> {
          event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
              reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
              reader)
          mask0 = mask0 and 0x20.inv()
        }
        5 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0x40.inv()
        }
        6 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
              "user_id", reader)
          mask0 = mask0 and 0x80.inv()
        }
        7 -> {
          appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
              "application_state", reader)
          mask0 = mask0 and 0x100.inv()
        }
        8 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
              "device_type", reader)
          mask0 = mask0 and 0x200.inv()
        }
        9 -> {
          os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system",
              reader)
          mask0 = mask0 and 0x400.inv()
        }
        10 -> {
          bearerType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
              "bearer", reader)
          mask0 = mask0 and 0x800.inv()
        }
        11 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          mask0 = mask0 and 0x1000.inv()
        }
        12 -> {
          // An explicit null still clears bit 0x2000, so null is kept instead of the constructor
          // default.
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        13 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
              "device_created", reader)
          mask0 = mask0 and 0x4000.inv()
        }
        14 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
              "user_created", reader)
          mask0 = mask0 and 0x8000.inv()
        }
        15 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion",
              "client_version", reader)
          mask0 = mask0 and 0x10000.inv()
        }
        16 -> {
          platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and 0x20000.inv()
        }
        else -> {
          
        }
      }
    }
    // Mask 0xfffc0017 has bits 0, 1, 2 and 4 set and bits 3 to 17 cleared except bit 4, meaning
    // every tracked key was read. Bit 4 is never cleared by any key.
    reader.endObject()
    // All defaultable properties were present, so the primary constructor can be used directly
    if (mask0 == 0xfffc0017.toInt()) {
      // Each casted value came from a key whose bit is cleared, and its branch rejected null, so
      // the casts cannot see null here.
      @Suppress("UNCHECKED_CAST")
      return DownloadLimitReachedEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid = assetUuid,
          limitType = limitType ?: throw Util.missingProperty("limitType", "limit_type",
              reader),
          event = event,
          uuid = uuid as String,
          timestamp = timestamp,
          userId = userId as String,
          appState = appState,
          deviceType = deviceType as String,
          os = os as String,
          bearer = bearerType,
          deviceId = deviceId as String,
          externalDeviceId = externalDeviceId,
          deviceCreated = deviceCreated,
          userCreated = userCreated,
          clientVersion = clientVersion as String,
          platform = platform
      )
    }
    // Example: JSON without "platform" leaves bit 0x20000 set, so the mask becomes 0xfffe0017, and
    // this path runs with platform defaulted.
    val localConstructor: Constructor<DownloadLimitReachedEvent>? = this.constructorRef
    val constructorToUse: Constructor<DownloadLimitReachedEvent>
    if (localConstructor == null) {
      // Parameter types mirror the constructor with defaults: the eighteen properties, one int
      // mask, and the marker type.
      constructorToUse = DownloadLimitReachedEvent::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorToUse
    } else {
      constructorToUse = localConstructor
    }
    // The null in the fifth slot fills parameter 4, whose mask bit is always set, so the
    // constructor replaces it with its default; the last null fills the marker slot.
    return constructorToUse.newInstance(
        assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
        assetUuid,
        limitType ?: throw Util.missingProperty("limitType", "limit_type", reader),
        event,
        null,
        uuid, 
        timestamp,
        userId, 
        appState,
        deviceType, 
        os, 
        bearerType, 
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
   * Output key order and names match the options list, so a written event reads back through
   * fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: DownloadLimitReachedEvent?) {
	// Rejects a null value with a NullPointerException, since this adapter handles only non-null
	// events unless wrapped with nullSafe().
	val value = Objects.requireNonNull<DownloadLimitReachedEvent>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
	
    writer.beginObject()
    writer.name("asset_id")
    stringAdapter.toJson(writer, value.assetId)
	
    writer.name("asset_uuid")
    nullableStringAdapter.toJson(writer, value.assetUuid)
	
    writer.name("limit_type")
    intAdapter.toJson(writer, value.limitType)
	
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
   * Returns the fixed label "GeneratedJsonAdapter(DownloadLimitReachedEvent)"; the 47 is only the
   * builder's starting capacity.
   */
  override fun toString(): String {
    return StringBuilder(47)
        .append("GeneratedJsonAdapter(")
        .append("DownloadLimitReachedEvent")
        .append(')')
        .toString()
  }
}
