package app.player

import android.content.Context
import app.player.debug.ActivityLifecycleTracker
import app.player2.HorizonPlaybackController
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Factory of the "AndroidPlayer" and "AndroidAdPlayer" platform views: each view Dart creates is
 * a HorizonPlayerView that shows [player] (the main or the ad player) and keeps the screen on
 * through [lifecycleTracker] while it exists.
 */
class PlayerViewFactory(
    private val player: HorizonPlaybackController,
    private val lifecycleTracker: ActivityLifecycleTracker,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        HorizonPlayerView(requireNotNull(context) { "A platform view needs a context" }, player, lifecycleTracker)
}
