/*
 * Runs on a Timer thread once per period and only posts a new PlayerInfoPublisher for the same
 * listener, leaving the sink lookup and the send to that publisher.
 */
package player.events;

import java.util.TimerTask;

public final class PlayerInfoTimerTask extends TimerTask {
    public final HorizonPlayerListener playerListener;

    public PlayerInfoTimerTask(HorizonPlayerListener horizonPlayerListener) {
        this.playerListener = horizonPlayerListener;
    }

    @Override
    public void run() {
        HorizonPlayerListener.getStreamProvider(this.playerListener).post(new PlayerInfoPublisher(this.playerListener));
    }
}
