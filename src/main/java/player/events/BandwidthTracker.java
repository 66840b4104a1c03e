package player.events;

import channels.PlayerEventChannels;

import core.types.q_2;

import qu.k_2;
import qu.l_2;

/**
 * totalBytes keeps growing across calls until resetTotalBytes is called.
 */
public final class BandwidthTracker implements s2.e_2.a_2 {
    public long totalBytes;
    public final PlayerEventChannels streamProvider;

    public BandwidthTracker(PlayerEventChannels playerEventChannels) {
        k_2.f(playerEventChannels, "streamProvider");
        this.streamProvider = playerEventChannels;
    }

    public static final PlayerEventChannels getStreamProvider(BandwidthTracker tracker) {
        return tracker.streamProvider;
    }

    public final long getTotalBytes() {
        return this.totalBytes;
    }

    public final void resetTotalBytes() {
        this.totalBytes = 0L;
    }

    @Override
    public void u(int elapsed, long bytes, long bitrate) {
        // Only the running byte sum is kept here. The value forwarded below is the bitrate from
        // this call, not the total.
        this.totalBytes += bytes;
        // Sends the latest estimate to the bandwidth event sink.
        final class BytesSender extends l_2 implements pu.a_2 {
            public BytesSender() {
                super(0);
            }

            public final void send() {
                pt.d_2.b_2 sink = BandwidthTracker.getStreamProvider(BandwidthTracker.this).getBandwidthSink();
                if (sink != null) {
                    sink.success((double) bitrate);
                }
            }

            @Override
            public Object e() {
                send();
                return q_2.a;
            }
        }
        // The sink is read when the posted block runs, not now. If no sink is set at that moment,
        // this estimate is dropped.
        this.streamProvider.post(new BytesSender());
    }
}
