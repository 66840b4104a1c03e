/*
 * Wraps a Media3 PlayerView as a Flutter platform view. The init block picks the view class from
 * the controller's player type and configures it to show video with no on-screen controls. It then
 * hands the view to the controller and acquires the lifecycle tracker, and dispose releases the
 * tracker with the same context. Main-type views are also stored in the companion field.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import app.player.debug.ActivityLifecycleTracker
import app.player2.HorizonPlaybackController
import app.player2.PlayerType

import io.flutter.plugin.platform.PlatformView

@SuppressLint("StaticFieldLeak")
class HorizonPlayerView(
    private val context: Context,
    private val player: HorizonPlaybackController,
    private val awakeManager: ActivityLifecycleTracker,
) : PlatformView {
    companion object {
        /**
         * Holds the most recently created main-type view: each new main instance overwrites it,
         * and ad instances leave it unchanged.
         */
        var mainView : View? = null
    }

    private val view: View

    init {
        "HorizonPlayerView init for ${player.playerType}".i()

        if (player.playerType == PlayerType.MAIN) {
            view = MainPlayerView(context)
            mainView = view
        } else {
            view = AdPlayerView(context)
        }

        (view as PlayerView).run {
            useController = false
            // 0 is PlayerView's SHOW_BUFFERING_NEVER, so no buffering spinner is drawn.
            // RESIZE_MODE_FIT below scales the video to fit inside the view while keeping its
            // aspect ratio.
            setShowBuffering(0)
            setShowShuffleButton(false)
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }

        player.run {
            setPlayerView(view as PlayerView)
        }

        // Each init acquires once, so each view needs exactly one dispose to balance it.
        awakeManager.acquire(context)
    }

    override fun getView() = view

    override fun dispose() {
        "HorizonPlayerView dispose called for ${player.playerType}".i()
        awakeManager.release(context)
    }
}
