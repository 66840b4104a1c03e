/*
 * Audio chunk that can report its loudness, computed from the PCM samples when present and
 * otherwise from the encoded bytes. Constructors given bytes take the length directly, while those
 * given samples derive it from the format's millisecond duration. Several constructors stamp the
 * start offset with Clock.now() instead of taking a supplied value.
 */
package audio.pipeline;

import util.Clock;

public class LevelAudioChunk extends AudioChunk {
    public LevelAudioChunk(AudioType format, byte[] bytes, int n) {
        this(format, null, bytes, 0L, n, SpeechState.UNKNOWN, null);
    }

    public LevelAudioChunk(AudioType format, byte[] bytes, int n, SpeechState state) {
        this(format, null, bytes, Clock.now(), n, state, null);
    }

    public LevelAudioChunk(AudioType format, short[] audio, long offset) {
        this(format, audio, null, offset, format.durationMillis(audio), SpeechState.UNKNOWN, null);
    }

    public LevelAudioChunk(AudioType format, short[] audio, long offset, Marker markers[]) {
        this(format, audio, null, offset, format.durationMillis(audio), SpeechState.UNKNOWN, markers);
    }

    public LevelAudioChunk(AudioType format, short[] audio, byte[] bytes, long offset, int n, SpeechState state, Marker markers[]) {
        super(format, audio, bytes, offset, n, state, markers);
    }

    public LevelAudioChunk(AudioType format, short[] audio, Marker markers[]) {
        this(format, audio, null, Clock.now(), format.durationMillis(audio), SpeechState.UNKNOWN, markers);
    }

    /**
     * Adds 90 to the dB value, so the result runs from 0 for silence to 90 at full scale; one
     * sample of 32767 gives energy 2097024, about -27.1 dB, so a level near 62.9.
     */
    public float getLevel() {
        short[] audio = samples;
        return toDecibels((audio != null) ? shortEnergy(audio) : byteEnergy(encoded)) + 90F;
    }

    // level relative to full scale, floored at -90 dB and capped at 0 dB
    public final float toDecibels(long energy) {
        double perc = (double) energy / 1073741824d;
        double db = Double.NEGATIVE_INFINITY;
        // Zero energy, as from an empty or silent buffer, lands here and yields -90 instead of the
        // negative infinity that log10 would give.
        if (perc < 0.000000001d) {
            db = -90d;
        } else {
            db = 10d * Math.log10(perc);
            if (db > 0) {
                db = 0;
            }
        }
        return (float) db;
    }

    public final long byteEnergy(byte[] buffer) {
        long energy = 0;
        int i = 0;
        while (i < buffer.length) {
            long sample = buffer[i];
            // Each square is shifted right by 9 before summing, so samples with magnitude below 23
            // add nothing.
            energy += (sample * sample) >> 9;
            i++;
        }
        return energy;
    }

    public final long shortEnergy(short[] buffer) {
        long energy = 0;
        int i = 0;
        while (i < buffer.length) {
            long sample = buffer[i];
            energy += (sample * sample) >> 9;
            i++;
        }
        return energy;
    }
}
