/*
 * Moshi model of the server reply to a download-start request. Its companion parses reply JSON
 * into this type and builds placeholder JSON for a given response code. Both go through one lazily
 * built adapter, so the placeholder is read back exactly like a real reply.
 */
package com.briridor.virtuososdk.backplane.data

import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class DownloadStartResponse constructor(
    @Json(name = "response_header") val header: ResponseHeader,
    @Json(name = "download_allowed") val downloadAllowed: Boolean,
    @Json(name = "account_max") val accountMax: Long,
    @Json(name = "asset_max") val assetMax: Long,
    @Json(name = "copies_max") val copiesMax: Long,
    @Json(name = "asset") val asset: AssetDownloadInfoData,
    @Json(name = "account") val account: DownloadInfoData
) {

    companion object {

        /**
         * Any adapter failure is logged and rethrown as IllegalArgumentException.
         */
        fun parseResponse(json: String): DownloadStartResponse? {
            try {
                return responseAdapter.fromJson(json)
            } catch (e: Exception) {
                Logger.logException(e)
                // Invalid json: rethrow as an illegal argument.
                throw IllegalArgumentException("Invalid json in server response: ${e.message}")
            }
        }

        /**
         * Placeholder values are a current timestamp and download_allowed false. The three maxima
         * are Integer.MIN_VALUE, as are both totals by default, and the response code defaults to
         * -10000.
         */
        fun buildDummyJson(
            responseCode: Int = -10000,
            accountCount: Int = Integer.MIN_VALUE,
            assetCount: Int = Integer.MIN_VALUE
        ): String {
            return responseAdapter.toJson(
                DownloadStartResponse(
                    ResponseHeader(System.currentTimeMillis(), responseCode, "", ""),
                    false,
                    Integer.MIN_VALUE.toLong(),
                    Integer.MIN_VALUE.toLong(),
                    Integer.MIN_VALUE.toLong(),
                    AssetDownloadInfoData(assetCount, emptyList()),
                    DownloadInfoData(accountCount, emptyList())
                )
            )
        }

        /**
         * Built on first use and shared by parseResponse and buildDummyJson.
         */
        private val responseAdapter: JsonAdapter<DownloadStartResponse> by lazy {
            Moshi.Builder().build().adapter(DownloadStartResponse::class.java)  }

    }
}
