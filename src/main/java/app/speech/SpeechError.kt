/*
 * Pairs a required VoiceErrorType code with an optional text description.
 */
package app.speech

data class SpeechError(
    val code: VoiceErrorType,
    val description: String? = null
)
