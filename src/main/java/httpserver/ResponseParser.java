package httpserver;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

/**
 * Splits one body (a remote response being passed through) into two sources that each read all of
 * it: one for the answer to the player and one for storing to disk. Whichever side reads ahead pulls
 * from the upstream source and keeps a copy for the other side until that side reads it; a side that
 * was closed gets no more copies. The upstream source is closed once both sides are closed, or once
 * it is exhausted and both sides have been closed.
 */
public class ResponseParser {

    public final Source upstream;
    public final Object lock = new Object();
    public final Buffer responsePending = new Buffer();
    public final Buffer storePending = new Buffer();
    public boolean responseClosed;
    public boolean storeClosed;
    public boolean exhausted;
    public boolean upstreamClosed;

    public final Source responseSource = new Side(true);
    public final Source storeSource = new Side(false);

    public ResponseParser(Source upstream) {
        this.upstream = upstream;
    }

    /** The source that the answer to the player reads. */
    public Source getResponseSource() {
        return responseSource;
    }

    /** The source that the store task reads. */
    public Source getStoreSource() {
        return storeSource;
    }

    long read(boolean response, Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        synchronized (lock) {
            if (response ? responseClosed : storeClosed) {
                throw new IOException("closed");
            }
            Buffer mine = response ? responsePending : storePending;
            if (mine.size() == 0) {
                if (exhausted) {
                    return -1L;
                }
                Buffer chunk = new Buffer();
                long n = upstream.read(chunk, Math.max(byteCount, 8192L));
                if (n == -1L) {
                    exhausted = true;
                    return -1L;
                }
                boolean otherOpen = response ? !storeClosed : !responseClosed;
                if (otherOpen) {
                    chunk.copyTo(response ? storePending : responsePending, 0L, n);
                }
                mine.writeAll(chunk);
            }
            if (byteCount == 0) {
                return 0L;
            }
            return mine.read(sink, Math.min(byteCount, mine.size()));
        }
    }

    void close(boolean response) throws IOException {
        synchronized (lock) {
            if (response) {
                responseClosed = true;
                responsePending.clear();
            } else {
                storeClosed = true;
                storePending.clear();
            }
            if (responseClosed && storeClosed && !upstreamClosed) {
                upstreamClosed = true;
                upstream.close();
            }
        }
    }

    final class Side implements Source {
        final boolean response;

        Side(boolean response) {
            this.response = response;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            return ResponseParser.this.read(response, sink, byteCount);
        }

        @Override
        public Timeout timeout() {
            return upstream.timeout();
        }

        @Override
        public void close() throws IOException {
            ResponseParser.this.close(response);
        }
    }
}
