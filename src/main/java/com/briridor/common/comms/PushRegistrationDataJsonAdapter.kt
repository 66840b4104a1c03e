/*
 * Moshi adapter that reads and writes PushRegistrationData as a JSON object with "service" and
 * "token" string fields. fromJson clears one bit of a mask for each field it reads. If a field is
 * absent, the mask routes construction through the synthetic defaults constructor, which is looked
 * up once by reflection and cached. toJson always writes both fields and rejects a null value.
 */
package com.briridor.common.comms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class PushRegistrationDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PushRegistrationData>() {
  /**
   * The index of each name here is the case number that selectName returns, so 0 is service and 1
   * is token.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("service", "token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "service")

  @Volatile
  private var constructorRef: Constructor<PushRegistrationData>? = null

  override fun fromJson(reader: JsonReader): PushRegistrationData {
    var service: String? = null
    var token: String? = null
    // All bits start set, and a set bit means the parameter is still missing. After both fields
    // are read, -1 & ~1 & ~2 = -4.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Unknown names are skipped along with their values, so extra JSON fields are ignored.
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a present field throws, and is not treated as absent.
          service = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("service",
              "service", reader)
          _mask0 = _mask0 and (1.inv())
        }
        1 -> {
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
          _mask0 = _mask0 and (2.inv())
        }
      }
    }
    reader.endObject()
    // -4 means both fields were read, so the plain constructor gets non-null values.
    if (_mask0 == -4) {
      return PushRegistrationData(
          service = service as String,
          token = token as String
      )
    } else {
      // fills the missing fields through the synthetic defaults constructor
      val localConstructor: Constructor<PushRegistrationData> = this.constructorRef ?:
          PushRegistrationData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The field is volatile, so racing threads at worst repeat the lookup.
          this.constructorRef = it }
      // A set mask bit makes Kotlin use the default for that parameter. For example, with only
      // token read the mask is -3, so the null service is replaced by "".
      return localConstructor.newInstance(
          service,
          token,
          _mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter,
      value: PushRegistrationData?) {
    // Null values must be handled by wrapping the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("service")
    stringAdapter.toJson(writer, value.service)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(" + "PushRegistrationData" + ")"
}
