/*
 * Declares a single callback, onBackPressed, that implementers use to react to a back press.
 */
package app.flow;

public interface BackHandler {
    public void onBackPressed();
}
