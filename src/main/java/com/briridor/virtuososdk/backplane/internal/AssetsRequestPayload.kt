/*
 * Moshi JSON body that puts a list of AssetData under the "completion_list" key, defaulting to an
 * empty list.
 */
package com.briridor.virtuososdk.backplane.internal

import com.briridor.common.comms.internal.RequestPayload
import com.briridor.virtuososdk.backplane.data.AssetData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class AssetsRequestPayload (
    @Json(name = "completion_list")
    var completionList: List<AssetData> = emptyList()) : RequestPayload()
