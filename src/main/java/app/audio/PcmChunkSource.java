/*
 * Wraps 16-bit PCM sample arrays from the parent recording source into LevelAudioChunk objects;
 * the overridden createChunk delegates to createFrame, which subclasses can override in turn.
 */
package app.audio;

import audio.pipeline.AudioChunk;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;

public class PcmChunkSource extends AudioRecordSource {
    @Override
    public AudioChunk createChunk(AudioType audioType, short[] audioData, long timestamp) {
        return createFrame(audioType, audioData, timestamp);
    }

    public PcmChunkSource(AudioType audioType) {
        super(audioType);
    }

    public LevelAudioChunk createFrame(AudioType audioType, short[] audioData, long timestamp) {
        return new LevelAudioChunk(audioType, audioData, timestamp);
    }
}
