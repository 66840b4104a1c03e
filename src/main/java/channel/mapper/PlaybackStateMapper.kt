/*
 * Reduces each playback event to one of four status strings sent through the event sink; the
 * `when` covers every event type, so a new event type fails to compile until it is mapped.
 */
package channel.mapper

import cast.PlaybackEvent
import cast.PlaybackEvent.BufferingEvent
import cast.PlaybackEvent.BufferingEvent.BufferState
import cast.PlaybackEvent.IdleEvent
import cast.PlaybackEvent.PausedEvent
import cast.PlaybackEvent.PlayingEvent
import cast.PlaybackEvent.UnknownEvent

class PlaybackStateMapper(binding: io.flutter.plugin.common.EventChannel.EventSink) : EventMapper<PlaybackEvent, String>(binding) {
    override fun mapValue(event: PlaybackEvent): String {
        return when (event) {
            is IdleEvent , UnknownEvent -> "idle"
            is BufferingEvent -> {
                when (event.state) {
                    BufferState.STARTED -> "buffering"
                    // Buffering that ends always reports "playing", even if playback was paused
                    // before buffering.
                    BufferState.ENDED -> "playing"
                }
            }
            PausedEvent -> "paused"
            PlayingEvent -> "playing"
        }
    }

    companion object {
    }
}
