/*
 * Audio input that appends every chunk it receives to an AudioRequest and calls its Callback once
 * the source drains.
 */
package speech.recognition;

import audio.pipeline.AudioInput;
import audio.pipeline.AudioOutput;
import audio.pipeline.LevelAudioChunk;
import cache.manager.TaskExecutor;

public class ResultSink extends AudioInput<LevelAudioChunk> {

    public Callback callback;

    /**
     * The AudioRequest to append the results to
     */
    public AudioRequest audio;

    public ResultSink(AudioRequest source, Callback resultListener, TaskExecutor taskExecutor) {
        super(taskExecutor);
        callback = resultListener;
        audio = source;
    }

    @Override
    public void onSourceAvailable(AudioOutput<LevelAudioChunk> audioOutput) {
        // The size is read once, so exactly that many chunks are read and appended, in order, per
        // notification.
        int size = audioOutput.size();
        for (int i = 0; i < size; i++) {
            audio.append(audioOutput.read(this));
        }
    }

    @Override
    public void onDataRequested(AudioOutput<LevelAudioChunk> audioOutput) {
    }

    @Override
    public void onSourceDrained(AudioOutput<LevelAudioChunk> audioOutput) {
        // Copied to a local so the field cannot change between the null check and the call.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onDone();
        }
    }

    public interface Callback {

        void onDone();
    }
}
