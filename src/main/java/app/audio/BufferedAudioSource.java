/*
 * Holds pushed chunks in a FIFO list and serves them to the single sink of AudioProducerBase, with
 * availability gated by start and stop. start and stop flip active in an outer task, then post an
 * inner task that sets ready, calls the listener and signals the sink. pushChunk checks the
 * chunk's format before appending it in a posted task. While ready is false, pushed chunks are
 * stored and no data signal is sent.
 */
package app.audio;

import java.util.ArrayList;

import audio.pipeline.AudioChunk;
import audio.pipeline.AudioInput;
import audio.pipeline.AudioOutput;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;
import cache.manager.TaskExecutor;
import util.ArgChecker;

public class BufferedAudioSource<AudioChunkType extends AudioChunk> extends AudioProducerBase<AudioChunkType> {
    private AudioType audioType;
    private boolean active;
    private boolean ready;
    private boolean pendingNotify;
    private SourceStateListener<AudioChunkType> listener;
    private ArrayList<AudioChunkType> chunks;
    public interface SourceStateListener<AudioChunkType extends AudioChunk> {
        public void onReadable(final AudioOutput<AudioChunkType> source);
        public void onStopped(final AudioOutput<AudioChunkType> source);
    }

    public BufferedAudioSource(AudioType audioType, TaskExecutor executor) {
        super(executor);

        ArgChecker.checkNotNull("audioType", audioType);

        this.audioType = audioType;

        this.chunks = new ArrayList<AudioChunkType>();

        this.listener = null;
        this.ready = false;
        this.pendingNotify = false;
        this.active = false;

    }

    public AudioType getFormat() {
        return this.audioType;
    }

    public boolean hasData() {
        return this.ready;
    }

    public int size() {
        return this.chunks.size();
    }

    /**
     * Removes and returns the head, or null when the list is empty.
     */
    public AudioChunkType nextChunk() {
        AudioChunk head = null;
        if (!this.chunks.isEmpty()) {
            head = this.chunks.get(0);
            this.chunks.remove(0);
        }
        return (AudioChunkType) head;
    }

    protected void onSinkConnected(AudioInput<AudioChunkType> sink) {
        // After stop, with chunks still queued, a newly attached sink is told both that data is
        // available and that the source is closed, so it can drain the leftovers.
        if (!ready && pendingNotify && chunks.size() > 0) {
            notifyDataAvailable();
            notifyClosed();
        }
    }

    public void start(final SourceStateListener<AudioChunkType> newListener) {
        this.executor.remove(new Runnable() {
            public void run() {
                // Starting twice without a stop fails this state check.
                ArgChecker.checkState(this, !active, "Audio Source cannot be started; already active.");
                active = true;

                executor.offer(new Runnable() {
                    public void run() {
                        listener = newListener;
                        ready = true;
                        pendingNotify = false;
                        if (listener != null) {
                            listener.onReadable(BufferedAudioSource.this);
                        }
                        // Chunks pushed before start are announced here once ready is set.
                        if (!chunks.isEmpty()) {
                            notifyDataAvailable();
                        }
                    }
                });
            }
        });
    }

    public void stop() {
        this.executor.remove(new Runnable() {
            public void run() {
                ArgChecker.checkState(this,active,"Audio Source cannot be stopped; already inactive.");
                active = false;

                executor.offer(new Runnable() {
                    public void run() {
                        // Close is signalled before ready drops, and pendingNotify lets a sink
                        // attached later still learn of leftover chunks.
                        notifyClosed();
                        pendingNotify = true;
                        if (listener != null) {
                            listener.onStopped(BufferedAudioSource.this);
                        }
                        ready = false;
                    }
                });
            }
        });
    }

    public void pushChunk(final LevelAudioChunk chunk){
        this.executor.remove(new Runnable() {
            public void run() {
                // The format must be the same AudioType instance, not merely an equal one.
                ArgChecker.checkState(this,chunk.format == audioType, "Inconsistent Audio Type." );

                executor.offer(new Runnable() {
                    public void run() {
                        chunks.add((AudioChunkType) chunk);
                        // Without ready, the chunk is only stored.
                        if (ready) notifyDataAvailable();
                    }
                });
            }
        });
    }

}
