/*
 * Contract for a holder that supplies a PlayerView and accepts a PlayerType through setListener.
 */
package app.player2;

import androidx.media3.ui.PlayerView;

public interface PlayerViewHolder {
    PlayerView getPlayerView();

    void setListener(PlayerType playerType);
}
