package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives android.media.action.HDMI_AUDIO_PLUG. When the HDMI audio sink goes away the player is
 * muted, when it comes back it is unmuted, through the mute callback (null: nothing to tell).
 */
public final class HdmiAudioReceiver extends BroadcastReceiver {

    private Function1<? super Boolean, Unit> muteCallback;
    private Boolean connected;

    public HdmiAudioReceiver(Function1<? super Boolean, Unit> muteCallback) {
        this.muteCallback = muteCallback;
    }

    public HdmiAudioReceiver() {
        this(null);
    }

    public void setMuteCallback(Function1<? super Boolean, Unit> muteCallback) {
        this.muteCallback = muteCallback;
    }

    public Function1<? super Boolean, Unit> getMuteCallback() {
        return muteCallback;
    }

    /** Null until the first (sticky) broadcast arrives. */
    public Boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1);
        if (state < 0) {
            return;
        }
        connected = state == 1;
        Function1<? super Boolean, Unit> callback = muteCallback;
        if (callback != null) {
            callback.invoke(!connected);
        }
    }
}
