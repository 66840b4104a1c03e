/*
 * Wraps one publish of player info as a no-argument Kotlin function so that it can be posted. When
 * invoked it looks up the player info sink and, if one is attached, sends the controller's start()
 * result; with no sink it does nothing.
 */
package player.events;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class PlayerInfoPublisher extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {

    public final HorizonPlayerListener playerListener;

    public PlayerInfoPublisher(HorizonPlayerListener horizonPlayerListener) {
        super(0);
        this.playerListener = horizonPlayerListener;
    }

    public final void publish() {
        // The sink is looked up when the function runs, not when it is created, so it reflects the
        // sink attached at send time.
        io.flutter.plugin.common.EventChannel.EventSink result = HorizonPlayerListener.getStreamProvider(this.playerListener).getPlayerInfoSink();
        if (result != null) {
            result.success(HorizonPlayerListener.getHorizonPlayerInfoProvider(this.playerListener).start());
        }
    }

    @Override
    public Unit invoke() {
        publish();
        return Unit.INSTANCE;
    }
}
