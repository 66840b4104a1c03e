package app.events

import com.google.gson.Gson
import io.flutter.plugin.common.EventChannel

/**
 * Sends each value to the Dart sink as its JSON text; null is sent as null.
 */
open class JsonEventSink(private val events: EventChannel.EventSink) : EventSink {
    override fun send(value: Any?) {
        events.success(value?.let { gson.toJson(it) })
    }

    private companion object {
        val gson = Gson()
    }
}

/** The "secure_storage/credentials" stream: retrieved credentials, or null when none. */
class CredentialEventSink(events: EventChannel.EventSink) : JsonEventSink(events)

/** The "secure_storage/result" stream: the outcome of the store and prefill flows. */
class ResultEventSink(events: EventChannel.EventSink) : JsonEventSink(events)
