package app.offline.callhandlers

/**
 * Arguments of the horizon_offline "startDownload" call. assetId, url and metadata are required
 * (construction throws without them, and the call then reports a GeneralError); the licence
 * fields, limits, expiry values and artwork URLs are optional.
 */
class DownloadArgs(arguments: Any?) : CallHandlerArguments(arguments) {
    val metadata: String = stringArgument("metadata")

    init {
        url // required: throws when "url" is missing
    }

    val licenseUrl: String = optionalString("licenseUrl").orEmpty()
    val drmToken: String = optionalString("drmToken").orEmpty()
    val deviceId: String = optionalString("deviceId").orEmpty()

    /** Maximum number of downloads of the asset; 0 or less leaves the asset's own limit. */
    val assetDownloadLimit: Int = optionalLong("assetDownloadLimit")?.toInt() ?: 0
    val availabilityStart: Long = optionalLong("availabilityStart") ?: 0L
    val availabilityEnd: Long = optionalLong("availabilityEnd") ?: 0L
    val expiryTime: Long = optionalLong("expiryTime") ?: 0L
    val segmentDuration: Int = optionalLong("segmentDuration")?.toInt() ?: 0
    val segmentCount: Int = optionalLong("segmentCount")?.toInt() ?: 0

    val posterUrl: String? = optionalString("posterUrl")
    val highResBackground: String? = optionalString("highResBackground")
    val providerLogo: String? = optionalString("providerLogo")
    val channelLogo: String? = optionalString("channelLogo")

    private fun optionalString(key: String): String? = values[key] as? String

    private fun optionalLong(key: String): Long? = (values[key] as? Number)?.toLong()

    override fun toString(): String = "DownloadArgs(assetId=$assetId, url=$url)"
}

/**
 * Built from the arguments of a "startDownload" call that DownloadArgs rejected: message is the
 * asset id the call named, so the asset's state can be reported as failed. Throws when the
 * arguments name no asset at all.
 */
class ArgumentParseError(arguments: Any?) {
    val message: String = (arguments as Map<*, *>)["assetId"] as String
}
