package server;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.briridor.common.utility.Logger;

import httpserver.HttpRequest;
import httpserver.HttpResponse;
import httpserver.HttpServer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The local HTTP/1.1 server that the playback proxy runs on: it listens on one address and port,
 * reads each request of a connection (request line and headers; request bodies are not used), hands
 * it to the request handler and writes back the response. Connections are kept open between
 * requests unless the client or a cut-short body says otherwise. The handler also gets the engine's
 * pool for work that goes on after the response (storing a passed-through body).
 */
public class DownloadEngine implements Closeable {

    /** Idle time after which a kept-open connection is closed. */
    public static final int KEEP_ALIVE_TIMEOUT_MS = 30_000;
    /** Longest request line or header line read. */
    public static final long MAX_LINE = 16_384L;

    public volatile HttpServer requestHandler;
    public ServerSocket serverSocket;
    public Thread acceptThread;
    public final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    public final ExecutorService connectionPool = Executors.newCachedThreadPool(new Named("ProxyConnection"));
    public final ExecutorService taskPool = Executors.newCachedThreadPool(new Named("ProxyTask"));
    public volatile boolean closed;

    public DownloadEngine() {
    }

    public void setRequestHandler(HttpServer handler) {
        this.requestHandler = handler;
    }

    /**
     * Binds to the address and port (0: any free port) and starts accepting connections.
     *
     * @throws IOException when the port cannot be bound; nothing is left open then
     */
    public synchronized void bind(InetAddress address, int port) throws IOException {
        if (serverSocket != null) {
            throw new IOException("already bound to port " + serverSocket.getLocalPort());
        }
        ServerSocket socket = new ServerSocket();
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        serverSocket = socket;
        acceptThread = new Thread(this::acceptLoop, "ProxyAccept:" + socket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The bound port, or -1 before bind. */
    public int getLocalPort() {
        ServerSocket socket = serverSocket;
        return socket == null ? -1 : socket.getLocalPort();
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } finally {
            for (Socket s : openSockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            openSockets.clear();
            connectionPool.shutdownNow();
            taskPool.shutdown();
        }
    }

    void acceptLoop() {
        ServerSocket socket = serverSocket;
        while (!closed) {
            try {
                final Socket client = socket.accept();
                openSockets.add(client);
                try {
                    connectionPool.execute(() -> serve(client));
                } catch (java.util.concurrent.RejectedExecutionException e) {
                    openSockets.remove(client);
                    try {
                        client.close();
                    } catch (IOException ignored) {
                        // closing anyway
                    }
                    return;
                }
            } catch (IOException e) {
                if (closed || socket.isClosed()) {
                    return;
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    void serve(Socket client) {
        try {
            client.setSoTimeout(KEEP_ALIVE_TIMEOUT_MS);
            BufferedSource in = Okio.buffer(Okio.source(client));
            BufferedSink out = Okio.buffer(Okio.sink(client));
            boolean keepAlive = true;
            while (keepAlive && !closed) {
                HttpRequest request = readRequest(in);
                if (request == null) {
                    break;
                }
                keepAlive = request.isKeepAlive();
                HttpResponse response = answer(request);
                keepAlive = response.writeTo(out, keepAlive) && keepAlive;
            }
        } catch (SocketTimeoutException | SocketException e) {
            // idle or closed by the other side
        } catch (IOException e) {
            // a broken connection ends its requests
        } finally {
            openSockets.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    HttpResponse answer(HttpRequest request) {
        HttpServer handler = requestHandler;
        HttpResponse response = null;
        if (handler == null) {
            return new HttpResponse().setStatus("HTTP/1.1 503 SERVICE UNAVAILABLE");
        }
        try {
            response = handler.handle(request, taskPool);
        } catch (RuntimeException e) {
            Logger.error("Proxy request failed: " + request, e);
            response = null;
        }
        if (response == null) {
            response = new HttpResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
        }
        if ("HEAD".equalsIgnoreCase(request.getMethod())) {
            response.setHeadOnly();
        }
        return response;
    }

    /** Reads the request line and headers; null at the end of the connection. */
    static HttpRequest readRequest(BufferedSource in) throws IOException {
        String line;
        do {
            if (in.exhausted()) {
                return null;
            }
            line = in.readUtf8LineStrict(MAX_LINE);
        } while (line.isEmpty());
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        HttpRequest request = new HttpRequest(parts[0], parts[1], parts.length > 2 ? parts[2] : "HTTP/1.0");
        while (true) {
            String header = in.readUtf8LineStrict(MAX_LINE);
            if (header.isEmpty()) {
                break;
            }
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.addHeader(header.substring(0, colon), header.substring(colon + 1));
            }
        }
        String length = request.getHeader("Content-Length");
        if (length != null) {
            try {
                in.skip(Long.parseLong(length.trim()));
            } catch (NumberFormatException e) {
                throw new IOException("bad Content-Length: " + length);
            }
        }
        return request;
    }

    static final class Named implements ThreadFactory {
        final String prefix;
        final AtomicInteger count = new AtomicInteger();

        Named(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
