/*
 * Builds the register call: serializePayload writes the push flag and the optional registration
 * data as a RegisterRequestPayload in JSON through a shared Moshi adapter, and getEndpoint gives
 * the path.
 */
package backplane2

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.RegisterRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class RegisterRequest (
        private val pushEnabled: Boolean,
        private val registrationData: PushRegistrationData? = null
): BackplaneRequest() {

    companion object {
        private val registerAdapterLazy = lazy {
            Moshi.Builder().build().adapter(RegisterRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<RegisterRequestPayload> get() {
            return registerAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        // registrationData is null by default, and Moshi leaves null properties out of the JSON
        // unless told otherwise.
        return payloadAdapter.toJson(RegisterRequestPayload(pushEnabled, registrationData))
    }

    override fun getEndpoint(): String = "Analytics/client/register"
}
