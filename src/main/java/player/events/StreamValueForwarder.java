package player.events;

import channels.PlayerEventChannels;

import core.types.q_2;

import pu.l_2;

import qu.k_2;

public final class StreamValueForwarder implements l_2 {
    public final PlayerEventChannels streamProvider;

    public StreamValueForwarder(PlayerEventChannels playerEventChannels) {
        k_2.f(playerEventChannels, "streamProvider");
        this.streamProvider = playerEventChannels;
    }

    @Override
    public Object a(Object o) {
        // Accepts any Number and widens it to double. A non-Number value throws
        // ClassCastException.
        sendValue(((Number) o).doubleValue());
        return q_2.a;
    }

    public void sendValue(double d) {
        pt.d_2.b_2 result = this.streamProvider.getStreamValueSink();
        if (result != null) {
            result.success(Double.valueOf(d));
        }
    }
}
