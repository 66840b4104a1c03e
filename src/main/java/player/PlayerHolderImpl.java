/*
 * Keeps the player, the prepared flag and two callbacks in plain fields; setPlayer runs the start
 * callback and notifyStopped runs the stop callback, each only if one has been set.
 */
package player;

import kotlin.Unit;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;

public final class PlayerHolderImpl implements PlayerHolder {

    public Function0<Unit> stopCallback;
    public Function0<Unit> startCallback;
    public ExoPlayer player;
    /**
     * Not tied to the player: setting a new player leaves this flag as it was, so callers update
     * it themselves.
     */
    public boolean prepared = false;


    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }


    @Override
    public void setPlayer(ExoPlayer player) {
        this.player = player;

        new StringBuilder().append("set player to PlayerHolder ").append(player);

        // Fires on every set, including a null or unchanged player; a start callback set after
        // this call is not run for it, so it has to be registered first.
        final Function0<Unit> cb = getStartCallback();
        if (cb != null) {
            cb.invoke();
        }

    }


    @Override
    public void setStopCallback(Function0<Unit> callback) {
        this.stopCallback = callback;

    }

    @Override
    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void notifyStopped() {
        final Function0<Unit> cb = getStopCallback();
        if (cb != null) {
            cb.invoke();
        }
    }

    @Override
    public void setStartCallback(Function0<Unit> callback) {
        this.startCallback = callback;
    }

    public Function0<Unit> getStopCallback() {
        return stopCallback;
    }

    public Function0<Unit> getStartCallback() {
        return startCallback;
    }


}
