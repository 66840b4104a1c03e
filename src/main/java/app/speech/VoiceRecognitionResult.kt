/*
 * Models the two kinds of voice recognition result, each carrying a type string and query text;
 * because the class is sealed, a when expression over it needs only these two cases.
 */
package app.speech

sealed class VoiceRecognitionResult {
    abstract val type: String
    abstract val query: String

    /**
     * The type defaults to EngineListener.TuneToChannel.getType(), and stationIds may be null.
     */
    data class VoiceRecognitionTuneToChannelResult(
        override val type: String = EngineListener.TuneToChannel.getType(),
        override val query: String,
        val stationIds: List<String>?,
        val nuanceResponse: String? = null,
        val nuanceSessionId: String? = null
    ) : VoiceRecognitionResult()

    data class VoiceRecognitionSearchResult(
        override val type: String = EngineListener.Search.getType(),
        override val query: String,
        val nuanceResponse: String? = null,
        val nuanceSessionId: String? = null
    ) : VoiceRecognitionResult()
}
