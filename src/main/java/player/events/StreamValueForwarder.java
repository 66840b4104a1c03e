/*
 * Forwards each Double it is given to the stream value sink, and sends nothing when no sink is
 * attached.
 */
package player.events;

import channels.PlayerEventChannels;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class StreamValueForwarder implements Function1<Double, Unit> {
    public final PlayerEventChannels streamProvider;

    public StreamValueForwarder(PlayerEventChannels playerEventChannels) {
        Intrinsics.checkNotNullParameter(playerEventChannels, "streamProvider");
        this.streamProvider = playerEventChannels;
    }

    @Override
    public Unit invoke(Double value) {
        // doubleValue() unboxes the argument, so a null argument throws before any sink lookup.
        sendValue(value.doubleValue());
        return Unit.INSTANCE;
    }

    public void sendValue(double value) {
        io.flutter.plugin.common.EventChannel.EventSink sink = this.streamProvider.getStreamValueSink();
        if (sink != null) {
            // Unlike the other senders in this package, this one calls the sink directly on the
            // calling thread instead of going through post.
            sink.success(Double.valueOf(value));
        }
    }
}
