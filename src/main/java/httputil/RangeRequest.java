package httputil;

import java.util.HashMap;
import java.util.Locale;

/**
 * The Range header of a request (RFC 7233, byte ranges) read against the length of the resource
 * that would serve it. Only the first range of a multi-range header is taken. A request without a
 * Range header (or with one that is not a byte range) asks for the whole resource.
 */
public class RangeRequest {

    /** One byte range: start and end offsets, both inclusive; end is -1 for "to the end". */
    public static class Range {
        public long start;
        public long end;
        /** Whether the request named this range (false: the whole resource). */
        public final boolean requested;
        /** Length of the resource the range was read against, 0 when unknown. */
        public final long total;

        public Range(long start, long end, boolean requested, long total) {
            this.start = start;
            this.end = end;
            this.requested = requested;
            this.total = total;
        }

        /**
         * Number of bytes the range covers: 0 when no range was requested (the whole resource),
         * Long.MAX_VALUE - start for an open range whose resource length is unknown.
         */
        public long length() {
            if (!requested) {
                return 0L;
            }
            if (end >= start) {
                return end - start + 1L;
            }
            if (total > start) {
                return total - start;
            }
            return Long.MAX_VALUE - start;
        }

        @Override
        public String toString() {
            return "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : "");
        }
    }

    public final String header;
    public final long total;
    public final Range range;
    public final boolean satisfiable;

    /**
     * @param rangeHeader the Range header of the request, null or "" for none
     * @param total the length of the resource that would serve the request (0 when none)
     */
    public RangeRequest(String rangeHeader, long total) {
        this.header = rangeHeader == null ? "" : rangeHeader.trim();
        this.total = total < 0 ? 0 : total;
        Range parsed = parse(header, this.total);
        if (parsed == null) {
            range = new Range(0L, this.total > 0 ? this.total - 1 : -1L, false, this.total);
            satisfiable = true;
        } else {
            range = parsed;
            satisfiable = this.total > 0 && parsed.start < this.total && (parsed.end < 0 || parsed.end >= parsed.start);
            if (satisfiable && (parsed.end < 0 || parsed.end >= this.total)) {
                parsed.end = this.total - 1;
            }
        }
    }

    static Range parse(String header, long total) {
        String h = header.toLowerCase(Locale.US);
        if (!h.startsWith("bytes=")) {
            return null;
        }
        String spec = h.substring(6);
        int comma = spec.indexOf(',');
        if (comma >= 0) {
            spec = spec.substring(0, comma);
        }
        spec = spec.trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            if (first.isEmpty()) {
                // suffix range: the last N bytes
                if (last.isEmpty()) {
                    return null;
                }
                long n = Long.parseLong(last);
                long start = total > n ? total - n : 0L;
                return new Range(start, total > 0 ? total - 1 : -1L, true, total);
            }
            long start = Long.parseLong(first);
            long end = last.isEmpty() ? -1L : Long.parseLong(last);
            if (start < 0) {
                return null;
            }
            return new Range(start, end, true, total);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The requested range (never null: without a Range header, the whole resource). */
    public Range getRange() {
        return range;
    }

    /** Whether the resource holds the requested range (a request without a range always is). */
    public boolean isSatisfiable() {
        return satisfiable;
    }

    /** Whether the answer is a part of the resource rather than all of it. */
    public boolean isPartial() {
        return satisfiable && range.requested && !(range.start == 0 && range.end == total - 1);
    }

    /** 416 for a range the resource cannot serve, 206 for a part, 200 for the whole resource. */
    public int getStatusCode() {
        if (!satisfiable) {
            return 416;
        }
        return isPartial() ? 206 : 200;
    }

    /** The headers of the answer: Accept-Ranges, and Content-Range for a part or a refusal. */
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Ranges", "bytes");
        if (!satisfiable) {
            headers.put("Content-Range", "bytes */" + total);
        } else if (isPartial()) {
            headers.put("Content-Range", "bytes " + range.start + "-" + range.end + "/" + total);
        }
        return headers;
    }
}
