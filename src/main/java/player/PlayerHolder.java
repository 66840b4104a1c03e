/*
 * Shared slot for the current ExoPlayer, its prepared flag, and callbacks run when a player is set
 * and when playback stops, as PlayerHolderImpl does.
 */
package player;

import kotlin.Unit;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;

public interface PlayerHolder {

    void setPrepared(boolean prepared);

    void setPlayer(ExoPlayer player);

    void setStopCallback(Function0<Unit> callback);

    ExoPlayer getPlayer();

    boolean isPrepared();

    void notifyStopped();

    void setStartCallback(Function0<Unit> callback);

}
