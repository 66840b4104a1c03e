/*
 * Records mono 16-bit PCM through the Android AudioRecord API and turns it into timestamped chunks
 * for ControlledAudioSource. startRecordingInternal picks a rate, sizes the buffer and starts the
 * recorder, then reads on marker callbacks, with a Handler-posted periodic read as fallback. Each
 * read fills one frame-length chunk and hands it to handleNewAudio. stopRecordingInternal reads a
 * last chunk, releases the recorder and reports a draining close, while a read that yields no
 * samples closes without draining. The stopped flag, set by cleanup, makes every later callback
 * and read return early.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import junit.framework.Assert;

import audio.pipeline.AudioChunk;
import audio.pipeline.AudioType;
import android.oem.OemLog;
import cache.manager.TaskExecutor;
import util.ArgChecker;
import java.util.Arrays;

public abstract class AudioRecordSource<AudioChunkType extends AudioChunk> extends ControlledAudioSource<AudioChunkType> {
    private int audioSource;
    private int channelConfig;
    private int channelCount;
    private long startTimeMs;
    private boolean stopped;
    private final int bufferLengthInMs;
    private final int frameLengthInMs;
    private AudioRecord recorder;
    private AudioType format;
    private int samplesRead;
    private int chunkLength;
    private Handler handler;
    private Runnable periodicReader;

    protected AudioRecordSource(int audioSource, AudioType audioType, int bufferLengthInMs, int frameLengthInMs, TaskExecutor executor) {
        super(audioType, executor);

        ArgChecker.checkTrue("bufferLengthInMs", "stricly greater than 0", bufferLengthInMs > 0);

        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        channelCount = 1;
        this.audioSource = audioSource;

        this.bufferLengthInMs = bufferLengthInMs;
        this.frameLengthInMs = frameLengthInMs;
    }

    protected AudioRecordSource(int audioSource, AudioType audioType, int bufferLengthInMs, TaskExecutor executor) {
        this(audioSource, audioType, bufferLengthInMs, 20, executor);
    }

    protected AudioRecordSource(AudioType audioType) {
        // Uses a 400 ms buffer, the voice-recognition input and a null executor.
        this(audioType, 400, null);
    }

    protected AudioRecordSource(AudioType audioType, int bufferLengthInMs, TaskExecutor executor) {
        this(MediaRecorder.AudioSource.VOICE_RECOGNITION, audioType, bufferLengthInMs, executor);
    }

    protected abstract AudioChunkType createChunk(AudioType type, short[] data, long startTimeMS);


    protected boolean supportsFormat(AudioType audioType) {
        return (audioType.encoding == AudioType.Encoding.PCM_16);
    }

    protected void stopRecordingInternal() {
        if (this.stopped) {
            return;
        }
        // The pending fallback read is cancelled before the final read, and that last chunk is
        // posted before the draining close from finishRecording.
        handler.removeCallbacks(periodicReader);
        AudioChunkType audio = readChunk();
        if (audio != null) {
            handleNewAudio(audio);
        }
        cleanup();
        finishRecording();
    }

    protected boolean startRecordingInternal(AudioType audioType) {
        Assert.assertTrue(audioType.encoding == AudioType.Encoding.PCM_16);

        stopped = false;
        format = audioType;
        samplesRead = 0;

        int sampleRate;
        // Rates outside the five listed, such as 32000, record at 16000 Hz.
        switch (format.sampleRate) {
            case 11025:
                sampleRate = 11025;
                break;
            case 22050:
                sampleRate = 22050;
                break;
            case 44100:
                sampleRate = 44100;
                break;
            case 48000:
                sampleRate = 48000;
                break;
            case 8000:
                sampleRate = 8000;
                break;
            default:
                // any other rate falls back to 16 kHz
                sampleRate = 16000;
        }

        // The same value is passed as the AudioRecord encoding and used as two bytes per sample in
        // computeChunkSize.
        int audioFormat = 2;
        // At 16000 Hz with the 400 ms default this is 2 * 16000 * 400 * 1 / 1000 = 12800 bytes.
        int minChunkSize = computeChunkSize(audioFormat, sampleRate, bufferLengthInMs);
        // Samples per read, e.g. 16000 * 1 * 20 / 1000 = 320 for a 20 ms frame; markerPosition is
        // then 160 and periodicDelay 10 ms.
        chunkLength = sampleRate * channelCount * frameLengthInMs / 1000;

        int minBufferSize = chooseBufferSize(minChunkSize, sampleRate, channelConfig, audioFormat);

        this.recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            OemLog.error(this, "startRecordingInternal() instantiate AudioRecord failed!!!");
            cleanup();
            return false;
        } else {
            final int markerPosition = chunkLength / 2;
            final int periodicDelay = frameLengthInMs / 2;

            handler = new Handler();
            // fallback reader used when marker notifications stop arriving
            periodicReader = new Runnable() {
                public void run() {
                    if (stopped) {
                        return;
                    }

                    OemLog.verbose(this, "Android audio system notifications stopped, execute periodic read.");
                    // Moves the marker ahead the same way onMarkerReached does, so marker
                    // callbacks can take over again; e.g. with samplesRead 640 it becomes 640 +
                    // 320 + 160 = 1120.
                    recorder.setNotificationMarkerPosition(samplesRead + chunkLength + markerPosition);

                    AudioChunkType audio = readChunk();
                    if (audio != null) {
                        handleNewAudio(audio);
                    }
                    // Reschedules itself every half frame until stopped, or until a marker
                    // callback removes it.
                    handler.postDelayed(this, periodicDelay);
                }
            };
            AudioRecord.OnRecordPositionUpdateListener listener = new AudioRecord.OnRecordPositionUpdateListener() {
                // Ensures onSourceStarted is sent once, on the first marker-driven read that
                // returns audio.
                boolean listenerStarted = false;

                public void onMarkerReached(AudioRecord record) {
                    if (stopped) {
                        return;
                    }

                    OemLog.verbose(this, "Android audio system onMarkerReached invoked");
                    // Each marker cancels the pending fallback and posts a fresh one below, so the
                    // fallback runs only when no marker arrives within half a frame.
                    handler.removeCallbacks(periodicReader);
                    // Set before reading, from the count so far: on the first call samplesRead is
                    // 0, so at 16 kHz with 20 ms frames the marker goes to 0 + 320 + 160 = 480.
                    record.setNotificationMarkerPosition(samplesRead + chunkLength + markerPosition);

                    AudioChunkType audio = readChunk();
                    if (audio != null) {
                        if (!listenerStarted) {
                            listenerStarted = true;
                            notifyListenerStarted();
                        }
                        handleNewAudio(audio);
                    }
                    handler.postDelayed(periodicReader, periodicDelay);
                }

                public void onPeriodicNotification(AudioRecord record) {
                }

            };
            this.recorder.setRecordPositionUpdateListener(listener);

            this.recorder.startRecording();

            // trigger the first read right away
            listener.onMarkerReached(this.recorder);

            return true;
        }
    }

    private int computeChunkSize(int bytesPerSample, int sampleRate, int bufferLength) {
        return bytesPerSample * sampleRate * bufferLength * channelCount / 1000;
    }

    private int chooseBufferSize(int bufferSize, int sampleRate, int channelConfig, int audioFormat) {
        // The platform minimum is taken only when it is a valid size larger than the requested
        // one; e.g. a minimum of 1280 leaves the requested 12800.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        if ((minBufferSize != AudioRecord.ERROR_BAD_VALUE) && (minBufferSize != AudioRecord.ERROR) &&
                (minBufferSize > bufferSize)) {
            return minBufferSize;
        }
        return bufferSize;
    }

    private void cleanup() {
        // Set first, so marker and periodic callbacks arriving after release return early.
        stopped = true;
        if (this.recorder != null) {
            // Only an initialized recorder is stopped, but release runs in either case, including
            // after a failed construction.
            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                OemLog.info(this, "cleanup() stop _recorder.");
                this.recorder.stop();
            }
            OemLog.info(this, "cleanup() release _recorder.");
            this.recorder.release();
        }
    }

    private AudioChunkType readChunk() {
        if (stopped) {
            return null;
        }
        short[] buffer = new short[chunkLength];
        int sampleCounter;

        int nbReadSR = 0;
        int requestedSampleCount = chunkLength;
        // Reads repeat until the frame is full; a negative result ends the loop and keeps the
        // samples already read.
        do {
            sampleCounter = this.recorder.read(buffer, nbReadSR, requestedSampleCount);
            if (sampleCounter < 0) {
                break;
            }
            nbReadSR += sampleCounter;
            requestedSampleCount -= sampleCounter;
        } while (requestedSampleCount > 0);

        // No samples means the recorder is released and the source closes without draining, so the
        // listener gets onSourceClosed.
        if (nbReadSR <= 0) {
            OemLog.error(this, "readBuffer() _recorder.read() didn't read any audio!!!");
            cleanup();
            handleSourceClosed(false);
            return null;
        }

        // A short read trims the chunk, e.g. 200 of 320 samples yields a 200-sample array.
        if (nbReadSR < chunkLength) {
            OemLog.warn(this, "readBuffer() _recorder.read() didn't read expected len!!! " + nbReadSR);
            buffer = Arrays.copyOfRange(buffer, 0, nbReadSR);
        }

        // The first chunk's time is back-dated by its own duration, so it marks when its first
        // sample was captured; each later chunk starts at startTimeMs plus the time of all earlier
        // samples.
        if (samplesRead == 0) {
            startTimeMs = SystemClock.uptimeMillis() - format.samplesToMillis(nbReadSR);
        }

        long timeMs = startTimeMs + format.samplesToMillis(samplesRead);
        samplesRead += nbReadSR;

        return createChunk(format, buffer, timeMs);
    }
}
