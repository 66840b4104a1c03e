/*
 * Builds the device call: serializePayload puts the optional device id and download settings into
 * a DeviceRequestPayload and turns it into JSON through a shared, lazily built Moshi adapter, and
 * getEndpoint gives the path.
 */
package backplane2

import com.briridor.common.comms.data.DeviceRequestPayload
import com.briridor.common.comms.data.DownloadSettingsRequestInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class DeviceRequest (
    private val deviceId: String?,
    private val settings: DownloadSettingsRequestInfo?
): BackplaneRequest() {

    companion object {
        private val deviceAdapterLazy = lazy {
            Moshi.Builder().build().adapter(DeviceRequestPayload::class.java)
        }

        private val payloadAdapter: JsonAdapter<DeviceRequestPayload> get() {
            return deviceAdapterLazy.value
        }
    }

    override fun serializePayload(): String {
        // Either value may be null; by default Moshi leaves null properties out of the JSON.
        return payloadAdapter.toJson(DeviceRequestPayload(deviceId, settings))
    }

    override fun getEndpoint(): String = "Analytics/client/device"
}
