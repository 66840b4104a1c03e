package backplane2

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Asks the backplane to forget this device's push registration. The payload is the common request
 * header only (device, app and user ids, key, timestamp), which names the device whose push token
 * is dropped.
 */
internal class PushUnregisterRequest : BackplaneRequest() {

    companion object {
        // Built on first serialization and then shared by every instance.
        private val unregisterAdapterLazy = lazy {
            Moshi.Builder().build().adapter(RequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<RequestPayload> get() {
            return unregisterAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        return payloadAdapter.toJson(RequestPayload())
    }

    override fun getEndpoint(): String = "Subscriptions/client/unregisterPush"
}
