package app.speech

/**
 * Why a voice request gave no playable result; carried by [SpeechError].
 */
enum class VoiceErrorType {
    /** Nothing usable was heard: no query, or an intent that is not handled. */
    CouldNotHear,
    /** A query was heard but no channel matched it. */
    ChannelNotFound,
    /** A media intent arrived without a query. */
    TryAgain,
    /** The recogniser matched no intent (NO_MATCH or NO_INTENT). */
    LiteralNotRecognized
}
