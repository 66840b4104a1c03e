/*
 * Builds the event-logging call: serializePayload puts the given event records into a
 * LogEventsRequestPayload and writes it as JSON through a shared Moshi adapter, and getEndpoint
 * gives version 2 of the logevents path.
 */
package backplane2

import android.content.Context
import com.briridor.common.comms.data.LogEventsRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import events.EventRecord

internal class LogEventsRequest (
    private val events: MutableList<EventRecord>,
    private val context: Context
): BackplaneRequest() {

    companion object {
        private val eventAdapterLazy = lazy {
            // EventAdapter is added so that Moshi can write each EventRecord in the list.
            Moshi.Builder()
                .add(LogEventsRequestPayload.EventAdapter())
                .build()
                .adapter(LogEventsRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<LogEventsRequestPayload> get() {
            return eventAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        val requestPayload = LogEventsRequestPayload()
        // The payload is built on each call, so it reflects whatever the list holds at that
        // moment.
        requestPayload.eventList = events
        return payloadAdapter.toJson(requestPayload)
    }

    override fun getEndpoint(): String = "Analytics/client/logevents/2"
}
