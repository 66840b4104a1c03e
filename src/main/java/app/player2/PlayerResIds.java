/*
 * Exposes the player view's layout id as a constant.
 */
package app.player2;

public final class PlayerResIds {
    public static final int playerViewResId = R.id.layoutPlayerView;
}
