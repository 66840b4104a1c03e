/*
 * JSON body used by DownloadEndPermissionRequest that holds a DownloadEndData list under the
 * "completion_list" key, empty when not given.
 */
package com.briridor.virtuososdk.backplane.internal

import com.briridor.common.comms.internal.RequestPayload
import com.briridor.virtuososdk.backplane.data.DownloadEndData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DownloadEndRequestPayload (
    @Json(name = "completion_list")
    var compList: List<DownloadEndData> = emptyList()) : RequestPayload()
