package tracking;

import android.view.View;

import java.lang.ref.WeakReference;

import app.visibility.TrackedView;

/**
 * A TrackedView as the registry keeps it: the view is held weakly, so a tracker never keeps a
 * destroyed view alive, and it counts as tracked only while its view is alive and attached.
 */
public class ViewTracker extends TrackedView {

    public final WeakReference<View> viewRef;

    public ViewTracker(View view, EngineEventListener callback, String tag) {
        super(view, callback, tag);
        this.viewRef = new WeakReference<>(view);
    }

    public View getView() {
        return viewRef.get();
    }

    public boolean isTracked() {
        View view = getView();
        return view != null && view.isAttachedToWindow();
    }
}
