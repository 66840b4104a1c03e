package stream;

import android.content.Context;

/**
 * Process-wide holder of the application context for the stream helpers. init is called first
 * thing in Application.onCreate (and again, through startup.StreamUtil, by BaseApplication);
 * only the first call takes effect.
 */
public final class StreamUtil {

    private static volatile Context appContext;

    private StreamUtil() {
    }

    public static synchronized void init(Context context) {
        if (appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("StreamUtil.init was not called");
        }
        return appContext;
    }

    /** Connect and read timeout given to a stream connection that has none (30 s). */
    private static final int DEFAULT_TIMEOUT_MS = 30_000;

    /**
     * Prepares a direct (non-proxied) stream connection before it is used: responses are not
     * taken from or stored in the shared URL cache, and a connection without timeouts gets the
     * default ones so a stalled server cannot block the caller for ever.
     */
    public static void prepareConnection(java.net.URLConnection connection) {
        if (connection == null) {
            return;
        }
        connection.setUseCaches(false);
        if (connection.getConnectTimeout() == 0) {
            connection.setConnectTimeout(DEFAULT_TIMEOUT_MS);
        }
        if (connection.getReadTimeout() == 0) {
            connection.setReadTimeout(DEFAULT_TIMEOUT_MS);
        }
    }

    /** The connection's input stream (the body of the response). */
    public static java.io.InputStream getInputStream(java.net.URLConnection connection) throws java.io.IOException {
        return connection.getInputStream();
    }

    /** The connection's output stream (the body of the request). */
    public static java.io.OutputStream getOutputStream(java.net.URLConnection connection) throws java.io.IOException {
        return connection.getOutputStream();
    }

    /** The HTTP status code of the response (sends the request when not yet sent). */
    public static int getResponseCode(java.net.HttpURLConnection connection) throws java.io.IOException {
        return connection.getResponseCode();
    }
}
