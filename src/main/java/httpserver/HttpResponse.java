package httpserver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * The answer to one request of the local HTTP server: a status line, headers and a body, which is
 * text, a buffer, a stream of known length (with the remote connection it comes from, disconnected
 * when the body is dropped or cut short) or empty. Content-Length and Connection are written by the server from the body.
 * A status that is never set answers 500.
 */
public class HttpResponse {

    public String status = "HTTP/1.1 500 INTERNAL SERVER ERROR";
    public final List<String[]> headers = new ArrayList<String[]>();
    public Buffer bufferBody;
    public BufferedSource streamBody;
    public long streamLength;
    public HttpURLConnection streamConnection;
    public boolean headOnly;

    public HttpResponse() {
    }

    /** Sets the whole status line, for example "HTTP/1.1 404 NOT FOUND". */
    public HttpResponse setStatus(String statusLine) {
        status = statusLine;
        return this;
    }

    /** Sets the status line from a code, with its standard reason phrase. */
    public HttpResponse setStatusCode(int code) {
        status = "HTTP/1.1 " + code + " " + reason(code);
        return this;
    }

    public int getStatusCode() {
        String[] parts = status.split(" ");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 500;
        } catch (NumberFormatException e) {
            return 500;
        }
    }

    public HttpResponse addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.add(new String[]{name, value});
        }
        return this;
    }

    /** Replaces every header of that name by this one. */
    public HttpResponse setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        return addHeader(name, value);
    }

    public String getHeader(String name) {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }

    public HttpResponse setTextBody(String text) {
        Buffer b = new Buffer();
        if (text != null) {
            b.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return setBufferBody(b);
    }

    public HttpResponse setBufferBody(Buffer buffer) {
        releaseStream();
        bufferBody = buffer;
        return this;
    }

    /**
     * A body read from a stream: length bytes are sent; the connection (may be null) is
     * disconnected when the body is dropped or cut short.
     */
    public HttpResponse setStreamBody(BufferedSource source, long length, HttpURLConnection connection) {
        releaseStream();
        bufferBody = null;
        streamBody = source;
        streamLength = length;
        streamConnection = connection;
        return this;
    }

    public HttpResponse setEmptyBody() {
        releaseStream();
        bufferBody = new Buffer();
        return this;
    }

    /** The answer to a HEAD request: headers as for GET, no body. */
    public HttpResponse setHeadOnly() {
        headOnly = true;
        return this;
    }

    public long getBodyLength() {
        if (streamBody != null) {
            return streamLength;
        }
        return bufferBody != null ? bufferBody.size() : 0L;
    }

    /**
     * Writes the answer. Returns whether the whole body went out, so that the connection can carry
     * a further request (keepAlive asks for that).
     */
    public boolean writeTo(BufferedSink out, boolean keepAlive) throws IOException {
        boolean complete = true;
        boolean sent = false;
        try {
            long length = getBodyLength();
            out.writeUtf8(status).writeUtf8("\r\n");
            for (String[] h : headers) {
                String n = h[0].toLowerCase(Locale.US);
                if (n.equals("content-length") || n.equals("connection") || n.equals("transfer-encoding")) {
                    continue;
                }
                out.writeUtf8(h[0]).writeUtf8(": ").writeUtf8(h[1]).writeUtf8("\r\n");
            }
            out.writeUtf8("Content-Length: ").writeUtf8(String.valueOf(length)).writeUtf8("\r\n");
            out.writeUtf8("Connection: ").writeUtf8(keepAlive ? "keep-alive" : "close").writeUtf8("\r\n");
            out.writeUtf8("\r\n");
            if (!headOnly) {
                if (streamBody != null) {
                    long remaining = length;
                    Buffer chunk = new Buffer();
                    while (remaining > 0) {
                        long n = streamBody.read(chunk, Math.min(remaining, 8192L));
                        if (n == -1L) {
                            complete = false;
                            break;
                        }
                        out.write(chunk, n);
                        remaining -= n;
                    }
                } else if (bufferBody != null) {
                    out.write(bufferBody, bufferBody.size());
                }
            }
            out.flush();
            sent = complete;
        } finally {
            releaseStream(!sent);
        }
        return complete;
    }

    /** Closes a stream body that will not be sent, and disconnects its connection. */
    public void releaseStream() {
        releaseStream(true);
    }

    /**
     * Closes the stream body. The remote connection is disconnected only when asked (a body cut
     * short); after a whole body it is left to end by itself, since a store task may still be
     * reading the rest of its response (see ResponseParser).
     */
    public void releaseStream(boolean disconnect) {
        if (streamBody != null) {
            try {
                streamBody.close();
            } catch (IOException ignored) {
                // nothing more to do with it
            }
            streamBody = null;
        }
        if (streamConnection != null) {
            if (disconnect) {
                streamConnection.disconnect();
            }
            streamConnection = null;
        }
    }

    public static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 410: return "Gone";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            default: return code >= 200 && code < 300 ? "OK" : "Error";
        }
    }
}
