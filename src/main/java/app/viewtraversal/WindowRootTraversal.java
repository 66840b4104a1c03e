/*
 * Acts as the top of a view walk. It ignores the given view and visits every distinct root view of
 * the currently visible tracked views, ordered by Z. It passes the wrapped traversal on, so each
 * root's children are walked by that traversal.
 */
package app.viewtraversal;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import tracking.ViewTracker;

import app.visibility.ViewRegistry;

import app.util.CoreSetup;

import app.util.Logger;

public class WindowRootTraversal implements ViewTraversal {

    public final ViewTraversal traversal;

    public WindowRootTraversal(ViewTraversal traversal) {
        this.traversal = traversal;
    }

    @Override
    public JSONObject describeView(View view) {
        // Has no bounds of its own, so it always reports an all-zero rectangle.
        return CoreSetup.rectToJson(0, 0, 0, 0);
    }

    @Override
    public void traverse(View view, JSONObject parentData, Visitor visitor, boolean sortByZ,
            boolean includeRect) {
        final ArrayList<View> roots = collectRootViews();

        for (View root : roots) {
            visitor.visit(root, traversal, parentData, includeRect);
        }
    }

    public ArrayList<View> collectRootViews() {
        final ArrayList<View> rootViews = new ArrayList<View>();
        final ViewRegistry instance = ViewRegistry.getInstance();
        // With no registry instance the list stays empty and the visitor is never called.
        if (instance != null) {
            final Collection<ViewTracker> visibleViewsInfos = instance.getVisibleViews();
            final IdentityHashMap<View, View> seenRootViews = new IdentityHashMap<View, View>(
                    visibleViewsInfos.size() * 2 + 3);

            for (ViewTracker viewInfo : visibleViewsInfos) {
                final View view = viewInfo.getView();
                // Skips views that are null or for which Logger.isShown is false; several views
                // sharing one root add it once, compared by identity.
                if (view != null && Logger.isShown(view)) {
                    final View rootView = view.getRootView();
                    if (rootView != null && !seenRootViews.containsKey(rootView)) {
                        seenRootViews.put(rootView, rootView);
                        // insert based on z-rank
                        float z = Logger.getZ(rootView);
                        int somePos = rootViews.size();
                        // Walks back past roots with higher Z, so equal Z keeps arrival order; Z
                        // values [1, 3] plus a new 2 insert it at index 1.
                        while (somePos > 0 && Logger.getZ(rootViews.get(somePos - 1)) > z) {
                            --somePos;
                        }
                        rootViews.add(somePos, rootView);
                    }
                }
            }
        }
        return rootViews;
    }
}
