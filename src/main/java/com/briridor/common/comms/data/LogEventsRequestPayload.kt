/*
 * Wraps a list of event records as a request body under the key events. Also supplies an adapter
 * that writes each record from its own JSON text.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import events.EventRecord

@JsonClass(generateAdapter = true)
internal class LogEventsRequestPayload(
        @Json(name = "events") var eventList : List<EventRecord> = mutableListOf()
) : RequestPayload() {

    class EventAdapter : JsonAdapter<EventRecord>() {
        @FromJson
        override fun fromJson(reader: JsonReader): EventRecord {
            // Reading an event back is not supported, so any decode through this adapter throws.
            throw UnsupportedOperationException("We only serialize events  to json")
        }

        // Writes the event's own JSON text straight into the output
        @ToJson
        override fun toJson(writer: JsonWriter, value: EventRecord?) {
            value?.toJsonString()?.let {
                // The text is copied verbatim, so it must already be valid JSON. Closing the sink
                // through use ends the value.
                writer.valueSink().use { sink ->
                    sink.writeString(it, Charsets.UTF_8)
                }
            }
        }
    }
}
