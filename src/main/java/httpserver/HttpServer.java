package httpserver;

import java.util.concurrent.Executor;

/**
 * The request handler of the local HTTP server (server.DownloadEngine): the engine parses each
 * request, hands it here, and writes back the response that is returned. The executor is the
 * engine's pool for work that goes on after the response is handed back (storing a passed-through
 * body, indexing segments).
 */
public abstract class HttpServer {

    public abstract HttpResponse handle(HttpRequest request, Executor executor);
}
