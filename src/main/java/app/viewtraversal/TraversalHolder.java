/*
 * Builds one view-group traversal and a window-root traversal that wraps it; getRootTraversal
 * returns the wrapper and getGroupTraversal the inner one.
 */
package app.viewtraversal;

public class TraversalHolder {

    public final ViewGroupTraversal rootTraversal = new ViewGroupTraversal();
    public final WindowRootTraversal groupTraversal = new WindowRootTraversal(rootTraversal);

    public ViewTraversal getRootTraversal() {
        return groupTraversal;
    }

    public ViewTraversal getGroupTraversal() {
        return rootTraversal;
    }
}
