/*
 * Describes a view by its on-screen rectangle and walks a ViewGroup's direct children. Each child
 * goes to a visitor with this traversal as the child traversal, so any recursion happens in the
 * visitor. Children go in index order or grouped by ascending Z.
 */
package app.viewtraversal;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.CoreSetup;

public class ViewGroupTraversal implements ViewTraversal {

    // reused buffer for getLocationOnScreen
    public final int[] screenLocation = new int[2];

    @Override
    public JSONObject describeView(View view) {
        // A null view yields an all-zero rectangle instead of throwing.
        if (view != null) {
            int w = view.getWidth();
            int h = view.getHeight();
            // Fills the shared two-element buffer with x then y, so both are read right away
            // before any other call on this instance reuses it.
            view.getLocationOnScreen(screenLocation);
            int left = screenLocation[0];
            int top = screenLocation[1];
            return CoreSetup.rectToJson(left, top, w, h);
        }
        return CoreSetup.rectToJson(0, 0, 0, 0);
    }

    @Override
    public void traverse(View view, JSONObject parentData, Visitor visitor, boolean sortByZ, boolean includeRect) {
        // Views that are not ViewGroups have no children, so nothing is visited.
        if (!(view instanceof ViewGroup) )
            return;

        ViewGroup viewGroup = (ViewGroup) view;
        if (!sortByZ) {
            traverseChildren(viewGroup, parentData, visitor, includeRect);
        } else {
            traverseSortedByZ(viewGroup, parentData, visitor, includeRect);
        }
    }

    public final void traverseChildren(ViewGroup viewGroup, JSONObject parentData, Visitor visitor, boolean includeRect) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            visitor.visit(viewGroup.getChildAt(i), this, parentData, includeRect);
        }
    }

    @TargetApi(21)
    public final void traverseSortedByZ(ViewGroup viewGroup, JSONObject parentData, Visitor visitor, boolean includeRect) {
        // Children are bucketed by their Z value; each bucket keeps child-index order, which
        // becomes the tie order after sorting.
        final HashMap<Float, ArrayList<View>> viewRanks = new HashMap<Float, ArrayList<View>>();
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View curr = viewGroup.getChildAt(i);
            Float key = curr.getZ();
            ArrayList<View> viewsAtThisZLevel = viewRanks.get(key);
            if (viewsAtThisZLevel == null) {
                viewsAtThisZLevel = new ArrayList<View>();
                viewRanks.put(key, viewsAtThisZLevel);
            }

            viewsAtThisZLevel.add(curr);
        }

        // sort then traverse
        ArrayList<Float> allZLevels = new ArrayList<Float>(viewRanks.keySet());
        // Ascending Z means lower children are visited first; children with Z 2, 0, 2 are visited
        // as child 1, child 0, child 2.
        Collections.sort(allZLevels);

        for (Float zLevel : allZLevels) {
            ArrayList<View> children = viewRanks.get(zLevel);
            for (View child : children) {
                visitor.visit(child, this, parentData, includeRect);
            }
        }
    }
}
