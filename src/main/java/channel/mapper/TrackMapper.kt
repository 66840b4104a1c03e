/*
 * Converts each media track into a map of id, activity flag, language, role and accessibility
 * flags for the event sink, keeping list order.
 */
package channel.mapper

import app.cast2.MediaTrack

class TrackMapper(
    binding: io.flutter.plugin.common.EventChannel.EventSink
) : EventMapper<List<MediaTrack>, List<Map<String, Any?>>>(binding) {

    override fun mapValue(event: List<MediaTrack>): List<Map<String, Any?>> {
        return event.map {
            mapOf(
                "id" to "${it.id}",
                "isActive" to it.isActive,
                "lang" to (it.language ?: "") ,
                "role" to (it.role ?: ""),
                "isAudioDescription" to it.isAudioDescription,
                "isHardOfHearing" to it.isHardOfHearing,
                "isAdBreakTrack" to it.isAdBreakTrack
            )
        }
    }

    companion object {
    }
}
