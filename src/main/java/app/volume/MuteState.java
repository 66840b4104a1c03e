package app.volume;

import core.types.q_2;

import pu.l_2;

public final class MuteState implements l_2 {
    public final DeviceChangeListener listener;
    public boolean muted;

    public MuteState(DeviceChangeListener deviceChangeListener) {
        this.listener = deviceChangeListener;
    }

    @Override
    public Object a(Object obj) {
        // A null or non-Boolean argument throws here.
        setMuted(((Boolean) obj).booleanValue());
        return q_2.a;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public void setMuted(boolean z) {
        // Every call notifies the listener, even when the muted value does not change.
        this.muted = z;
        this.listener.onDeviceChanged();
    }
}
