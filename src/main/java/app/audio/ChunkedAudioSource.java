/*
 * Reads a whole audio input (a supplied stream, a file path or an asset resource) into a queue of
 * LevelAudioChunk objects that callers then take one at a time. startRecordingInternal2 drives the
 * sequence: it notifies listeners, then prepareChunks opens the input, picks a read size from the
 * encoding and splits the data into queued chunks. prepareChunks and release share the stream
 * fields. release closes them and marks the source finished, after which isActive stays true only
 * while queued chunks remain.
 */
package app.audio;

import audio.codec.Mp3HeaderParser;

import audio.pipeline.AudioChunk;
import audio.pipeline.AudioInput;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;

import cache.manager.AssetFileManager;
import cache.manager.AssetStream;
import cache.manager.FileContext;
import android.oem.OemLog;
import cache.manager.TaskExecutor;

import util.ArgChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class ChunkedAudioSource extends ControlledAudioSource {

    /**
     * Resource opened when reading by resource id; release closes it.
     */
    public AssetStream currentResource;

    public AudioType format;
    public InputStream inputStream = null;
    public Mp3HeaderParser mp3Decoder;
    public String path;
    public final int resourceId;
    public final FileContext resourceProvider;
    public final AssetFileManager fileProvider;
    /**
     * When true, PCM bytes are read low byte first (little-endian); otherwise high byte first.
     */
    public boolean swapBytes;
    /**
     * Set by release; together with the queue size it decides isActive.
     */
    public boolean finished;

    /**
     * Filled by prepareChunks and drained from the head by pollChunk and nextChunk.
     */
    public LinkedBlockingQueue<LevelAudioChunk> chunks;

    public ChunkedAudioSource(AudioType audioType, InputStream inputStream) {
        // A stream-based source defaults to swapping bytes, that is, little-endian PCM.
        this(audioType, inputStream, true);
    }

    public ChunkedAudioSource(AudioType audioType, InputStream inputStream, boolean swapBytes) {
        // Chains with a null path and assigns the stream afterwards, so prepareChunks never opens
        // a file for this source.
        this(audioType, (String) null, swapBytes);
        this.inputStream = inputStream;
    }

    public ChunkedAudioSource(AudioType audioType, String path, AssetFileManager provider, boolean swapBytes) {
        this(audioType, path, provider, swapBytes, null);
    }

    /**
     * Every other constructor ends here, so the resource id is always -1 and the resource provider
     * null.
     */
    public ChunkedAudioSource(AudioType audioType, String path, AssetFileManager provider, boolean swapBytes, TaskExecutor executor) {
        super(audioType, null, executor);
        this.chunks = new LinkedBlockingQueue<>();
        this.finished = false;
        ArgChecker.checkNotNull("audioType", audioType);
        this.format = audioType;
        this.path = path;
        this.swapBytes = swapBytes;
        this.resourceId = -1;
        this.resourceProvider = null;
        this.fileProvider = provider;
    }

    public ChunkedAudioSource(AudioType audioType, String path, boolean swapBytes) {
        this(audioType, path, null, swapBytes);
    }

    @Override
    public boolean supportsFormat(AudioType audioType) {
        return true;
    }

    @Override
    public void stopRecordingInternal() {
    }

    @Override
    public boolean startRecordingInternal2(AudioType audioType) {
        // Runs on the calling thread: listeners hear of the start, the full input is chunked, then
        // handleNewAudio2 and finishRecording follow, and true is returned whether or not any
        // chunk was produced.
        notifyListenerStarted();
        prepareChunks();
        handleNewAudio2(null);
        finishRecording();
        return true;
    }

    public LevelAudioChunk pollChunk() {
        // Checking the size first returns null on an empty queue instead of letting remove throw
        // NoSuchElementException.
        if (this.chunks.size() > 0) {
            return this.chunks.remove();
        }
        return null;
    }

    /**
     * Opens the input if needed, sizes a read buffer from the encoding, then reads until end of
     * stream, turning each read into a queued chunk and calling release at the end. A null
     * resource throws IllegalArgumentException; a missing file or absent resource setup logs and
     * returns with no chunks.
     */
    public final void prepareChunks() {
        if (this.inputStream == null) {
            try {
                FileInputStream stream;
                if (this.path == null) {
                    int resourceId = this.resourceId;
                    if (resourceId == -1) {
                        OemLog.error(this, "prepareAudioChunks() FileInputStream has not been created!!!");
                        return;
                    }
                    FileContext resourceProvider = this.resourceProvider;
                    if (resourceProvider == null) {
                        OemLog.error(this, "prepareAudioChunks() FileInputStream has not been created!!!");
                        return;
                    }
                    AssetStream resource = resourceProvider.getResource(resourceId);
                    this.currentResource = resource;
                    if (resource == null) {
                        throw new IllegalArgumentException("resourceId must refer to an uncompressed resource");
                    }
                    stream = resource.openStream();
                } else {
                    // Relative paths go through fileProvider when one is set; absolute paths, and
                    // any path without a provider, open directly from the file system.
                    boolean absolute = new File(this.path).isAbsolute();
                    AssetFileManager fileProvider = this.fileProvider;
                    stream = fileProvider != null && !absolute ? fileProvider.openFile(this.path) : new FileInputStream(new File(this.path));
                }
                this.inputStream = stream;
            } catch (FileNotFoundException e) {
                OemLog.error(this, "prepareAudioChunks() FileNotFoundException!!!");
                return;
            }
        }
        InputStream input = this.inputStream;
        if (input == null) {
            return;
        }
        AudioType format = this.format;
        AudioType.Encoding encoding = format.encoding;
        // Bytes read per chunk and, for PCM, the chunk duration used for timestamps.
        int bufferSize = 400;
        int chunkDuration = 400;
        // Each PCM buffer holds 400 ms of 16-bit samples, rate × 0.4 s × 2 bytes; for example
        // 16000 × 0.4 × 2 = 12800.
        if (encoding == AudioType.Encoding.PCM_16) {
            int sampleRate = format.sampleRate;
            if (sampleRate == 8000) {
                bufferSize = 6400;
            } else if (sampleRate == 11025) {
                bufferSize = 8820;
            } else if (sampleRate == 16000) {
                bufferSize = 12800;
            } else if (sampleRate == 22050) {
                bufferSize = 17640;
            } else if (sampleRate == 44100) {
                bufferSize = 35280;
            } else if (sampleRate == 48000) {
                bufferSize = 38400;
            } else {
                // Sample rates not listed get no fixed buffer.
                bufferSize = -1;
            }
        } else if (encoding == AudioType.Encoding.ULAW) {
            bufferSize = 3200;
        } else if (encoding == AudioType.Encoding.GSM_FR) {
            bufferSize = 650;
        } else if (encoding == AudioType.Encoding.AMR0) {
            bufferSize = 260;
        } else if (encoding == AudioType.Encoding.AMR1) {
            bufferSize = 280;
        } else if (encoding == AudioType.Encoding.AMR2) {
            bufferSize = 320;
        } else if (encoding == AudioType.Encoding.AMR3) {
            bufferSize = 360;
        } else if (encoding == AudioType.Encoding.AMR4) {
            bufferSize = 400;
        } else if (encoding == AudioType.Encoding.AMR5) {
            bufferSize = 420;
        } else if (encoding == AudioType.Encoding.AMR6) {
            bufferSize = 540;
        } else if (encoding == AudioType.Encoding.AMR7) {
            bufferSize = 640;
        } else if (encoding == AudioType.Encoding.MP3_128KBPS) {
            // The MP3 parser is created once, reads the header from the stream, and then supplies
            // the frame size for every read.
            if (this.mp3Decoder == null) {
                (this.mp3Decoder = new Mp3HeaderParser(input)).parseHeader();
            }
            bufferSize = this.mp3Decoder.getFrameSize();
            // chunkDuration only feeds PCM timestamps, so this value never reaches MP3 chunks.
            chunkDuration = 0;
        } else {
            bufferSize = -1;
        }
        byte[] buffer;
        if (bufferSize > 0) {
            buffer = new byte[bufferSize];
        } else {
            // A non-positive size leaves no buffer; Speex and Opus replace it for each frame
            // inside the loop.
            buffer = null;
        }
        boolean done = false;
        int chunkIndex = 0;
        while (!done) {
            AudioType.Encoding currentEncoding = this.format.encoding;
            // Speex and Opus frames vary in length, so each pass allocates a new buffer of exactly
            // one frame.
            if (currentEncoding == AudioType.Encoding.SPEEX || currentEncoding == AudioType.Encoding.OPUS) {
                // Each frame is preceded by its length, 7 bits per byte, high bit set while more bytes follow.
                byte[] lengthByte = new byte[1];
                int frameLength = 0;
                do {
                    int read;
                    try {
                        read = this.inputStream.read(lengthByte);
                    } catch (IOException e) {
                        OemLog.error(this, "prepareAudioChunks() reading header _fis.read() threw " + e + "!!!");
                        read = 0;
                    }
                    // A short read, or an I/O error while reading the length, ends chunking and
                    // releases the input.
                    if (read != 1) {
                        OemLog.debug(this, "allDone 1");
                        release();
                        return;
                    }
                    // Bytes 0x81 then 0x10 give 1 after the first byte, then (1 << 7) | 0x10 =
                    // 144, and the clear high bit of 0x10 stops the loop.
                    frameLength = frameLength << 7 | lengthByte[0] & 0x7f;
                } while ((lengthByte[0] & 0x80) != 0);
                // A zero length also ends chunking instead of queuing an empty frame.
                if (frameLength <= 0) {
                    OemLog.error(this, "prepareAudioChunks() Read file length error: speexBufferLen =" + frameLength);
                    release();
                    return;
                }
                buffer = new byte[frameLength];
            }
            int bytesRead;
            if (this.format.encoding == AudioType.Encoding.MP3_128KBPS) {
                int frameSize = this.mp3Decoder.getFrameSize();
                if (frameSize > 0) {
                    // The frame size can change between frames, so the buffer is reallocated only
                    // when its length differs.
                    if (buffer.length != frameSize) {
                        buffer = new byte[frameSize];
                    }
                    bytesRead = this.mp3Decoder.readFrame(buffer);
                } else {
                    // A non-positive frame size is treated as end of stream.
                    bytesRead = -1;
                }
            } else {
                try {
                    bytesRead = this.inputStream.read(buffer, 0, buffer.length);
                } catch (IOException e) {
                    OemLog.error(this, "prepareAudioChunks() _fis.read() threw " + e + "!!!");
                    // An I/O error counts as end of stream, so chunking ends and the input is
                    // released.
                    bytesRead = -1;
                }
            }
            if (bytesRead == -1) {
                done = true;
            } else {
                int length = buffer.length;
            }
            // A read of 0 bytes queues nothing, and the loop reads again.
            if (bytesRead > 0) {
                LevelAudioChunk chunk;
                if (this.format.encoding == AudioType.Encoding.PCM_16) {
                    // An odd trailing byte is dropped: bytesRead 5 gives 2 samples, the loop
                    // visits indexes 0 and 2, and byte 4 is ignored.
                    short[] samples = new short[bytesRead / 2];
                    for (int index = 0; index < bytesRead - 1; index += 2) {
                        if (this.swapBytes) {
                            // Example: bytes 0x34, 0x12 give 0x1234 when swapping and 0x3412
                            // otherwise.
                            samples[index / 2] = (short) (0xff00 & buffer[index + 1] << 8 | buffer[index] & 0xff);
                        } else {
                            samples[index / 2] = (short) (0xff00 & buffer[index] << 8 | buffer[index + 1] & 0xff);
                        }
                    }
                    // PCM timestamps advance by chunkDuration per chunk: the third chunk gets 2 ×
                    // 400 = 800.
                    chunk = new LevelAudioChunk(this.format, samples, chunkIndex * chunkDuration);
                    chunkIndex++;
                } else {
                    // Only the bytes read are copied, because the next read reuses the buffer.
                    byte[] data = new byte[bytesRead];
                    System.arraycopy(buffer, 0, data, 0, bytesRead);
                    chunk = new LevelAudioChunk(this.format, data, 100);
                }
                this.chunks.add(chunk);
            }
            if (done) {
                // Closes the input once the last chunk is queued; the loop then exits because done
                // is set.
                release();
            }
        }
    }

    /**
     * Closes the stream and any opened resource, ignoring close errors, and marks the source
     * finished. It leaves the queue alone, so pending chunks can still be taken.
     */
    public final void release() {
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
            }
        }
        AssetStream assetStream = this.currentResource;
        if (assetStream != null) {
            assetStream.close();
        }
        this.finished = true;
    }

    @Override
    public AudioType getAudioType() {
        return this.format;
    }

    @Override
    public boolean isActive() {
        // Stays active after release until every queued chunk has been taken.
        return !this.finished || this.chunks.size() > 0;
    }

    @Override
    public int getChunkCount() {
        return this.chunks.size();
    }

    @Override
    public AudioChunk nextChunk() {
        return pollChunk();
    }

    @Override
    public void connectInput(AudioInput audioInput) {
        super.connectInput(audioInput);
        // If the source is not stopped, the new input is told right away that this source is
        // available.
        if (!isStopped()) {
            audioInput.onSourceAvailable(this);
        }
    }
}
