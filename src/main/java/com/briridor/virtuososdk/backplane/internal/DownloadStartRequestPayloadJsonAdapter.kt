/*
 * Reads and writes DownloadStartRequestPayload as a JSON object with asset, uuid, asset_mad and
 * request_header keys. fromJson records in a bit mask which constructor strings arrived, then
 * picks the direct constructor or a cached reflective one that fills defaults, and finally sets
 * mad and the header map as properties. toJson always writes all four keys.
 */
package com.briridor.virtuososdk.backplane.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [DownloadStartRequestPayload].
 */
internal class DownloadStartRequestPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DownloadStartRequestPayload>() {
  /**
   * Order matters: selectName returns 0 to 3 in this order, matching the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset", "uuid", "asset_mad",
      "request_header")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "asset")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "mad")

  private val mapAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "request_header")

  @Volatile
  private var constructorRef: Constructor<DownloadStartRequestPayload>? = null

  override fun toString(): String = "GeneratedJsonAdapter(DownloadStartRequestPayload)"

  override fun fromJson(reader: JsonReader): DownloadStartRequestPayload {
    // All bits start set; clearing bit 0 marks asset seen and bit 1 marks uuid seen, while mad
    // never touches the mask.
    var mask = -1
    var asset: String? = null
    var uuid: String? = null
    var mad: Int? = null
    var requestHeader: Map<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          asset = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("asset", "asset",
              reader)
          mask = mask and 1.inv()
        }
        1 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
              reader)
          mask = mask and 2.inv()
        }
        2 -> {
          mad = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mad", "asset_mad", reader)
        }
        3 -> requestHeader = mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("request_header",
            "request_header", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both strings present clears bits 0 and 1, giving 0xfffffffc and the direct call; only uuid
    // present leaves 0xfffffffd, so the defaults constructor gives asset "".
    val result = if (mask == 0xfffffffc.toInt()) {
      DownloadStartRequestPayload(
        asset = asset!!,
        uuid = uuid!!
      )
    } else {
      // The extra Int is the mask and the last argument the marker; bit 2 stays set, so the 0
      // passed for mad is replaced by its default.
      val localConstructor: Constructor<DownloadStartRequestPayload> = this.constructorRef ?: DownloadStartRequestPayload::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          asset,
          uuid,
          0,
          mask,
          null)
    }
    // mad and the header map are applied after construction, keeping the JSON value when present
    // and the object's own value otherwise.
    result.mad = mad ?: result.mad
    result.payload = requestHeader?.toMutableMap() ?: result.payload
    return result
  }

  override fun toJson(writer: JsonWriter, value: DownloadStartRequestPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("asset")
    stringAdapter.toJson(writer, value.asset)
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.name("asset_mad")
    intAdapter.toJson(writer, value.mad)
    writer.name("request_header")
    mapAdapter.toJson(writer, value.payload)
    writer.endObject()
  }
}
