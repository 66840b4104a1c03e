/*
 * Describes a request body with an optional nickname and optional download settings. When no
 * settings are passed, the default is a DownloadSettingsRequestInfo built from two nulls, not null
 * itself.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DeviceRequestPayload(@property:Json(name = "nick_name")var nickname: String? = null,
                                    @property:Json(name="download_settings")val downloadSettings : DownloadSettingsRequestInfo? = DownloadSettingsRequestInfo(null, null)) : RequestPayload() {
    companion object {

    }
}
