package player.events;

import core.types.q_2;

import qu.l_2;

public final class PlayerInfoPublisher extends l_2 implements pu.a_2 {

    public final HorizonPlayerListener playerListener;

    public PlayerInfoPublisher(HorizonPlayerListener horizonPlayerListener) {
        super(0);
        this.playerListener = horizonPlayerListener;
    }

    /**
     * The sink is read when the block runs. With no sink set, start() is not called and the tick
     * is dropped.
     */
    public final void publish() {
        pt.d_2.b_2 result = HorizonPlayerListener.getStreamProvider(this.playerListener).getPlayerInfoSink();
        if (result != null) {
            result.success(HorizonPlayerListener.getHorizonPlayerInfoProvider(this.playerListener).start());
        }
    }

    @Override
    public Object e() {
        publish();
        return q_2.a;
    }
}
