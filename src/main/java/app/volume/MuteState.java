/*
 * Holds a mute flag and lets callers push new values through Kotlin's one-argument function
 * interface. Every update notifies the listener.
 */
package app.volume;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class MuteState implements Function1<Boolean, Unit> {
    public final DeviceChangeListener listener;
    public boolean muted;

    public MuteState(DeviceChangeListener deviceChangeListener) {
        this.listener = deviceChangeListener;
    }

    @Override
    public Unit invoke(Boolean muted) {
        // A null Boolean throws NullPointerException when it is unboxed here.
        setMuted(muted.booleanValue());
        return Unit.INSTANCE;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // The listener fires on every call, even when the value has not changed.
        this.listener.onDeviceChanged();
    }
}
