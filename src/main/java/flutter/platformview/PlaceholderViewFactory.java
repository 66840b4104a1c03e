/*
 * Flutter platform-view factory whose create returns a new PlatformViewHolder around a
 * PlaceholderView on every call, ignoring the view id and creation arguments; arguments are
 * decoded with StandardMessageCodec.
 */
package flutter.platformview;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import io.flutter.plugin.common.StandardMessageCodec;

public final class PlaceholderViewFactory extends PlatformViewFactory {
    public PlaceholderViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new PlatformViewHolder(context);
    }
}
