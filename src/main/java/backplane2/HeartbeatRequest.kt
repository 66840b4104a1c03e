/*
 * Builds and sends the heartbeat: serializePayload writes an empty HeartbeatRequestPayload as
 * JSON, and executeHeartbeat posts it through the signed-request path of the base class. The init
 * block turns off the trusted clock, because this request is the one that supplies that clock.
 */
package backplane2

import android.content.Context
import com.briridor.common.comms.data.HeartbeatRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okhttp3.Response

internal class HeartbeatRequest : BackplaneRequest() {

    init {
        // The heartbeat is what makes the clock trusted (its Date header), so it can't wait for one.
        useTrustedClock = false
    }

    companion object {
        private val heartbeatAdapterLazy = lazy {
            Moshi.Builder().build().adapter(HeartbeatRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<HeartbeatRequestPayload> get() {
            return heartbeatAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        val requestPayload = HeartbeatRequestPayload()
        return payloadAdapter.toJson(requestPayload)
    }

    override fun getEndpoint(): String = "Subscriptions/client/heartbeat"

    /**
     * Returns the response only when its status is 2xx. A missing response and a failed one both
     * give null, so callers cannot tell them apart.
     */
    fun executeHeartbeat(context: Context): Response? {
        val response = postSignedRequest(context)
        return if (response != null && response.isSuccessful) {
            response
        } else null
    }
}
