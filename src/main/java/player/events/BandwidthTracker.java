/*
 * Receives bandwidth samples, adds each sample's byte count to a running total that callers can
 * read or reset, and forwards each sample's bitrate to the bandwidth event sink. Sending goes
 * through the channel provider's post method, so the sink call runs wherever post runs it, not
 * inside the callback.
 */
package player.events;

import channels.PlayerEventChannels;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BandwidthTracker implements androidx.media3.exoplayer.upstream.BandwidthMeter.EventListener {
    /**
     * Grows by every sample's bytes and returns to 0 only through resetTotalBytes.
     */
    public long totalBytes;
    public final PlayerEventChannels streamProvider;

    public BandwidthTracker(PlayerEventChannels playerEventChannels) {
        Intrinsics.checkNotNullParameter(playerEventChannels, "streamProvider");
        this.streamProvider = playerEventChannels;
    }

    /**
     * Lets the local BytesSender class reach the channel provider of the tracker that created it.
     */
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
    public void onBandwidthSample(int elapsed, long bytes, long bitrate) {
        // Added before posting, so the total includes the sample even when no sink is attached.
        this.totalBytes += bytes;
        // Sends the latest estimate to the bandwidth event sink.
        final class BytesSender extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
            public BytesSender() {
                super(0);
            }

            public final void send() {
                io.flutter.plugin.common.EventChannel.EventSink sink = BandwidthTracker.getStreamProvider(BandwidthTracker.this).getBandwidthSink();
                if (sink != null) {
                    // The bitrate captured from this sample is sent as a double. Nothing is sent
                    // when getBandwidthSink returns null.
                    sink.success((double) bitrate);
                }
            }

            @Override
            public Unit invoke() {
                send();
                return Unit.INSTANCE;
            }
        }
        // A new sender is posted for each sample, so every sample produces exactly one send
        // attempt.
        this.streamProvider.post(new BytesSender());
    }
}
