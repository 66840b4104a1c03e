/*
 * JSON body for DownloadStartPermissionRequest with asset, uuid and asset_mad keys, defaulting to
 * empty strings and zero; DownloadStartRequestPayloadJsonAdapter handles its JSON.
 */
package com.briridor.virtuososdk.backplane.internal

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DownloadStartRequestPayload (
    @Json(name = "asset")
    val asset: String = "",
    @Json(name = "uuid")
    val uuid: String = "",
    @Json(name = "asset_mad")
    var mad: Int = 0) : RequestPayload()
