/*
 * Tracks playback volume as a fraction from 0 to 1 of the music stream's maximum index. The
 * current volume is read from volumeHolder, which is filled through its function interface.
 * adjustVolume turns that value into an index, moves it by one and stores the result in level,
 * without writing it back to the holder or to the AudioManager. Mute state lives in a separate
 * MuteState that reports changes to the listener.
 */
package app.volume;

import android.media.AudioManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import kotlin.NoWhenBranchMatchedException;

import kotlin.text.StringsKt;

public final class VolumeController {
    public final AudioManager audioManager;
    public double level;
    public final MuteState muteState;
    public final VolumeHolder volumeHolder;

    public VolumeController(AudioManager systemAudioManager, DeviceChangeListener deviceChangeListener) {
        this.audioManager = systemAudioManager;
        this.muteState = new MuteState(deviceChangeListener);
        this.volumeHolder = new VolumeHolder();
    }

    public final void adjustVolume(VolumeDirection raise) {
        int newVolume;
        // The step starts from volumeHolder's value, not from level, so repeated calls give the
        // same result until the holder is updated.
        int currentVolume = toVolumeIndex(this.volumeHolder.getValue());
        switch (raise) {
            case RAISE:
                newVolume = currentVolume + 1;
                break;
            case LOWER:
                newVolume = currentVolume - 1;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The new index is clamped to 0..maximum of stream 3 and divided by that maximum. With index 7 of
        // 15, raising gives 8/15 ≈ 0.533. Raising at 15 stays at 1.0, and lowering at 0
        // stays at 0.0.
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        newVolume = Math.max(0, Math.min(newVolume, maxVolume));
        this.level = (1.0d * newVolume) / ((double) maxVolume);
    }

    public final int toVolumeIndex(double volume) {
        // The product is floored to two decimals and then truncated by the int cast. With a
        // maximum of 15 and a volume of 0.5, 7.5 formats as "7.5" and gives index 7, and a volume
        // of 1.0 gives 15.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        double value = ((double) this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * volume;
        String formatted = df.format(value);
        // falls back to the unformatted value when the formatted text cannot be parsed
        Double parsed = StringsKt.toDoubleOrNull(StringsKt.replace(formatted, ",", ".", false));
        return (int) (parsed != null ? parsed.doubleValue() : value);
    }

    public final double getLevel() {
        return this.level;
    }

    public final MuteState getMuteState() {
        return this.muteState;
    }

    public final VolumeHolder getVolumeHolder() {
        return this.volumeHolder;
    }

    public final boolean isMuted() {
        return this.muteState.isMuted();
    }

    public final void setLevel(double d) {
        this.level = d;
    }
}
