package app.player.debug

import androidx.media3.common.Player

/**
 * Turns the player's playback state and play-when-ready flag into the state string sent on the
 * "/state" event channel: "idle", "buffering", "playing" or "paused" (ready), "ended"; "" for an
 * unknown state.
 */
class StateDescriber {
    fun describe(playbackState: Int, playWhenReady: Boolean): String =
        when (playbackState) {
            Player.STATE_IDLE -> "idle"
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> if (playWhenReady) "playing" else "paused"
            Player.STATE_ENDED -> "ended"
            else -> ""
        }
}
