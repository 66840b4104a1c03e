/*
 * Holder pairing a ViewAccessor built around a view with an event listener and a tag. The view's
 * canonical class name is captured at construction, so the view must not be null.
 */
package app.visibility;

import android.view.View;

import tracking.EngineEventListener;
import views.ViewAccessor;

public class TrackedView {

    public final ViewAccessor viewAccessor;
    public final EngineEventListener callback;
    public final String className;
    public final String tag;

    public TrackedView(View view, EngineEventListener callback, String tag) {
        this.viewAccessor = new ViewAccessor(view);
        // getCanonicalName returns null for anonymous and local classes, so className can be null.
        this.className = view.getClass().getCanonicalName();
        this.callback = callback;
        this.tag = tag;
    }

    public ViewAccessor getViewAccessor() {
        return viewAccessor;
    }

    public String getClassName() {
        return className;
    }

    public EngineEventListener getCallback() {
        return callback;
    }

    public String getTag() {
        return tag;
    }
}
