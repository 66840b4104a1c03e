/*
 * Runs the start and stop lifecycle of a recording source. State flags and listener callbacks
 * change inside tasks on the inherited executor. The subclass's startRecordingInternal and
 * stopRecordingInternal run on recordingExecutor, which is either supplied or a worker thread
 * created at each start. Subclasses hand captured chunks to handleNewAudio, which queues them for
 * the sink, and end with finishRecording or handleSourceClosed. The first close after a start
 * notifies the sink and stops an owned worker thread, and the listener gets one final callback.
 */
package app.audio;

import java.util.LinkedList;
import java.util.List;

import audio.pipeline.AudioChunk;
import audio.pipeline.AudioType;
import android.oem.WorkerThreadOem;
import android.oem.OemLog;
import cache.manager.TaskExecutor;
import cache.manager.ThreadPool;
import util.ArgChecker;

/**
 * Recording work runs on recordingExecutor. Chunk queueing, state changes and listener callbacks are
 * posted to the inherited executor.
 */
public abstract class ControlledAudioSource<AudioChunkType extends AudioChunk> extends AudioProducerBase<AudioChunkType> {
    public static interface Listener<AudioChunkType extends AudioChunk> {
        public void onDataAvailable(ControlledAudioSource<AudioChunkType> source);

        public void onSourceClosed(ControlledAudioSource<AudioChunkType> source);

        public void onSourceStarted(ControlledAudioSource<AudioChunkType> source);
    }

    private final AudioType audioType;
    private final List<AudioChunkType> chunks;
    private TaskExecutor recordingExecutor;
    private boolean started;
    private boolean stopping;
    private boolean closed;
    private ThreadPool resource;
    private Listener<AudioChunkType> listener;
    private boolean ownsSource;

    protected abstract boolean supportsFormat(AudioType audioType);

    protected abstract boolean startRecordingInternal(AudioType audioType);

    protected abstract void stopRecordingInternal();

    protected ControlledAudioSource(AudioType audioType, TaskExecutor executor) {
        this(audioType, executor, null);
    }

    protected ControlledAudioSource(AudioType audioType, TaskExecutor outputExecutor, TaskExecutor inputExecutor) {
        super(inputExecutor);

        ArgChecker.checkNotNull("audioType", audioType);
        // supportsFormat is called from this constructor, before subclass fields are initialized,
        // so overrides must rely only on the argument.
        ArgChecker.checkTrue("audioType", "a type supported by this player", supportsFormat(audioType));

        this.audioType = audioType;

        this.chunks = new LinkedList();

        // without an output executor, a worker thread is created when recording starts
        if (outputExecutor == null) {
            this.ownsSource = true;

            this.resource = null;
        } else {
            this.resource = null;
            this.recordingExecutor = outputExecutor;
        }

        this.closed = false;
    }

    public void startRecording(final Listener<AudioChunkType> listener) {
        this.executor.offer(new Runnable() {
            public void run() {
                ArgChecker.checkState(this, !ControlledAudioSource.this.started, "Already started");

                // An owned worker thread is created on each start and stopped in
                // handleSourceClosed.
                if (ControlledAudioSource.this.ownsSource) {
                    ControlledAudioSource.this.resource = new WorkerThreadOem("com.nuance.dragon.toolkit.audio.sources.RecorderSource");
                    ControlledAudioSource.this.resource.start();

                    ControlledAudioSource.this.recordingExecutor = ControlledAudioSource.this.resource.getExecutor();
                }

                OemLog.info(this, "Starting recording");

                ControlledAudioSource.this.listener = listener;
                // Flags are reset here so a source closed earlier can be started again.
                ControlledAudioSource.this.started = true;
                ControlledAudioSource.this.stopping = false;
                ControlledAudioSource.this.closed = false;

                ControlledAudioSource.this.recordingExecutor.offer(new Runnable() {
                    public void run() {
                        boolean status = ControlledAudioSource.this.startRecordingInternal(ControlledAudioSource.this.audioType);
                        // A failed start closes without draining, so the listener receives
                        // onSourceClosed.
                        if (!status) {
                            ControlledAudioSource.this.handleSourceClosed(status);
                        }
                    }
                });
            }
        });
    }

    public void start() {
        startRecording(null);
    }

    public void stop() {
        this.executor.offer(new Runnable() {
            public void run() {
                OemLog.info(this, "Stopping recording");
                // Stop is ignored before start and while already stopping, so
                // stopRecordingInternal is queued at most once per start.
                if ((ControlledAudioSource.this.started) && (!ControlledAudioSource.this.stopping)) {
                    ControlledAudioSource.this.stopping = true;

                    ControlledAudioSource.this.recordingExecutor.offer(new Runnable() {
                        public void run() {
                            ControlledAudioSource.this.stopRecordingInternal();
                        }
                    });
                }
            }
        });
    }

    protected void notifyListenerStarted() {
        this.executor.offer(new Runnable() {
            public void run() {
                // onSourceStarted is delivered on the executor, and skipped if startRecording was
                // given no listener.
                if (ControlledAudioSource.this.listener != null) ControlledAudioSource.this.listener.onSourceStarted(ControlledAudioSource.this);
            }
        });
    }

    public void finishRecording() {
        handleSourceClosed(true);
    }

    protected void handleSourceClosed(final boolean drain) {
        OemLog.info(this, "handleSourceClosed()");

        this.executor.offer(new Runnable() {
            public void run() {
                if (ControlledAudioSource.this.started) {
                    ControlledAudioSource.this.started = false;
                }
                // Only the first close per start notifies the sink and stops the owned worker;
                // later calls skip this but still reach the listener check.
                if (!ControlledAudioSource.this.closed) {
                    ControlledAudioSource.this.closed = true;
                    ControlledAudioSource.this.notifyClosed();

                    if (ControlledAudioSource.this.resource != null) {
                        ControlledAudioSource.this.resource.stop();
                        ControlledAudioSource.this.resource = null;
                    }
                }
                if (ControlledAudioSource.this.listener != null) {
                    // A drain value of true, from finishRecording, maps to onDataAvailable; false,
                    // from a failed start or an empty read, maps to onSourceClosed.
                    if (drain) {
                        ControlledAudioSource.this.listener.onDataAvailable(ControlledAudioSource.this);
                    } else {
                        ControlledAudioSource.this.listener.onSourceClosed(ControlledAudioSource.this);
                    }
                    // Clearing the listener means each start gets at most one of these final
                    // callbacks.
                    ControlledAudioSource.this.listener = null;
                }
            }
        });
    }

    protected void requestFlush() {
        this.executor.offer(new Runnable() {
            public void run() {
                // The end signal is posted to the same executor that queues chunks.
                ControlledAudioSource.this.notifyEnded();
            }
        });
    }

    public AudioType getFormat() {
        return this.audioType;
    }

    public boolean hasData() {
        // True until a close is handled, including before the first start.
        return !this.closed;
    }

    public int size() {
        return this.chunks.size();
    }

    /**
     * Removes the oldest queued chunk, or returns null when none is waiting.
     */
    public AudioChunkType nextChunk() {
        if (!this.chunks.isEmpty()) {
            return (AudioChunkType) this.chunks.remove(0);
        }
        return null;
    }

    protected void handleNewAudio(final AudioChunkType p) {
        OemLog.verbose(this, "[LATCHK] handleNewAudio() audio:" + p);
        this.executor.offer(new Runnable() {
            public void run() {
                // Called from the recording thread; the append and the sink notification happen
                // together in one executor task.
                ControlledAudioSource.this.chunks.add(p);
                ControlledAudioSource.this.notifyDataAvailable();
            }
        });
    }
}
