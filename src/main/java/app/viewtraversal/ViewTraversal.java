package app.viewtraversal;

import android.view.View;

import org.json.JSONObject;

public interface ViewTraversal {

    /**
     * Called once per child, in the order the traversal chooses.
     */
    public interface Visitor {
        /**
         * childTraversal is what walks this view's own children; descendantData is the object
         * their entries belong under.
         */
        public void visit(View view, ViewTraversal childTraversal, JSONObject descendantData, boolean includeRect);
    }

    /**
     * Returns a JSONObject describing the bounds of the specified view.
     */
    public JSONObject describeView(View view);

    /**
     * Calls the visitor for each view directly below the specified view.
     * @param viewGroup The view in question
     * @param parentData The parent JSONObject of all the children
     * @param visitor A visitor that will be called with each child
     */
    public void traverse(View viewGroup, JSONObject parentData, Visitor visitor, boolean sortByZ,
            boolean includeRect);
}
