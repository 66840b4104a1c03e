package audio.pipeline;

import junit.framework.Assert;

/**
 * Container for a chunk of audio
 */
public abstract class AudioChunk {
    public enum SpeechState {
        UNKNOWN, NO_SPEECH, SPEECH
    }

    /** Format of audio data */
    public final AudioType format;
    /** PCM audio samples */
    public final short[] samples;
    /** Encoded audio */
    public final byte[] encoded;
    /** Audio end offset */
    public final long endOffset;
    /** Audio start offset */
    public final long startOffset;
    /** Speech presence within the audio block */
    public final SpeechState speechState;
    /** A list of markers within the audio block */
    public final Marker[] markers;
    /**
     * The length of the audio: the duration in ms for PCM samples, otherwise the
     * value supplied for the encoded data. Added to the start offset to give the
     * end offset.
     */
    public final int sampleCount;

    /**
     * Requires a non-null format and speech state, a non-negative sampleCount, and at least one of
     * samples or encoded; failures throw junit's AssertionFailedError. markers may be null.
     */
    public AudioChunk(AudioType format, short[] samples, byte[] encoded, long start, int sampleCount, SpeechState speechState, Marker[] markers) {
        Assert.assertNotNull(format);
        Assert.assertNotNull(speechState);
        Assert.assertTrue(sampleCount >= 0);
        Assert.assertTrue(samples != null || encoded != null);
        this.format = format;
        this.samples = samples;
        this.encoded = encoded;
        startOffset = start;
        // The end offset is the start plus the length, e.g. start 1000 and sampleCount 20 give
        // endOffset 1020.
        endOffset = start + sampleCount;
        this.sampleCount = sampleCount;
        this.speechState = speechState;
        this.markers = markers;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("[").append(format).append("], ");
        // -1 marks an absent array so it can be told apart from an empty one (length 0).
        s.append(encoded == null ? -1 : encoded.length).append(", ");
        s.append(samples == null ? -1 : samples.length).append(", ");
        s.append(sampleCount).append(", ");
        s.append(startOffset).append(", ").append(endOffset).append(", ");
        s.append(speechState);
        return s.toString();
    }
}
