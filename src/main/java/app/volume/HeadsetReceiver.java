/*
 * Forwards headset plug broadcasts to a DeviceChangeListener and ignores every other action.
 */
package app.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class HeadsetReceiver extends BroadcastReceiver {
    public final DeviceChangeListener listener;

    public HeadsetReceiver(DeviceChangeListener deviceChangeListener) {
        this.listener = deviceChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action is simply ignored. The plug-state extra
        // is not read, so plugging in and unplugging fire the same callback.
        if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
            this.listener.onDeviceChanged();
        }
    }
}
