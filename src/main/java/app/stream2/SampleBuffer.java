/*
 * Holds one chunk's sample metadata in parallel arrays plus a raw byte buffer that loads in two
 * steps. skipTo sets the buffer size and marks it pending, then fillFrom or writeTo copies exactly
 * that many bytes in and clears the pending flag. ensureCapacity must run before any array is
 * indexed, since every array starts empty. reset clears counters and flags between chunks but
 * keeps the allocated arrays for reuse.
 */
package app.stream2;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ChunkIndex;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.mp4.TrackEncryptionBox;

import java.io.IOException;


public final class SampleBuffer {
    public int capacity;
    public ChunkIndex index;
    public boolean dirty;
    public TrackEncryptionBox source;
    public long position;
    public int count;
    public long baseOffset;
    public long duration;
    public boolean needsFlush;
    public boolean endOfStream;
    public long timeOffset;
    public final ParsableByteArray buffer = new ParsableByteArray();
    public long[] offsets = new long[0];
    public int[] sizes = new int[0];
    public int[] ids = new int[0];
    public int[] lengths = new int[0];
    public long[] timestamps = new long[0];
    public boolean[] keyFlags = new boolean[0];
    public boolean[] syncFlags = new boolean[0];

    public void fillFrom(ExtractorInput input) throws IOException {
        byte[] array = this.buffer.getData();
        int length = this.buffer.limit();
        // Reads exactly limit() bytes into the backing array, so skipTo must already have set the
        // limit to the wanted byte count.
        input.readFully(array, 0, length);
        this.buffer.setPosition(0);
        this.needsFlush = false;
    }

    public void writeTo(ParsableByteArray writableDataSink) {
        byte[] array = this.buffer.getData();
        int length = this.buffer.limit();
        // Copies limit() bytes out of the argument into this buffer, advancing the argument's read
        // position by the same count.
        writableDataSink.readBytes(array, 0, length);
        this.buffer.setPosition(0);
        this.needsFlush = false;
    }

    public long endOf(int position) {
        long timestamp = this.timestamps[position];
        int length = this.lengths[position];
        // Example: timestamp 1000 and length 250 give an end of 1250; both arrays must already be
        // sized by ensureCapacity.
        return timestamp + (long) length;
    }

    public void skipTo(int position) {
        // reset(int) makes position the new limit, so the next fillFrom or writeTo copies that
        // many bytes.
        this.buffer.reset(position);
        this.dirty = true;
        this.needsFlush = true;
    }

    public void ensureCapacity(int newCount, int capacity) {
        this.count = newCount;
        this.capacity = capacity;
        if (this.sizes.length < newCount) {
            this.offsets = new long[newCount];
            this.sizes = new int[newCount];
        }
        // Reallocation discards old contents; for example, capacity 10 gives 10 * 125 / 100 = 12
        // slots in integer arithmetic.
        if (this.ids.length < capacity) {
            // grow with 25% headroom
            int newLength = capacity * 125 / 100;
            this.ids = new int[newLength];
            this.lengths = new int[newLength];
            this.timestamps = new long[newLength];
            this.keyFlags = new boolean[newLength];
            this.syncFlags = new boolean[newLength];
        }
    }

    public void reset() {
        this.count = 0;
        this.position = 0L;
        this.endOfStream = false;
        this.dirty = false;
        this.needsFlush = false;
        this.source = null;
    }

    public boolean isFlagged(int index) {
        // dirty is set by skipTo and cleared by reset, so the sync flag only counts between those
        // two calls.
        return this.dirty && this.syncFlags[index];
    }
}
