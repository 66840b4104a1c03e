/*
 * Describes the client sync call: it serializes the full-sync flag, the current and permitted
 * asset lists and the optional push registration as JSON through a shared Moshi adapter, and names
 * the Analytics/client/sync endpoint. The three time accessors return inherited values unchanged.
 */
package backplane2

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.SyncRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class SyncRequest(private val currentAssets: List<String>,
                  private val permittedAssets: List<String>,
                  private val registration: PushRegistrationData?,
                  private val fullSync: Boolean) : BackplaneRequest() {

    companion object SyncRequestCompanion {

		/**
		 * Built lazily on first use and shared by all instances through the companion object.
		 */
		private val syncPayloadAdapter : JsonAdapter<SyncRequestPayload> by lazy {
            Moshi.Builder().build().adapter(SyncRequestPayload::class.java)
        }

    }

    override fun serializePayload(): String {
        val listOfParams = SyncRequestPayload(fullSync, currentAssets, permittedAssets, registration)
        return syncPayloadAdapter.toJson(listOfParams)

    }

    override fun getEndpoint(): String {
        return "Analytics/client/sync"
    }

    /**
     * Returns the inherited endTicks value unchanged.
     */
    fun getSentTime() : Long {
        return endTicks
    }

    /**
     * Returns the inherited requestTime value unchanged.
     */
    fun getReceivedTime() : Long {
        return requestTime
    }

    /**
     * Returns the inherited receiveTime value unchanged.
     */
    fun getDuration() : Long {
        return receiveTime
    }
}
