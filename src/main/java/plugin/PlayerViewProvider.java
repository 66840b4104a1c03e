/*
 * Wraps a player plugin as a zero-argument function that returns the plugin's view, so the ad
 * tracking side can fetch the view each time it needs it.
 */
package plugin;

import android.view.View;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PlayerViewProvider extends FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
  public PlayerViewProvider(Object receiver) {
    super(0, receiver, app.player2.PlayerPlugin.class, "getPlayerView", "getPlayerView()Landroid/view/View;", 0);
  }

  @Override
  public final View invoke() {
    // The receiver is the plugin given to the constructor, and the view is read anew on each call.
    return ((app.player2.PlayerPlugin)receiver).getView();
  }
}
