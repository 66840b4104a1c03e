/*
 * Serves one attached sink at a time. Subclasses supply chunks through nextChunk and call the
 * notify methods. Each notify method forwards to the sink, or records a pending flag when no sink
 * is attached. onAttached replays those pending flags on the executor. read and countAvailable
 * answer only the current sink.
 */
package app.audio;

import audio.pipeline.AudioInput;
import audio.pipeline.AudioOutput;
import audio.pipeline.AudioChunk;
import android.oem.OemLog;
import cache.manager.TaskExecutor;

public abstract class AudioProducerBase<ChunkType extends AudioChunk> extends AudioOutput<ChunkType> {
    private AudioInput<ChunkType> sink;
    private boolean stopPending;
    private boolean closePending;

    protected abstract ChunkType nextChunk();

    public AudioProducerBase(TaskExecutor executor) {
        super(executor);
    }

    protected void onSinkConnected(AudioInput<ChunkType> sink) {
    }

    protected void onSinkDisconnected(AudioInput<ChunkType> sink) {
    }

    protected void notifyDataAvailable() {
        AudioInput<ChunkType> sink = this.sink;
        if (sink != null)
            sink.onSourceAvailable(this);
    }

    /**
     * With no sink, the end signal is kept in stopPending and sent as onDataRequested once a sink
     * attaches.
     */
    protected void notifyEnded() {
        AudioInput<ChunkType> sink = this.sink;

        if (sink != null) {
            sink.onDataRequested(this);
        } else {
            this.stopPending = true;
        }
    }

    /**
     * Once closePending is set, further calls do nothing; the replay in onAttached never clears
     * it, so each later attach sends onSourceDrained again.
     */
    protected void notifyClosed() {
        if (!this.closePending) {
            AudioInput<ChunkType> sink = this.sink;

            if (sink != null) {
                sink.onSourceDrained(this);
            } else {
                this.closePending = true;
            }
        }
    }

    /**
     * Any other sink gets 0 here and null from read, so only the attached sink can take chunks.
     */
    public final int countAvailable(AudioInput<ChunkType> sink) {
        if (sink == this.sink) {
            return size();
        }
        return 0;
    }

    public final ChunkType read(AudioInput<ChunkType> sink) {
        if (sink == this.sink) {
            return nextChunk();
        }
        return null;
    }

    public final void onAttached(final AudioInput<ChunkType> sink) {
        this.sink = sink;
        onSinkConnected(sink);

        // The replay runs later on the executor and is skipped if another sink has replaced this
        // one meanwhile; the order is ended, then available, then drained.
        this.executor.offer(new Runnable() {
            public void run() {
                if (sink != AudioProducerBase.this.sink) {
                    return;
                }
                if (AudioProducerBase.this.stopPending) {
                    AudioProducerBase.this.stopPending = false;
                    sink.onDataRequested(AudioProducerBase.this);
                }
                if (!AudioProducerBase.this.isEmpty()) {
                    sink.onSourceAvailable(AudioProducerBase.this);
                }
                if (AudioProducerBase.this.closePending)
                    sink.onSourceDrained(AudioProducerBase.this);
            }
        });
    }

    public final void onDetached(AudioInput<ChunkType> sink) {
        if (sink == this.sink) {
            this.sink = null;
            onSinkDisconnected(sink);
        } else {
            // A mismatched sink is only logged; the current sink stays attached.
            OemLog.warn(this, "Wrong sink disconnected");
        }
    }
}
