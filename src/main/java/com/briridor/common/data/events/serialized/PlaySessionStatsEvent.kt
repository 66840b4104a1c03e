package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Play session stats event
 */
@JsonClass(generateAdapter = true)
data class PlaySessionStatsEvent(
    /** Asset id */
    @Json(name = "asset_id") val assetId: String? = null,
    /** Asset uuid */
    @Json(name = "asset_uuid") override val assetUuid: String? = null,
    /** UUID for this playback session. */
    @Json(name = "play_session_id") val sessionId: String?,
    /** Whether this event represents the final report for the session. */
    @Json(name = "play_session_finalized") val finalized: Int?,
    /** Offset within the media asset when playback started */
    @Json(name = "play_start") val start: Int?,
    /** Playback duration */
    @Json(name = "play_duration") val duration: Int?,
    /** Total elapsed time of this playback session */
    @Json(name = "play_session_duration") val sessionDuration: Int?,
    /** Total duration of the source media content */
    @Json(name = "play_asset_duration") val assetDuration: Int?,
    /** Percentage of the content watched */
    @Json(name = "play_perc_watched") val percentWatched: Double?,
    /** Total time spent rebuffering or scrubbing */
    @Json(name = "play_rebuf_scrub_duration") val rebufScrubDuration: Double?,
    /** Number of rebuffer and scrub events */
    @Json(name = "play_rebuf_scrub_count") val rebufScrubCount: Int?,
    /** Number of times rebufferring occurred */
    @Json(name = "play_rebuf_count") val rebufCount: Int?,
    /** Total rebufferring time */
    @Json(name = "play_rebuf_duration") val rebufDuration: Double?,
    /** Number of times stalling occurred */
    @Json(name = "play_stalled_count") val stalledCount: Int?,
    /** Total stall time */
    @Json(name = "play_stalled_duration") val stalledDuration: Double?,
    /** List of stalled times */
    @Json(name = "play_stalled_times") val stalledTimes: String?,
    /** Time spent buffering at the end of playback */
    @Json(name = "play_finished_buffering_duration") val finishedBufferingDuration: Double?,
    /** Buffering state at the end of playback */
    @Json(name = "play_finished_buffering_state") val finishedBufferingState: Int?,
    /** Time to first frame */
    @Json(name = "play_ttff") val timeToFirstFrame: Double?,
    /** Bitrate values available to the player */
    @Json(name = "play_player_available_bitrates") val playerAvailableBitrates: String?,
    /** Average bitrate obtained by the player */
    @Json(name = "play_player_avg_bitrate") val playerAvgBitrate: Int?,
    /** Average transfer rate reported by the player */
    @Json(name = "play_player_avg_transfer_rate") val playerAvgTransferRate: Double?,
    /** The manifest this asset is playing from */
    @Json(name = "play_manifest_url")
    val manifestUrl: String? = null,
    /** Hash of the manifest this asset is playing from */
    @Json(name = "play_manifest_hash")
    val manifestHash: String? = null,
    /** Playback session type */
    @Json(name = "play_session_type") val sessionType: Int?,
    /** PAM variant bitrate */
    @Json(name = "play_pam_bitrate") val pamBitrate: Long? = null,
    /** PAM Variant Bitrate CODEC profile */
    @Json(name = "play_pam_bitrate_codecs") val pamBitrateCodecs: String? = null,
    /** PAM Variant Bitrate Resolution */
    @Json(name = "play_pam_bitrate_resolution") val pamBitrateResolution: String? = null,
    /** PAM Bytes: The total number of bytes processed. */
    @Json(name = "play_pam_bytes") val pamBytes: Long? = null,
    /** PAM Cache Bytes Hit count: The total number bytes hit the cache. */
    @Json(name = "play_pam_cache_bytes_hit_count") val pamCacheBytesHitCount: Long? = null,
    /** PAM Cache Bytes Unused count: The total number bytes in the cache that was not used. */
    @Json(name = "play_pam_cache_bytes_unused_count") val pamCacheBytesUnusedCount: Long? = null,
    /** PAM Cache Segment Hit count: The total number of segments hit the cache. */
    @Json(name = "play_pam_cache_segment_hit_count") val pamCacheSegmentHitCount: Int? = null,
    /** PAM Cache Segment Unused count: The total number of segments in the cache that was not used. */
    @Json(name = "play_pam_cache_segment_unused_count") val pamCacheSegmentUnusedCount: Int? = null,
    /** PAM Cache Average Resume Duration Time */
    @Json(name = "play_pam_cache_avg_resumption_duration") val pamCacheAvgResumeDuration: Double? = null,
    /** PAM Cache Average Suspension Duration Time */
    @Json(name = "play_pam_cache_avg_suspension_duration") val pamCacheAvgSuspendDuration: Double? = null,
    /** PAM Download Bitrate count: Number of samples in this set. */
    @Json(name = "play_pam_download_bitrate_count") val pamDownloadBitrateCount: Int? = null,
    /** PAM Download Bitrate Individual LCL: Individual lower control limit. */
    @Json(name = "play_pam_download_bitrate_individual_lcl") val pamDownloadBitrateIndividualLcl: Double? = null,
    /** PAM Download Bitrate Individual Mean: Individual samples sample mean. */
    @Json(name = "play_pam_download_bitrate_individual_mean") val pamDownloadBitrateIndividualMean: Double? = null,
    /** PAM Download Bitrate Individual Sigma: Standard deviation of the individual value samples. */
    @Json(name = "play_pam_download_bitrate_individual_sigma") val pamDownloadBitrateIndividualSigma: Double? = null,
    /** PAM Download Bitrate Individual UCL: Individual upper control limit. */
    @Json(name = "play_pam_download_bitrate_individual_ucl") val pamDownloadBitrateIndividualUcl: Double? = null,
    /** PAM Download Bitrate Moving Range LCL: Moving Range lower control limit. */
    @Json(name = "play_pam_download_bitrate_mr_lcl") val pamDownloadBitrateMRLcl: Double? = null,
    /** PAM Download Bitrate Moving Range Mean: Moving Range sample mean. */
    @Json(name = "play_pam_download_bitrate_mr_mean") val pamDownloadBitrateMRMean: Double? = null,
    /** PAM Download Bitrate Moving Range Sigma: Standard deviation of the moving range value samples. */
    @Json(name = "play_pam_download_bitrate_mr_sigma") val pamDownloadBitrateMRSigma: Double? = null,
    /** PAM Download Bitrate Moving Range UCL: Moving Range upper control limit. */
    @Json(name = "play_pam_download_bitrate_mr_ucl") val pamDownloadBitrateMRUcl: Double? = null,
    /** PAM Download Bitrate Maximum: Maximum sampled value. */
    @Json(name = "play_pam_download_bitrate_maximum") val pamDownloadBitrateMaximum: Double? = null,
    /** PAM Download Bitrate Minimum: Minimum sampled value. */
    @Json(name = "play_pam_download_bitrate_minimum") val pamDownloadBitrateMinimum: Double? = null,
    /** PAM Buffer Download Bitrate out-of-control signals */
    @Json(name = "play_pam_download_bitrate_out_of_control") val pamDownloadBitrateOutOfControl: Int? = null,
    /** PAM Download Complete */
    @Json(name = "play_pam_download_complete") val pamDownloadComplete: Int? = null,
    /** PAM Download Elapse */
    @Json(name = "play_pam_download_elapse") val pamDownloadElapse: Int? = null,
    /** PAM Cache Instance UUID */
    @Json(name = "play_pam_cache_instance_uuid") val pamCacheInstanceUuid: String? = null,
    /** PAM Processing Mode */
    @Json(name = "play_pam_processing_mode") val pamProcessingMode: Int? = null,
    /** PAM Number of segments processed by PAM. */
    @Json(name = "play_pam_segment_count") val pamSegmentCount: Int? = null,
    /** PAM number of requests. */
    @Json(name = "play_pam_segment_request_count") val pamSegmentRequestCount: Int? = null,
    // -----------------------------------------------------------------------------------

    // Common event definitions

    /** Integer representation of the event type */
    @Json(name = "event") override val event: Int = 110,
    /** Name of the event type */
    @Transient override val name: String = "play_session_stats",
    /** Unique identifier */
    @Json(name = "uuid") override val uuid: String = ClientEvent.defaultUuid(),
    /** Time at which this event was generated */
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.defaultTimestamp(),
    /** User identifier */
    @Json(name = "user_id") override val userId: String = ClientEvent.defaultUserId(),
    /** Application state on device when event is generated (foreground, background) */
    @Json(name = "application_state") override val appState: Int = ClientEvent.defaultAppState(),
    /** Device type */
    @Json(name = "device_type") override val deviceType: String = ClientEvent.defaultDeviceType(),
    /** Operating system type */
    @Json(name = "operating_system") override val os: String = ClientEvent.defaultOs(),
    /** Type of network connection */
    @Json(name = "bearer") override val bearer: Int = ClientEvent.defaultBearer(),
    /** Unique identifier for a device */
    @Json(name = "device_id") override val deviceId: String = ClientEvent.defaultDeviceId(),
    /** External device identifier */
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.defaultExternalDeviceId(),
    /** Time at which device was added */
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.defaultDeviceCreated(),
    /** Time at which user was added */
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.defaultUserCreated(),
    /** Client version that the device is currently running */
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.defaultClientVersion(),
    /** Platform on which the device is running */
    @Json(name = "platform") override val platform: Int = ClientEvent.defaultPlatform()
) : ClientEvent()
