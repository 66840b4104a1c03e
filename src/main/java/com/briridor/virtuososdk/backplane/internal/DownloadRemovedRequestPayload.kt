/*
 * JSON body with two lists, asset strings under "assets" and AssetData under "assets_detailed";
 * each is empty when not supplied.
 */
package com.briridor.virtuososdk.backplane.internal

import com.briridor.common.comms.internal.RequestPayload
import com.briridor.virtuososdk.backplane.data.AssetData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DownloadRemovedRequestPayload (
    @Json(name = "assets")
    var assetList: List<String> = emptyList(),
    @Json(name = "assets_detailed")
    var detailedList: List<AssetData> = emptyList()) : RequestPayload()
