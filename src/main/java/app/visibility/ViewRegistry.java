/*
 * Shared registry of ViewTracker objects kept in two lists, all views and visible views. It starts
 * the VisibilityManager when the first visible view is added and stops it when a removal empties
 * the visible list. The getters return read-only views of the live lists, not copies.
 */
package app.visibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import tracking.ViewTracker;

public class ViewRegistry {

    public static ViewRegistry instance = new ViewRegistry();

    public static ViewRegistry getInstance() {
        return instance;
    }

    public final ArrayList<ViewTracker> allViews = new ArrayList<>();
    public final ArrayList<ViewTracker> visibleViews = new ArrayList<>();

    public void addView(ViewTracker view) {
        allViews.add(view);
    }

    public Collection<ViewTracker> getViews() {
        return Collections.unmodifiableCollection(allViews);
    }

    /**
     * Example: with no visible views, started is false, so adding one calls start(). A second add
     * finds started true and skips it.
     */
    public void addVisibleView(ViewTracker view) {
        boolean started = hasVisibleViews();
        visibleViews.add(view);
        if (!started) {
            VisibilityManager.getInstance().start();
        }
    }

    public Collection<ViewTracker> getVisibleViews() {
        return Collections.unmodifiableCollection(visibleViews);
    }

    public void removeView(ViewTracker view) {
        boolean started = hasVisibleViews();
        allViews.remove(view);
        // ArrayList.remove drops only the first match, so a tracker added twice as visible keeps
        // the list non-empty after one removeView, and the manager stays started.
        visibleViews.remove(view);
        if (started && !hasVisibleViews()) {
            VisibilityManager.getInstance().stop();
        }
    }

    public boolean hasVisibleViews() {
        return visibleViews.size() > 0;
    }
}
