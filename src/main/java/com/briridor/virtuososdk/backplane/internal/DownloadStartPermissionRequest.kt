/*
 * Backplane request that asks the checkPermissionPreDownloadStart endpoint about one asset,
 * sending its asset, uuid and assetMad values as a DownloadStartRequestPayload JSON body.
 */
package com.briridor.virtuososdk.backplane.internal

import backplane2.BackplaneRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class DownloadStartPermissionRequest(
    val asset: String,
    val uuid: String,
    val assetMad: Int): BackplaneRequest() {

    companion object {
        private val downloadPayloadAdapter : Lazy<JsonAdapter<DownloadStartRequestPayload>> = lazy {
            Moshi.Builder().build().adapter(DownloadStartRequestPayload::class.java)
        }
    }

    /**
     * assetMad lands in the payload's mad field, which is written under the "asset_mad" key.
     */
    override fun serializePayload(): String {
        return downloadPayloadAdapter.value.toJson(DownloadStartRequestPayload(
            asset,
            uuid,
            assetMad
        ))
    }

    override fun getEndpoint(): String {
        return "Subscriptions/client/checkPermissionPreDownloadStart"
    }

}
