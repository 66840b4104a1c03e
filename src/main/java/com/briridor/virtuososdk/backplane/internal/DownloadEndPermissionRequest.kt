/*
 * Backplane request that sends a list of DownloadEndData to the checkPermissionOnDownloadComplete
 * endpoint, serializing it through DownloadEndRequestPayload under the "completion_list" key.
 */
package com.briridor.virtuososdk.backplane.internal

import backplane2.BackplaneRequest
import com.briridor.virtuososdk.backplane.data.DownloadEndData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class DownloadEndPermissionRequest(val completionList: MutableList<DownloadEndData>) : BackplaneRequest() {
    companion object {
        /**
         * Lazy holder, so the Moshi instance and adapter are built on the first serializePayload
         * call and then reused by every request of this class.
         */
        private val downloadPayloadAdapter : Lazy<JsonAdapter<DownloadEndRequestPayload>> = lazy {
            Moshi.Builder().build().adapter(DownloadEndRequestPayload::class.java)
        }
    }

    override fun serializePayload(): String {
        return downloadPayloadAdapter.value.toJson(
            DownloadEndRequestPayload(
                completionList
            )
        )
    }

    override fun getEndpoint(): String {
        return "Subscriptions/client/checkPermissionOnDownloadComplete"
    }

}
