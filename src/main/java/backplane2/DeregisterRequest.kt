/*
 * Builds the deregistration call: serializePayload wraps the device id in a
 * DeregisterRequestPayload and turns it into JSON, and getEndpoint gives the relative path for the
 * BackplaneRequest base.
 */
package backplane2

import com.briridor.common.comms.data.DeregisterRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class DeregisterRequest (
    private val deviceId: String
): BackplaneRequest() {

    companion object {
        /**
         * Held in the companion and built on first use, so every instance shares one adapter.
         */
        private val deregisterAdapterLazy = lazy {
            Moshi.Builder().build().adapter(DeregisterRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<DeregisterRequestPayload> get() {
            return deregisterAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        val requestPayload = DeregisterRequestPayload(deviceId)
        return payloadAdapter.toJson(requestPayload)
    }

    override fun getEndpoint(): String = "Analytics/client/deregisterDevice"
}
