/*
 * Decodes the JSON body of a sync call into a SyncResponse, using up to three Moshi adapters tried
 * from strictest to most lenient. parseFull runs the generated adapter for the full class. Only
 * when that throws JsonDataException does it try parseDefaults, whose adapter targets
 * DefaultsSyncResponse, and, if that yields null, parseMinimal, which targets MinimalSyncResponse.
 * Both fallbacks rebuild a complete SyncResponse and fill each value their form lacks with a fixed
 * fallback, so callers get the same type whichever form succeeded. The adapters are created lazily
 * and held by the companion object, so each is built once and shared by later parses.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Sync response class
 */
@JsonClass(generateAdapter = true)
data class SyncResponse(

    @Json(name = "response_header")
    val header: ResponseHeader,

    @Json(name = "device_information")
    val deviceInfo: ResponseDeviceInfo,

    @Json(name = "delete_asset")
    val deletedAssetUuids: List<String>,

    @Json(name = "usedMddQuota")
    val usedMddQuota: Long,

    @Json(name = "mca")
    val maxCopiesAsset: Long,

    @Json(name = "mdd")
    val maxDownloadDevices: Long,

    @Json(name = "mpd")
    val maxDownloads: Long,

    @Json(name = "mda")
    val maxDownloadsAccount: Long,

    @Json(name = "mad")
    val maxAssetDownload: Long,

    @Json(name = "moff")
    val maxOfflineTime: Long,

    @Json(name = "ead")
    val expireAferDownload: Long,

    @Json(name = "eap")
    val expireAfterPlay: Long,

    @Json(name = "rpq")
    val requestPermissionOnQueue: Boolean,

    @Json(name = "app_launch_frequency")
    val appLaunchFrequency: Int,

    @Json(name = "license_key")
    val licenseKey: String,

    @Json(name = "license_signature")
    val licenseSignature: String,

    @Json(name = "playback_metrics_collection_opt_out")
    @get:JvmName("getPlaybackMetricsCollectOptOut") val playMetricsCollectOptOut: Boolean,

    @Json(name = "play_assure_ab_playback_percentage")
    val playAssureABPlaybackPct: Double,

    @Json(name = "play_assure_processing_mode")
    val playAssureProcessingMode: Int,

    @Json(name = "play_assure_lookahead_maximum_segment_download_count")
    val playAssureLookaheadMaxSegmentCount: Int,

    @Json(name = "play_assure_lookahead_backup_level")
    val playAssureLookaheadBackupLevel: Int,

    @Json(name = "play_assure_player_backup_level")
    val playAssurePlayerBackupLevel: Int,

    @Json(name = "cached")
    val cached: Boolean,

    @Json(name = "remote_wipe")
    val remoteWipe: Boolean?,

    @Json(name = "event_max_defer")
    val eventMaxDefer: Int = 30,

    @Json(name = "event_max_buffer")
    val eventMaxBuffer: Int = 40,
) {

    // Holds the adapters and parse entry points with no per-instance state, so parsing needs no
    // SyncResponse to exist first.
    companion object {

        /**
         * With codegen, a missing field that has no Kotlin default, such as "mad", makes fromJson
         * throw JsonDataException. A missing "event_max_defer" or "event_max_buffer" instead takes
         * 30 or 40 from the constructor defaults.
         */
        val responseAdapter by lazy {
            Moshi.Builder().build().adapter(SyncResponse::class.java)
        }

        /**
         * Reads the same body into DefaultsSyncResponse, whose values parseDefaults maps onto a
         * full SyncResponse.
         */
        val defaultsResponseAdapter by lazy {
            Moshi.Builder().build().adapter(DefaultsSyncResponse::class.java)
        }

        /**
         * Reads the body into MinimalSyncResponse, from which parseMinimal takes only the header,
         * device information and remote wipe flag.
         */
        val minimalResponseAdapter by lazy {
            Moshi.Builder().build().adapter(MinimalSyncResponse::class.java)
        }

        /** Parses a sync response body, like the other responses' fromJson (see [parseFull]). */
        fun fromJson(json: String): SyncResponse? = parseFull(json)

        // Falls back to the defaults and then the minimal form only when the full form fails to parse
        fun parseFull(json: String): SyncResponse? {
            // Stays null when the full adapter returns null, as for a body that is the JSON
            // literal null, and no fallback is tried in that case.
            var result: SyncResponse?
            try {
                // Malformed JSON throws JsonEncodingException, which is an IOException rather than
                // a JsonDataException, so it is not caught here and reaches the caller.
                result = responseAdapter.fromJson(json)
            } catch (e: JsonDataException) {
                // Only data errors, such as a missing required field or a value of the wrong type,
                // reach this branch.
                Logger.debug("Parse full sync response failed: $e")
                result = parseDefaults(json)
                // Example: a body lacking "mad" fails the full parse, and parseDefaults then sets
                // maxAssetDownload to Long.MAX_VALUE. The minimal form is tried only when
                // parseDefaults returns null, which happens both when its adapter throws
                // JsonDataException and when it returns null.
                if (null == result) {
                    result = parseMinimal(json)
                }
            }
            return result
        }

        /**
         * Declared for Java callers because an IOException from the adapter passes through; only
         * JsonDataException is caught.
         */
        @Throws(IOException::class)
        fun parseDefaults(json: String): SyncResponse? {
            var result: SyncResponse? = null
            try {
                val response = defaultsResponseAdapter.fromJson(json)
                if (null != response) {
                    Logger.debug("Parsed sync response with defaults")
                    // Count limits missing from the body become -1, while maxAssetDownload becomes
                    // Long.MAX_VALUE and playAssureLookaheadMaxSegmentCount becomes Int.MAX_VALUE.
                    // remoteWipe is copied as is and may stay null. The header, device information
                    // and license fields are passed on without a fallback.
                    result = SyncResponse(
                        header = response.header,
                        deviceInfo = response.deviceInfo,
                        deletedAssetUuids = response.deletedAssetUuids ?: emptyList(),
                        usedMddQuota = response.usedMddQuota ?: -1,
                        maxCopiesAsset = response.maxCopiesAsset ?: -1,
                        maxDownloadDevices = response.maxDownloadDevices ?: -1,
                        maxDownloads = response.maxDownloads ?: -1,
                        maxDownloadsAccount = response.maxDownloadsAccount ?: -1,
                        maxAssetDownload = response.maxAssetDownload ?: Long.MAX_VALUE,
                        maxOfflineTime = response.maxOfflineTime ?: -1,
                        expireAferDownload = response.expireAferDownload ?: -1,
                        expireAfterPlay = response.expireAfterPlay ?: -1,
                        requestPermissionOnQueue = response.requestPermissionOnQueue ?: false,
                        appLaunchFrequency = response.appLaunchFrequency ?: 1,
                        licenseKey = response.licenseKey,
                        licenseSignature = response.licenseSignature,
                        playMetricsCollectOptOut = response.playMetricsCollectOptOut ?: false,
                        playAssureABPlaybackPct = response.playAssureABPlaybackPct ?: 0.0,
                        playAssureProcessingMode = response.playAssureProcessingMode ?: 1,
                        playAssureLookaheadMaxSegmentCount = response.playAssureLookaheadMaxSegmentCount ?: Int.MAX_VALUE,
                        playAssureLookaheadBackupLevel = response.playAssureLookaheadBackupLevel ?: 0,
                        playAssurePlayerBackupLevel = response.playAssurePlayerBackupLevel ?: 0,
                        cached = response.cached ?: false,
                        remoteWipe = response.remoteWipe,
                        eventMaxDefer = response.eventMaxDefer ?: 30,
                        eventMaxBuffer = response.eventMaxBuffer ?: 40
                    )
                }
            } catch (e: JsonDataException) {
                // Logged and swallowed so that parseFull can go on to the minimal form, with
                // result left null.
                Logger.debug("Parse defaults sync response failed: $e")
            }
            return result
        }

        /**
         * Declared for Java callers for the same reason as parseDefaults: an IOException from the
         * adapter is not caught.
         */
        @Throws(IOException::class)
        fun parseMinimal(json: String): SyncResponse? {
            var result: SyncResponse? = null
            try {
                val response = minimalResponseAdapter.fromJson(json)
                if (null != response) {
                    Logger.debug("Parsed minimal sync response")
                    // Every limit here is -1, including maxAssetDownload, and the license key and
                    // signature are left empty. Only header, deviceInfo and remoteWipe come from
                    // the body, and a missing remote wipe is read as false, whereas the defaults
                    // form keeps it null.
                    result = SyncResponse(
                        header = response.header,
                        deviceInfo = response.deviceInfo,
                        deletedAssetUuids = emptyList(),
                        usedMddQuota = -1,
                        maxCopiesAsset = -1,
                        maxDownloadDevices = -1,
                        maxDownloads = -1,
                        maxDownloadsAccount = -1,
                        maxAssetDownload = -1,
                        maxOfflineTime = -1,
                        expireAferDownload = -1,
                        expireAfterPlay = -1,
                        requestPermissionOnQueue = false,
                        appLaunchFrequency = 1,
                        licenseKey = "",
                        licenseSignature = "",
                        playMetricsCollectOptOut = false,
                        playAssureABPlaybackPct = 0.0,
                        playAssureProcessingMode = 0,
                        playAssureLookaheadMaxSegmentCount = 0,
                        playAssureLookaheadBackupLevel = 0,
                        playAssurePlayerBackupLevel = 0,
                        cached = false,
                        remoteWipe = response.remoteWipe ?: false,
                        eventMaxDefer = 30,
                        eventMaxBuffer = 40
                    )
                }
            } catch (e: JsonDataException) {
                // A failure here ends the chain, so parseFull returns null.
                Logger.debug("Parse minimal sync response failed: $e")
            }
            return result
        }
    }
}
