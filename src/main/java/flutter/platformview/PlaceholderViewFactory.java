package flutter.platformview;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import flutter.platformview.PlatformViewFactory;

import codec.CreationArgsCodec;

public final class PlaceholderViewFactory extends PlatformViewFactory {
    public PlaceholderViewFactory() {
        super(CreationArgsCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new PlatformViewHolder(context);
    }
}
