/*
 * Streams queued audio requests, one at a time, into a recognition request on a background loop.
 * enqueue adds requests on the worker executor, and scheduleFinish clears the pause and, through
 * requestStop, starts run on the audioSink pool. For each queued item, run builds a fresh request
 * and buffered source with startSendLoop. It pushes chunks as onAudioReady and onAudioDone signal
 * them, flushes, and waits for onStreamEnd before removing the item. resetPending and checkIdle
 * decide when an empty queue leads to stopRecording, which ends the loop and waits for it to exit.
 */
package speech.recognition;

import android.os.ConditionVariable;

import app.audio.BufferedAudioSource;
import audio.pipeline.AudioOutput;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;
import cache.manager.TaskExecutor;
import cache.manager.ThreadPool;
import streaming.RecognitionRequest;
import streaming.RecognitionRequestImpl;
import validation.Validator;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioStreamer implements RecognitionRequest.Listener, BufferedAudioSource.SourceStateListener<LevelAudioChunk>, AudioRequest.Listener, SpeechCallback, Runnable {

    /**
     * The request the current audio is streamed to
     */
    public RecognitionRequest request;

    /**
     * Source that buffers the current audio for the request
     */
    public BufferedAudioSource<LevelAudioChunk> result;

    /**
     * Queue of audio requests waiting to be processed
     */
    public LinkedBlockingQueue<AudioRequest> audioQueue;


    /**
     * Set by onStreamEnd and checked by run after finishCondition opens; only a true value lets
     * run drop the current item from the queue.
     */
    public boolean finished;

    /**
     * True when resetPending found items still queued, so the next onStreamEnd repeats the idle
     * check; guarded by stateLock.
     */
    public boolean restartPending;

    public Object stateLock;

    /**
     * Set by onAudioDone under endLock; ends run's chunk loop once read and is cleared after the
     * item finishes.
     */
    public boolean endOfSpeech;

    /**
     * True while run is looping; stopRecording clears it to end the loop.
     */
    public boolean running;

    public boolean paused;

    public Object pauseLock;

    /**
     * Monitor for the queue: run waits on it while the queue is empty, and enqueue and
     * stopRecording notify it.
     */
    public Object queueLock;

    public Object endLock;

    /**
     * stopRecording waits on this monitor until run notifies it on exit.
     */
    public Object doneLock;

    /**
     * Pairs run with startSendLoop so run resumes only once request and result exist.
     */
    public Object sendLock;

    /**
     * The Audio Request currently being processed
     */
    public AudioRequest currentAudio;

    /**
     * Number of audio chunks that have been sent as of now
     */
    public int sentCount;

    /**
     * Listener notified about processed audio requests
     */
    public SpeechCallback.Listener listener;

    /**
     * Executor that creates the request and flushes its source
     */
    public TaskExecutor executor;

    /**
     * Thread pool whose executor queues audio and schedules stopping
     */
    public ThreadPool audioSource;

    /**
     * Thread pool on which the streaming loop runs
     */
    public ThreadPool audioSink;

    /**
     * The TaskExecutor of audioSource
     */
    public TaskExecutor workerExecutor;

    public ConditionVariable startCondition;

    /**
     * Open while not paused; run blocks on it before every chunk batch.
     */
    public ConditionVariable pauseCondition;

    /**
     * Opened by onAudioReady, onAudioDone and stopRecording; run waits on it with a 30-second
     * limit and closes it after each wake-up.
     */
    public ConditionVariable audioReady;

    /**
     * Closed at the top of each loop pass and opened by onStreamEnd or stopRecording; run blocks
     * on it after flushing.
     */
    public ConditionVariable finishCondition;

    public AudioStreamer(TaskExecutor executor, ThreadPool audioSource, ThreadPool audioSink,
                         ConditionVariable startCondition, ConditionVariable pauseCondition,
                         ConditionVariable audioReady, ConditionVariable finishCondition) {

        result = null;
        request = null;
        audioQueue = new LinkedBlockingQueue<AudioRequest>();
        finished = false;
        restartPending = false;
        stateLock = new Object();
        endOfSpeech = false;
        running = false;
        paused = false;
        pauseLock = new Object();
        queueLock = new Object();
        endLock = new Object();
        doneLock = new Object();
        sendLock = new Object();
        currentAudio = null;
        sentCount = 0;

        this.executor = executor;
        this.audioSource = audioSource;
        // Fetched once; enqueue, scheduleFinish, checkIdle and each buffered source run their
        // tasks on this executor.
        workerExecutor = audioSource.getExecutor();
        this.audioSource.start();
        this.audioSink = audioSink;
        this.audioSink.start();

        this.startCondition = startCondition;
        this.pauseCondition = pauseCondition;
        this.audioReady = audioReady;
        this.finishCondition = finishCondition;
    }


    public void scheduleFinish() {
        workerExecutor.offer(new Runnable() {
            @Override
            public void run() {
                boolean paused1;
                synchronized (pauseLock) {
                    paused1 = paused;
                }
                // A streamer left paused with a live request has that request finished before the
                // loop is restarted.
                if (paused1 && request != null) {
                    request.finish();
                }
                // requestStop clears the pause and starts run on the audioSink pool if it is not
                // already running.
                requestStop();
            }
        });
    }

    public void setListener(SpeechCallback.Listener l) {
        listener = l;
    }

    /**
     * Marks the current audio as finished and, if a check is pending, stops the worker when nothing is queued
     */
    @Override
    public void onStreamEnd(RecognitionRequest recognitionRequest) {
        // Captured before the listener call so the callback reports the item that just ended.
        AudioRequest request = currentAudio;
        finished = true;
        // Releases run from its wait after flushResult so it can remove the item from the queue.
        finishCondition.open();
        SpeechCallback.Listener listener = this.listener;
        if (listener != null) {
            listener.onSpeechFinished(this, request);
        }
        synchronized (stateLock) {
            // A pending check means the streamer was released while items were still queued; each
            // ended item rechecks, and an empty queue then stops the loop.
            if (restartPending) {
                checkIdle();
            }
        }
    }

    @Override
    public void onStreamError(RecognitionRequest recognitionRequest) {
        SpeechCallback.Listener listener = this.listener;
        if (listener != null) {
            listener.onPartial(this, currentAudio);
        }
    }

    // Stub methods
    @Override
    public void onReadable(AudioOutput<LevelAudioChunk> audioOutput) {}

    @Override
    public void onStopped(AudioOutput<LevelAudioChunk> audioOutput) {}

    @Override
    public void onAudioReady(AudioRequest request) {
        // Wakes run so it pushes any chunks appended since the last batch.
        audioReady.open();
    }

    @Override
    public void onAudioDone(AudioRequest request) {
        // The flag is set and audioReady opened under endLock, so run reads the flag and closes
        // the condition as one step without losing this signal.
        synchronized (endLock) {
            endOfSpeech = true;
            audioReady.open();
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (audioSource != null) {
            audioSource.stop();
            audioSource = null;
        }
        if (audioSink != null) {
            audioSink.stop();
            audioSink = null;
        }
        listener = null;
        super.finalize();
    }

    /**
     * Stops the worker if nothing is queued, otherwise marks a check as pending
     */
    public void resetPending() {
        synchronized (stateLock) {
            // checkIdle returns true and queues stopRecording when the queue is empty; otherwise
            // the check is deferred to the next onStreamEnd.
            restartPending = !checkIdle();
        }
    }

    public final void setPaused(boolean p) {
        synchronized (pauseLock) {
            paused = p;
        }
        if (p) {
            pauseCondition.close();
        } else {
            pauseCondition.open();
        }
    }

    public final void requestStop() {
        setPaused(false);
        // running is set before the loop is offered, so a later call while the loop runs does not
        // queue it again.
        if (!running) {
            running = true;
            audioSink.getExecutor().offer(this);
        }
    }

    public final void stopRecording() {
        if (running) {
            // audioReady, finishCondition and the queue monitor are released so run can reach its
            // loop check; doneLock.wait then gives up doneLock so run's final notify can take it.
            synchronized (doneLock) {
                running = false;
                setPaused(true);
                audioReady.open();
                finishCondition.open();
                startCondition.open();
                synchronized (queueLock) {
                    queueLock.notify();
                }
                try {
                    doneLock.wait();
                } catch (InterruptedException e) {}
            }
        }
    }

    public final void startSendLoop() {
        executor.offer(new Runnable() {
            @Override
            public void run() {
                // run holds sendLock while calling startSendLoop and waiting, so this block starts
                // only after that wait released the lock and its notify cannot be missed.
                synchronized (sendLock) {
                    AudioType type = AudioType.PCM_16_16K;
                    request = new RecognitionRequestImpl(type);

                    AudioStreamer audio = AudioStreamer.this;

                    // The buffered source runs on the worker executor, is attached before start,
                    // and reports its state back to this streamer.
                    audio.result = new BufferedAudioSource<LevelAudioChunk>(type, workerExecutor);
                    request.attach(audio.result);

                    audio.result.start(AudioStreamer.this);
                    request.setListener(AudioStreamer.this);
                    sendLock.notify();
                }
            }
        });
    }

    @Override
    public void run() {
        // Streams each queued audio request until its end is reached
        while (running) {
            // Closed at the start of each pass so an open left from the previous item does not let
            // run skip waiting for this item's stream end.
            finishCondition.close();
            synchronized (queueLock) {
                // A single wait, not a loop: any notify lets run continue, and an empty queue then
                // gives a null peek and another pass.
                if (audioQueue.isEmpty()) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // peek leaves the item queued; it is removed only after its stream ends.
            AudioRequest audio = audioQueue.peek();
            currentAudio = audio;
            if (audio != null) {
                // Makes the item's onAudioReady and onAudioDone drive the chunk loop below.
                audio.setListener(this);
                sentCount = 0;

                synchronized (sendLock) {
                    startSendLoop();
                    try {
                        sendLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                boolean done = false;
                while (!done) {
                    pauseCondition.block();
                    // On a 30-second timeout done stays false and the available chunks are still
                    // pushed, so the loop polls.
                    if (audioReady.block(30000)) {
                        synchronized (endLock) {
                            done = endOfSpeech;
                            audioReady.close();
                        }
                    }
                    // Only unsent chunks are pushed: with sentCount 3 and two new chunks,
                    // chunksFrom(3) returns two and sentCount becomes 5.
                    List<LevelAudioChunk> chunks = currentAudio.chunksFrom(sentCount);
                    for (LevelAudioChunk chunk : chunks) {
                        result.pushChunk(chunk);
                    }
                    sentCount += chunks.size();
                }

                // Stops the buffered source on executor; the stream end then arrives through
                // onStreamEnd.
                flushResult();
                finishCondition.block();
                // finished is false when stopRecording opened finishCondition, and the item then
                // stays at the head of the queue.
                if (finished) {
                    audioQueue.remove(currentAudio);
                    endOfSpeech = false;
                    finished = false;
                }
            }
        }

        // Leaves audioReady closed for a later run; the notify releases the thread waiting in
        // stopRecording.
        audioReady.close();
        synchronized (doneLock) {
            doneLock.notify();
        }
    }

    public void enqueue(final AudioRequest audio) {
        Validator.requireNonNull("audio", audio);
        // The put and notify happen under queueLock so run's empty check and wait cannot miss
        // them.
        workerExecutor.offer(new Runnable() {
            @Override
            public void run() {
                synchronized (queueLock) {
                    try {
                        audioQueue.put(audio);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        queueLock.notify();
                    }
                }
            }
        });
    }

    public final void flushResult() {
        executor.offer(new Runnable() {
            @Override
            public void run() {
                result.stop();
            }
        });
    }

    public final boolean checkIdle() {
        boolean idle;
        synchronized (queueLock) {
            if (audioQueue.isEmpty()) {
                idle = true;
                // stopRecording waits for run to exit, so it is queued on the worker executor
                // instead of blocking the caller while it holds queueLock.
                workerExecutor.offer(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                });
            } else {
                idle = false;
            }
        }
        return idle;
    }
}
