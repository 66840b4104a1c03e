package channels

import io.flutter.plugin.common.EventChannel

/**
 * Wraps the "/adPlaybackError" event sink: an ad playback failure goes to Dart as a map with its
 * reason and the URL of the stream that was playing.
 */
class AdPlaybackErrorSink(private val sink: EventChannel.EventSink?) {
    fun report(error: AdPlaybackError) {
        sink?.success(error.toMap())
    }

    data class AdPlaybackError(val reason: Reason, val url: String) {
        fun toMap(): Map<String, Any?> = mapOf("reason" to reason.value, "url" to url)

        enum class Reason(val value: String) {
            CHUNK_FAILED("chunkFailed"),
            CHUNK_TIMEOUT("chunkTimeout"),
            PLAYBACK_ERROR("playbackError"),
        }
    }
}
