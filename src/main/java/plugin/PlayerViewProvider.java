package plugin;

import android.view.View;

import qu.i_2;

/**
 * Reads the player's view on every call rather than once. The receiver must be a PlayerPlugin, or
 * the cast throws.
 */
public final class PlayerViewProvider extends i_2 implements pu.a_2<View> {
  public PlayerViewProvider(Object receiver) {
    super(0, receiver, app.player2.PlayerPlugin.class, "getPlayerView", "getPlayerView()Landroid/view/View;", 0);
  }

  @Override
  public final View e() {
    return ((app.player2.PlayerPlugin)q).getView();
  }
}
