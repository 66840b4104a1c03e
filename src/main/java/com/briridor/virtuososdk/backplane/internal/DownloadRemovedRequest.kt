/*
 * Backplane request reporting removed downloads to the downloadsRemoved endpoint; it carries plain
 * asset strings and detailed AssetData entries and serializes both in one
 * DownloadRemovedRequestPayload.
 */
package com.briridor.virtuososdk.backplane.internal

import backplane2.BackplaneRequest
import com.briridor.virtuososdk.backplane.data.AssetData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class DownloadRemovedRequest(val assetsList: MutableList<String>, val detailedAssetsList: MutableList<AssetData>) : BackplaneRequest() {
    companion object {
        private val downloadPayloadAdapter : Lazy<JsonAdapter<DownloadRemovedRequestPayload>> = lazy {
            Moshi.Builder().build().adapter(DownloadRemovedRequestPayload::class.java)
        }
    }

    /**
     * Both lists are read when this runs, so entries added after construction but before this call
     * are sent too.
     */
    override fun serializePayload(): String {
        return downloadPayloadAdapter.value.toJson(
            DownloadRemovedRequestPayload(
                assetsList,
                detailedAssetsList
            )
        )
    }

    override fun getEndpoint(): String {
        return "Subscriptions/client/downloadsRemoved"
    }
}
