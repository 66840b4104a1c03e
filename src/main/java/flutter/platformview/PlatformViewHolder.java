/*
 * Adapts a PlaceholderView to Flutter's PlatformView interface: the view is built once in the
 * constructor, and getView returns that same instance on every call.
 */
package flutter.platformview;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

public final class PlatformViewHolder implements PlatformView {
    public final Context context;
    public View view;

    public PlatformViewHolder(Context context) {
        this.context = context;
        view = new PlaceholderView(context);
    }

    @Override
    public void dispose() {
    }

    @Override
    public View getView() {
        return view;
    }
}
