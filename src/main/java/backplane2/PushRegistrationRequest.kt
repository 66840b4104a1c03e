/*
 * Builds the push-registration call: serializePayload wraps the registration data in a
 * RegisterPushRequestPayload and writes it as JSON through a shared Moshi adapter, and getEndpoint
 * gives the path.
 */
package backplane2

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.RegisterPushRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class PushRegistrationRequest (
    data: PushRegistrationData?
): BackplaneRequest() {

    /**
     * A null argument becomes a default PushRegistrationData, so the payload is never built
     * without data.
     */
    private val registrationData: PushRegistrationData = data ?: PushRegistrationData()

    companion object {
        private val pushAdapterLazy = lazy {
            Moshi.Builder().build().adapter(RegisterPushRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<RegisterPushRequestPayload> get() {
            return pushAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        val requestPayload = RegisterPushRequestPayload(registrationData)
        return payloadAdapter.toJson(requestPayload)
    }

    override fun getEndpoint(): String = "Subscriptions/client/registerPush"
}
