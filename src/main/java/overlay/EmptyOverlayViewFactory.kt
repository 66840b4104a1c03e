package overlay

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the "EmptyOverlayView" platform views: transparent, empty views that Dart places above
 * the player, so that the ad tracking finds its overlays as native views.
 */
class EmptyOverlayViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView = EmptyOverlayView(context)

    private class EmptyOverlayView(context: Context) : PlatformView {
        private val view = FrameLayout(context).apply { setBackgroundColor(Color.TRANSPARENT) }

        override fun getView(): View = view

        override fun dispose() {}
    }
}
