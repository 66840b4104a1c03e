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
    public Unit invoke(Double o) {
        // Accepts any Number and widens it to double. A non-Number value throws
        // ClassCastException.
        sendValue(o.doubleValue());
        return Unit.INSTANCE;
    }

    public void sendValue(double d) {
        io.flutter.plugin.common.EventChannel.EventSink result = this.streamProvider.getStreamValueSink();
        if (result != null) {
            result.success(Double.valueOf(d));
        }
    }
}
