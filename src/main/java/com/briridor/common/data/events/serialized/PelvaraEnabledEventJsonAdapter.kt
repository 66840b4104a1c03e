/*
 * Decodes and encodes PelvaraEnabledEvent as a JSON object with snake_case keys, using Moshi's
 * streaming reader and writer. fromJson matches each key against a fixed option table and decodes
 * its value with one of five per-type delegate adapters. It also records in a bit mask which
 * defaulted constructor parameters were supplied. When every such key is present it calls the
 * constructor directly; otherwise it calls the synthetic defaults constructor through reflection
 * and caches that Constructor across calls. toJson writes all eighteen keys in option-table order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are resolved from the given Moshi once, at construction, so that Moshi
 * must already be able to supply String, Long, Double and Int adapters.
 */
public class PelvaraEnabledEventJsonAdapter(moshi: Moshi) : JsonAdapter<PelvaraEnabledEvent>() {


  @Volatile
  private var constructorRef: Constructor<PelvaraEnabledEvent>? = null
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order; inserting or moving a name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "cache_size",
      "enable_time", "event", "uuid", "timestamp", "user_id", "application_state", "device_type",
      "operating_system", "bearer", "device_id", "external_device_id", "device_created",
      "user_created", "client_version", "platform")
  /**
   * Shared by every String property except assetUuid and externalDeviceId, so uuid, userId,
   * deviceType, os, deviceId and clientVersion decode and encode the same way as assetId.
   */
  private val assetIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")
  /**
   * Used for the two String properties read without a null check, assetUuid and externalDeviceId.
   */
  private val assetUuidAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetUuid")
  /**
   * Also serves timestamp, deviceCreated and userCreated.
   */
  private val cacheSizeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "cacheSize")
  private val enableTimeAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "enableTime")
  /**
   * Also serves appState, bearer and platform.
   */
  private val eventAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "event")

  /**
   * 42 is exactly the length of "GeneratedJsonAdapter(PelvaraEnabledEvent)".
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PelvaraEnabledEvent").append(')')
       }

  public override fun fromJson(reader: JsonReader): PelvaraEnabledEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    var cacheSize: Long? = null
    var enableTime: Double? = null
    // Defaulted primitive properties start at zero so the reflective call has a non-null value for
    // their slots; while the matching mask bit stays set, the defaults constructor ignores that
    // value and applies the declared default.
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
    // Each bit stands for one parameter of the defaults constructor, in parameter order; a set bit
    // tells that constructor to use the parameter's default, so a branch clears its bit once its
    // key has been read.
    var mask: Int = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is decoded twice, and the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Keys outside the option table are skipped together with their values, so extra fields
          // do not fail decoding.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
            // A JSON null for a required key fails at once with unexpectedNull, naming both the
            // property and its JSON key.
            assetId = assetIdAdapter.fromJson(reader)
            if (assetId == null) {
                throw Util.unexpectedNull("assetId", "asset_id", reader)
            }
        }
        1 -> {
          // There is no null check and no mask bit here, so a null or absent asset_uuid leaves
          // assetUuid null.
          assetUuid = assetUuidAdapter.fromJson(reader)
        }
        2 -> {
            cacheSize = cacheSizeAdapter.fromJson(reader)
            if (cacheSize == null) {
                throw Util.unexpectedNull("cacheSize", "cache_size", reader)
            }
        }
        3 -> {
            enableTime = enableTimeAdapter.fromJson(reader)
            if (enableTime == null) {
                throw Util.unexpectedNull("enableTime", "enable_time", reader)
            }
        }
        4 -> {
            event = eventAdapter.fromJson(reader)
            if (event == null) {
                throw Util.unexpectedNull("event", "event", reader)
            }
            // Clears bit 4, the fifth constructor parameter. Bit 5 is never cleared because that
            // parameter is always passed as null below and never read from JSON, so uuid's bit is
            // 6.
            mask = mask and 0xffffffef.toInt()
        }
        5 -> {
            uuid = assetIdAdapter.fromJson(reader)
            if (uuid == null) {
                throw Util.unexpectedNull("uuid", "uuid", reader)
            }
            mask = mask and 0xffffffbf.toInt()
        }
        6 -> {
            timestamp = cacheSizeAdapter.fromJson(reader)
            if (timestamp == null) {
                throw Util.unexpectedNull("timestamp", "timestamp", reader)
            }
            mask = mask and 0xffffff7f.toInt()
        }
        7 -> {
            userId = assetIdAdapter.fromJson(reader)
            if (userId == null) {
                throw Util.unexpectedNull("userId", "user_id", reader)
            }
            mask = mask and 0xfffffeff.toInt()
        }
        8 -> {
            appState = eventAdapter.fromJson(reader)
            if (appState == null) {
                throw Util.unexpectedNull("appState", "application_state", reader)
            }
            mask = mask and 0xfffffdff.toInt()
        }
        9 -> {
            deviceType = assetIdAdapter.fromJson(reader)
            if (deviceType == null) {
                throw Util.unexpectedNull("deviceType", "device_type", reader)
            }
            mask = mask and 0xfffffbff.toInt()
        }
        10 -> {
            os = assetIdAdapter.fromJson(reader)
            if (os == null) {
                throw Util.unexpectedNull("os", "operating_system", reader)
            }
            mask = mask and 0xfffff7ff.toInt()
        }
        11 -> {
            bearer = eventAdapter.fromJson(reader)
            if (bearer == null) {
                throw Util.unexpectedNull("bearer", "bearer", reader)
            }
            mask = mask and 0xffffefff.toInt()
        }
        12 -> {
            deviceId = assetIdAdapter.fromJson(reader)
            if (deviceId == null) {
                throw Util.unexpectedNull("deviceId", "device_id", reader)
            }
            mask = mask and 0xffffdfff.toInt()
        }
        13 -> {
            // Stored without a null check like assetUuid, but it still clears bit 14, so a read
            // null replaces the default.
            externalDeviceId = assetUuidAdapter.fromJson(reader)
            mask = mask and 0xffffbfff.toInt()
        }
        14 -> {
            deviceCreated = cacheSizeAdapter.fromJson(reader)
            if (deviceCreated == null) {
                throw Util.unexpectedNull("deviceCreated", "device_created", reader)
            }
            mask = mask and 0xffff7fff.toInt()
        }
        15 -> {
            userCreated = cacheSizeAdapter.fromJson(reader)
            if (userCreated == null) {
                throw Util.unexpectedNull("userCreated", "user_created", reader)
            }
            mask = mask and 0xfffeffff.toInt()
        }
        16 -> {
            clientVersion = assetIdAdapter.fromJson(reader)
            if (clientVersion == null) {
                throw Util.unexpectedNull("clientVersion", "client_version", reader)
            }
            mask = mask and 0xfffdffff.toInt()
        }
        17 -> {
            platform = eventAdapter.fromJson(reader)
            if (platform == null) {
                throw Util.unexpectedNull("platform", "platform", reader)
            }
            mask = mask and 0xfffbffff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfff8002f is -1 with bit 4 and bits 6 through 18 cleared, meaning every key that clears a
    // bit was read; bits 0–3 and 5 stay set. For example, with only asset_id, cache_size,
    // enable_time and event present, mask ends as 0xffffffef. The reflective branch then runs, and
    // uuid, timestamp and the rest take their declared defaults. An absent required key fails with
    // missingProperty in either branch.
    return if (mask == 0xfff8002f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PelvaraEnabledEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          cacheSize = cacheSize ?: throw Util.missingProperty("cacheSize", "cache_size", reader),
          enableTime = enableTime ?: throw Util.missingProperty("enableTime", "enable_time", reader),
          event = event!!,
          uuid = uuid as String,
          timestamp = timestamp!!,
          userId = userId as String,
          appState = appState!!,
          deviceType = deviceType as String,
          os = os as String,
          bearer = bearer!!,
          deviceId = deviceId as String,
          assetUuid = assetUuid,
          externalDeviceId = externalDeviceId,
          deviceCreated = deviceCreated!!,
          userCreated = userCreated!!,
          clientVersion = clientVersion as String,
          platform = platform!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PelvaraEnabledEvent> = this.constructorRef ?:
          PelvaraEnabledEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.java, Double::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, Long::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the looked-up constructor so the getDeclaredConstructor search runs only while
          // no reference is cached.
          this.constructorRef = it
        }
      // Arguments follow the parameter types of the lookup above. The null after event fills the
      // parameter at index 5, mask follows the last property, and the trailing null fills the
      // marker slot.
      return localConstructor.newInstance(
          assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid,
          cacheSize ?: throw Util.missingProperty("cacheSize", "cache_size", reader),
          enableTime ?: throw Util.missingProperty("enableTime", "enable_time", reader),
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
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PelvaraEnabledEvent?) {
    // Null input is rejected here rather than written as JSON null, so nullable call sites need
    // the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write " +
          "nullable values.")
    }

    // Every property is written on each call, in option-table order, so keys appear even when a
    // property holds its default; assetUuid and externalDeviceId go through their adapter even
    // when null.
    writer.beginObject()
    writer.name("asset_id")
    assetIdAdapter.toJson(writer, value_.assetId)
    writer.name("asset_uuid")
    assetUuidAdapter.toJson(writer, value_.assetUuid)
    writer.name("cache_size")
    cacheSizeAdapter.toJson(writer, value_.cacheSize)
    writer.name("enable_time")
    enableTimeAdapter.toJson(writer, value_.enableTime)
    writer.name("event")
    eventAdapter.toJson(writer, value_.event)
    writer.name("uuid")
    assetIdAdapter.toJson(writer, value_.uuid)
    writer.name("timestamp")
    cacheSizeAdapter.toJson(writer, value_.timestamp)
    writer.name("user_id")
    assetIdAdapter.toJson(writer, value_.userId)
    writer.name("application_state")
    eventAdapter.toJson(writer, value_.appState)
    writer.name("device_type")
    assetIdAdapter.toJson(writer, value_.deviceType)
    writer.name("operating_system")
    assetIdAdapter.toJson(writer, value_.os)
    writer.name("bearer")
    eventAdapter.toJson(writer, value_.bearer)
    writer.name("device_id")
    assetIdAdapter.toJson(writer, value_.deviceId)
    writer.name("external_device_id")
    assetUuidAdapter.toJson(writer, value_.externalDeviceId)
    writer.name("device_created")
    cacheSizeAdapter.toJson(writer, value_.deviceCreated)
    writer.name("user_created")
    cacheSizeAdapter.toJson(writer, value_.userCreated)
    writer.name("client_version")
    assetIdAdapter.toJson(writer, value_.clientVersion)
    writer.name("platform")
    eventAdapter.toJson(writer, value_.platform)
    writer.endObject()
  }
}
