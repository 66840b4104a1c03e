package app.output

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Follows the output the main player renders to. HorizonPlaybackController hands it the MAIN
 * player (and null when that player is released) and a callback; whenever a display is added,
 * removed or changes mode (an HDMI sink plugged in or out, a new resolution), the callback runs so
 * the controller re-applies its configuration (display size, frame rate) to the track selector.
 * [isAudioDeviceActive] tells whether that player is currently producing output: attached and
 * not idle.
 */
class PlayerInfoLazy(context: Context) {
    private val displayManager =
        context.applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
    private val handler = Handler(Looper.getMainLooper())

    private var player: ExoPlayer? = null
    private var callback: (() -> Unit)? = null
    private var listening = false

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = notifyChanged()
        override fun onDisplayRemoved(displayId: Int) = notifyChanged()
        override fun onDisplayChanged(displayId: Int) = notifyChanged()
    }

    val isAudioDeviceActive: Boolean
        get() = player?.let { it.playbackState != Player.STATE_IDLE } ?: false

    fun setPlayer(player: ExoPlayer?) {
        this.player = player
        updateListening()
    }

    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
        updateListening()
    }

    private fun notifyChanged() {
        if (player != null) callback?.invoke()
    }

    // The display listener is held only while there is both a player and a callback.
    private fun updateListening() {
        val manager = displayManager ?: return
        val shouldListen = player != null && callback != null
        if (shouldListen && !listening) {
            manager.registerDisplayListener(displayListener, handler)
            listening = true
        } else if (!shouldListen && listening) {
            manager.unregisterDisplayListener(displayListener)
            listening = false
        }
    }
}
