package app.playerconfig

/**
 * Fixed bandwidth limits from the configuration ("minimalBitrateForTv",
 * "minimalBytesToBindForBandwidthMeter", "topBitrateToBind"). PlayerConfigParser builds it only
 * when all three are present; with it, the player uses AdaptiveVideoTrackSelection.
 */
data class StaticLimits(
    val minBitrate: Long,
    val minBytesToBind: Long,
    val maxBitrate: Long,
)
