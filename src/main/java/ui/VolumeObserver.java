/*
 * Reports the music stream volume as a 0-to-1 ratio to an EngineListener: register sends the
 * current value and starts watching system settings, onChange recomputes and forwards only real
 * changes, and unregister stops watching. The volume field holds the last value sent.
 */
package ui;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    public final Context context;
    public final AudioManager audioManager;
    public final VolumeRatio ratio;
    public final EngineListener callback;
    public float volume;

    public VolumeObserver(Handler handler, Context context, VolumeRatio ratio, EngineListener callback) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.ratio = ratio;
        this.callback = callback;
    }

    public void register() {
        volume = currentRatio();
        notifyCallback();
        // Notifies before registering, so the listener has a starting value even if no setting
        // ever changes; notifyForDescendants true also covers changes under deeper settings URIs.
        context
                .getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context
                .getContentResolver()
                .unregisterContentObserver(this);
    }

    public final float currentRatio() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return ratio.ratio(volume, maxVolume);
    }

    public final void notifyCallback() {
        callback.onVolumeChanged(volume);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float next = currentRatio();
        // Any system setting change lands here, so the comparison drops calls where the music
        // volume is unchanged; 7 of 15 gives about 0.467 both times and nothing is sent.
        if (isChanged(next)) {
            volume = next;
            notifyCallback();
        }
    }

    public final boolean isChanged(float next) {
        return next != this.volume;
    }
}
