package cast

import app.cast.CastError

/**
 * Player state of the cast receiver, as RemoteMediaSession derives it from the player state and
 * idle reason of the remote media client.
 */
sealed class PlaybackEvent {
    object PlayingEvent : PlaybackEvent()

    object PausedEvent : PlaybackEvent()

    object UnknownEvent : PlaybackEvent()

    data class BufferingEvent(val state: BufferState) : PlaybackEvent() {
        enum class BufferState { STARTED, ENDED }
    }

    data class IdleEvent(val reason: IdleReason) : PlaybackEvent() {
        sealed class IdleReason {
            object Finished : IdleReason()
            object Restarted : IdleReason()
            object Interrupted : IdleReason()
            object Cancelled : IdleReason()
            data class Failed(val error: CastError.CastDomainError) : IdleReason()
        }
    }
}
