/*
 * Request body for the sync service, extending RequestPayload. The constructor arguments only seed
 * four mutable properties, and those properties are written under snake_case JSON keys.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Json request payload for the sync service
 *
 */
@JsonClass(generateAdapter = true)
internal class SyncRequestPayload (
        clientDownloadPaused: Boolean = true,
        currentAssets: List<String> = emptyList(),
        permittedAssets: List<String> = emptyList(),
        pushRegistration: PushRegistrationData? = null): RequestPayload() {

    /**
     * The JvmName annotations give Java callers getCurrentAssets and setCurrentAssets, which match
     * the constructor parameter, instead of the names Kotlin would derive from curAssets.
     */
    @get:JvmName("getCurrentAssets") @set:JvmName("setCurrentAssets") @Json(name = "current_assets") var curAssets: List<String> = currentAssets

    @get:JvmName("getPermittedAssets") @set:JvmName("setPermittedAssets") @Json(name = "permitted_assets") var permAssets: List<String> = permittedAssets

    /**
     * Defaults to null, so no push registration is sent unless a caller supplies one.
     */
    @get:JvmName("getPushRegistration") @set:JvmName("setPushRegistration") @Json(name = "push_registration") var pushReg: PushRegistrationData? = pushRegistration

    /**
     * Defaults to true, so a payload built with no arguments reports client downloads as paused.
     */
    @get:JvmName("getClientDownloadPaused") @set:JvmName("setClientDownloadPaused") @Json(name ="client_download_paused") var dlPaused: Boolean = clientDownloadPaused
}
