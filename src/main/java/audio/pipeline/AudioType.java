/*
 * Describes an audio format as an encoding, a sample rate and optional encoding-specific bytes,
 * with shared constants for common formats. Instances are immutable values: equality and hashing
 * cover all three fields, so equal formats built separately compare and hash alike. The only
 * conversion offered turns a PCM_16 sample count into milliseconds; every other encoding logs an
 * error and reports zero duration.
 */
package audio.pipeline;

import java.util.Arrays;
import android.oem.OemLog;

public class AudioType {
    public enum Encoding {
        PCM_16, SPEEX, OPUS, ULAW, GSM_FR, AMR0, AMR1, AMR2, AMR3, AMR4, AMR5, AMR6, AMR7, MP3_8KBPS, MP3_16KBPS, MP3_24KBPS, MP3_32KBPS, MP3_40KBPS, MP3_48KBPS, MP3_56KBPS, MP3_64KBPS, MP3_80KBPS, MP3_96KBPS, MP3_112KBPS, MP3_128KBPS, MP3_144KBPS, MP3_160KBPS, UNKNOWN
    }

    /**
     * Predefined formats are shared instances, but comparison should still use equals, since a
     * caller may build an equal AudioType of its own.
     */
    public static final AudioType PCM_16_48K = new AudioType(Encoding.PCM_16, 48000);

    public static final AudioType PCM_16_44K = new AudioType(Encoding.PCM_16, 44100);

    public static final AudioType PCM_16_22K = new AudioType(Encoding.PCM_16, 22050);

    public static final AudioType PCM_16_16K = new AudioType(Encoding.PCM_16, 16000);

    public static final AudioType PCM_16_11K = new AudioType(Encoding.PCM_16, 11025);

    public static final AudioType PCM_16_8K = new AudioType(Encoding.PCM_16, 8000);

    public static final AudioType SPEEX_16K = new AudioType(Encoding.SPEEX, 16000);

    public static final AudioType SPEEX_8K = new AudioType(Encoding.SPEEX, 8000);

    public static final AudioType OPUS_16K = new AudioType(Encoding.OPUS, 16000);

    public static final AudioType OPUS_8K = new AudioType(Encoding.OPUS, 8000);

    public static final AudioType ULAW_8K = new AudioType(Encoding.ULAW, 8000);

    public static final AudioType GSM_FR_8K = new AudioType(Encoding.GSM_FR, 8000);

    public static final AudioType AMR0_8K = new AudioType(Encoding.AMR0, 8000);

    public static final AudioType AMR1_8K = new AudioType(Encoding.AMR1, 8000);

    public static final AudioType AMR2_8K = new AudioType(Encoding.AMR2, 8000);

    public static final AudioType AMR3_8K = new AudioType(Encoding.AMR3, 8000);

    public static final AudioType AMR4_8K = new AudioType(Encoding.AMR4, 8000);

    public static final AudioType AMR5_8K = new AudioType(Encoding.AMR5, 8000);

    public static final AudioType AMR6_8K = new AudioType(Encoding.AMR6, 8000);

    public static final AudioType AMR7_8K = new AudioType(Encoding.AMR7, 8000);

    public static final AudioType MP3_160KBPS_22K = new AudioType(Encoding.MP3_160KBPS, 22050);

    public static final AudioType MP3_144KBPS_22K = new AudioType(Encoding.MP3_144KBPS, 22050);

    public static final AudioType MP3_128KBPS_22K = new AudioType(Encoding.MP3_128KBPS, 22050);

    public static final AudioType MP3_112KBPS_22K = new AudioType(Encoding.MP3_112KBPS, 22050);

    public static final AudioType MP3_96KBPS_22K = new AudioType(Encoding.MP3_96KBPS, 22050);

    public static final AudioType MP3_80KBPS_22K = new AudioType(Encoding.MP3_80KBPS, 22050);

    public static final AudioType MP3_64KBPS_22K = new AudioType(Encoding.MP3_64KBPS, 22050);

    public static final AudioType MP3_56KBPS_22K = new AudioType(Encoding.MP3_56KBPS, 22050);

    public static final AudioType MP3_48KBPS_22K = new AudioType(Encoding.MP3_48KBPS, 22050);

    public static final AudioType MP3_40KBPS_22K = new AudioType(Encoding.MP3_40KBPS, 22050);

    public static final AudioType MP3_32KBPS_22K = new AudioType(Encoding.MP3_32KBPS, 22050);

    public static final AudioType MP3_24KBPS_22K = new AudioType(Encoding.MP3_24KBPS, 22050);

    public static final AudioType MP3_16KBPS_22K = new AudioType(Encoding.MP3_16KBPS, 22050);

    public static final AudioType MP3_8KBPS_22K = new AudioType(Encoding.MP3_8KBPS, 22050);

    /**
     * Sample rate 0 marks an unknown format; AudioFilter.currentFormat returns this when its input
     * has no source.
     */
    public static final AudioType UNKNOWN = new AudioType(Encoding.UNKNOWN, 0);

    // the runtime frequency of the audio
    public final int sampleRate;

    // the format in which data is represented
    public final Encoding encoding;

    // additional encoding-specific data
    public final byte[] extra;

    /**
     * Leaves extra null; two types with null extra still count as equal.
     */
    public AudioType(Encoding encoding, int frequency) {
        this(encoding, frequency, null);
    }

    public AudioType(Encoding encoding, int frequency, byte[] extra) {
        this.sampleRate = frequency;
        this.encoding = encoding;
        this.extra = extra;
    }

    /**
     * For PCM_16 the product is taken in long so that a large count times 1000 cannot overflow int
     * before dividing; integer division truncates, so 1600 samples at 16000 Hz give 100 ms, but
     * 100 samples at 44100 Hz give 2 ms rather than 2.27.
     */
    public int samplesToMillis(int length) {
        int millis = 0;
        if (encoding == Encoding.PCM_16) {
            millis = (int)(((long) length * 1000) / sampleRate);
        } else {
            String msg = "Unable to detect duration for encoding " + encoding.name();
            OemLog.error(this, msg);
        }
        return millis;
    }

    /**
     * Counts one sample per array element; a null array throws NullPointerException on length.
     */
    public int durationMillis(short[] audio) {
        return samplesToMillis(audio.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain AudioType, even with
        // identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AudioType other = (AudioType) obj;
        if (encoding != other.encoding) {
            return false;
        }
        if (sampleRate != other.sampleRate) {
            return false;
        }
        // Arrays.equals compares contents; it treats two null arrays as equal but a null and an
        // empty array as different.
        if (!Arrays.equals(extra, other.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal instances get equal hashes;
        // Arrays.hashCode gives 0 for a null extra.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((encoding == null) ? 0 : encoding.hashCode());
        result = prime * result + sampleRate;
        result = prime * result + Arrays.hashCode(extra);
        return result;
    }

    @Override
    public String toString() {
        // The extra bytes print under the label sse, as the string null when absent.
        return "AudioType [frequency=" + sampleRate + ", encoding=" + encoding + ", sse=" + Arrays.toString(extra) + "]";
    }
}
