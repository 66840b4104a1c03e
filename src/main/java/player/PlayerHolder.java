package player;

import core.types.Unit;
import e2.n_2;
import pu.Function0;

/**
 * Holds the current player, its prepared flag, and one start and one stop callback.
 */
public interface PlayerHolder {

    void setPrepared(boolean prepared);

    void setPlayer(n_2 player);

    void setStopCallback(Function0<Unit> callback);

    n_2 getPlayer();

    boolean isPrepared();

    void notifyStopped();

    void setStartCallback(Function0<Unit> callback);

}
