/*
 * Converts LogEventsRequestPayload to and from JSON under the keys events and request_header.
 * Decoding accepts fields in any order and records in a bit mask which constructor defaults are
 * still needed. It then builds the object and copies the header map onto the inherited payload.
 * Encoding always writes both keys in that order.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import events.EventRecord
import java.lang.reflect.Constructor

internal class LogEventsRequestPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LogEventsRequestPayload>() {
  /**
   * The position of each name picks the branch in fromJson: 0 is events, 1 is request_header and
   * -1 is any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("events",
      "request_header")

  private val eventListAdapter: JsonAdapter<List<EventRecord>> = moshi.adapter(Types.newParameterizedType(List::class.java, EventRecord::class.java),
      emptySet(), "eventList")

  private val requestHeaderAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java),
      emptySet(), "request_header")

  /**
   * Holds the reflective defaults constructor after the first lookup, so later decodes reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<LogEventsRequestPayload>? = null

  override fun fromJson(reader: JsonReader): LogEventsRequestPayload {
    var eventListValue : List<EventRecord>? = null
    var payloadValue : Map<String, Any>? = null

    // A set bit marks a parameter that still needs its default; bit 0 stands for eventList.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            eventListValue = eventListAdapter.fromJson(reader)
            if(eventListValue == null) {
                throw Util.unexpectedNull("eventList", "events",
                    reader)
            }
            // Clearing bit 0 turns -1 into -2.
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            payloadValue = requestHeaderAdapter.fromJson(reader)
            if(payloadValue == null) {
                throw Util.unexpectedNull("request_header", "request_header",
                    reader)
            }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
      // Example: {"events":[]} leaves mask0 at -2, so the constructor is called directly. With {}
      // it stays at -1, so the defaults constructor gets mask -1 and eventList takes its
      // empty-list default.
      val instance = if (mask0 == -2) {
          // All parameters with defaults are set, invoke the constructor directly
      LogEventsRequestPayload(eventListValue as List<EventRecord>)
    } else {
          // Reflectively invoke the synthetic defaults constructor
          val localConstructor: Constructor<LogEventsRequestPayload> = this.constructorRef ?: LogEventsRequestPayload::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
        localConstructor.newInstance(eventListValue, mask0, null)
    }
      // request_header is not a constructor parameter, so it is set afterwards as a mutable copy.
      // If the key was absent, the payload from construction is kept.
      instance.payload = payloadValue?.toMutableMap() ?: instance.payload
      return instance
  }

  override fun toJson(writer: JsonWriter, value_: LogEventsRequestPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    eventListAdapter.toJson(writer, value_.eventList)
    writer.name("request_header")
    requestHeaderAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("LogEventsRequestPayload").append(')')
    }
}
