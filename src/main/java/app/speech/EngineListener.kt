package app.speech

/**
 * The kinds of voice recognition result, each with the type string that a
 * [VoiceRecognitionResult] carries.
 */
enum class EngineListener(private val type: String) {
    TuneToChannel("tuneToChannel"),
    Search("search");

    fun getType(): String = type
}
