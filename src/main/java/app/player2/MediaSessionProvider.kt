package app.player2

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * The system media session of a player, so that media buttons, the remote and the system's
 * "now playing" see it. [setup] opens one for the given player (tagged with the player type's
 * id), mirrors its play/pause state, and routes play, pause, stop and seek commands to it;
 * [release] closes it. Only one session is open at a time.
 */
class MediaSessionProvider {
    private var session: MediaSessionCompat? = null
    private var player: ExoPlayer? = null

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            publishState(player)
        }
    }

    fun setup(context: Context, player: ExoPlayer, id: String) {
        release()
        val newSession = MediaSessionCompat(context.applicationContext, "HorizonPlayer_$id")
        newSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = player.play()
            override fun onPause() = player.pause()
            override fun onStop() = player.stop()
            override fun onSeekTo(pos: Long) = player.seekTo(pos)
        })
        newSession.isActive = true
        session = newSession
        this.player = player
        player.addListener(playerListener)
        publishState(player)
    }

    fun release() {
        player?.removeListener(playerListener)
        player = null
        session?.let {
            it.isActive = false
            it.release()
        }
        session = null
    }

    private fun publishState(player: Player) {
        val state = when {
            player.playbackState == Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            player.playbackState == Player.STATE_IDLE -> PlaybackStateCompat.STATE_NONE
            player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            player.isPlaying -> PlaybackStateCompat.STATE_PLAYING
            else -> PlaybackStateCompat.STATE_PAUSED
        }
        session?.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(state, player.currentPosition, player.playbackParameters.speed)
                .build()
        )
    }
}
