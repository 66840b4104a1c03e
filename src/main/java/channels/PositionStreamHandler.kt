package channels

import android.os.Handler
import android.os.Looper
import app.player2.HorizonPlaybackController
import io.flutter.plugin.common.EventChannel
import screen.DisplayUtilsKt.millisToSeconds

/**
 * Handler of the "/position" event channel. While Dart listens, it sends the playback position in
 * seconds every [intervalMs] on the main thread; with no player (or none yet), nothing is sent.
 */
class PositionStreamHandler @JvmOverloads constructor(
    private var player: HorizonPlaybackController?,
    private val onListenAction: (EventChannel.EventSink?) -> Unit,
    private val onCancelAction: () -> Unit,
    private val currentSink: () -> EventChannel.EventSink?,
    private val intervalMs: Long = 500L,
) : EventChannel.StreamHandler {
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            val sink = currentSink() ?: return
            val position = player?.getPlayerPosition()
            if (position != null && position >= 0) {
                sink.success(millisToSeconds(position))
            }
            handler.postDelayed(this, intervalMs)
        }
    }

    fun setPlayer(player: HorizonPlaybackController?) {
        this.player = player
        handler.removeCallbacks(tick)
        if (player != null && currentSink() != null) handler.post(tick)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        onListenAction(events)
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    override fun onCancel(arguments: Any?) {
        handler.removeCallbacks(tick)
        onCancelAction()
    }
}
