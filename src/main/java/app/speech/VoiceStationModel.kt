package app.speech

/**
 * Channels matched for a spoken query, with the media type they were matched for.
 */
data class VoiceStationModel(
    val query: CharSequence? = null,
    val channelList: List<String>? = null,
    val mediaType: String? = null
)
