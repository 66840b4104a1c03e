package app.player.debug;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.Arrays;

/**
 * Base class of the debug overlays: number formatting and the H.264 frame size line.
 */
public class DebugInfoBase {

    /**
     * Label with the maximum H.264 frame size, evaluated once during construction.
     */
    public final String h264Info;

    /**
     * h264Info is computed once here. Anything thrown by MediaCodecUtil.maxH264DecodableFrameSize() propagates unchanged
     * and the object is not created.
     */
    public DebugInfoBase() {
        try {
            h264Info = "max h264 frame size: " + MediaCodecUtil.maxH264DecodableFrameSize();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final String formatDecimal(float value) {
        // Uses the default locale and two decimals, so 3.14159 gives "3.14" or "3,14" depending on
        // locale.
        return String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(value)}, 1));
    }

    /**
     * Uses binary steps of 1024. For example, 1536 gives "1.50 kbit/s" and 3145728 gives "3.00
     * mbit/s". Values under 1024, including negative ones, print as raw bit/s.
     */
    public final String formatBitrate(long bitrate) {
        if (bitrate < 1024) {
            return bitrate + " bit/s";
        }
        if (bitrate < 1048576) {
            return String.format("%.2f kbit/s", Arrays.copyOf(new Object[]{Float.valueOf(bitrate / 1024.0f)}, 1));
        }
        return String.format("%.2f mbit/s", Arrays.copyOf(new Object[]{Float.valueOf(bitrate / 1048576.0f)}, 1));
    }

    /**
     * Returns the cached H.264 frame size line.
     */
    public final String getH264Info() {
        return h264Info;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
