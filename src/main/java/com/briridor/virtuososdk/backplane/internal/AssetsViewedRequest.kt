/*
 * Backplane request that wraps its AssetData list in an AssetsRequestPayload, turns it into JSON
 * in serializePayload and names the logAssetsViewed endpoint in getEndpoint.
 */
package com.briridor.virtuososdk.backplane.internal

import backplane2.BackplaneRequest
import com.briridor.virtuososdk.backplane.data.AssetData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class AssetsViewedRequest(val compList: MutableList<AssetData>) : BackplaneRequest() {
    companion object {
        /**
         * Built once, on first use, and shared by every instance; the payload is made at call
         * time, so later changes to compList are included.
         */
        private val assetsPayloadAdapter : Lazy<JsonAdapter<AssetsRequestPayload>> = lazy {
            Moshi.Builder().build().adapter(AssetsRequestPayload::class.java)
        }
    }

    override fun serializePayload(): String {
        return assetsPayloadAdapter.value.toJson(AssetsRequestPayload(compList))
    }

    override fun getEndpoint(): String {
        return "Subscriptions/client/logAssetsViewed"
    }

}
