/*
 * Wraps an HttpURLConnection to expose its declared response length as a long.
 */
package com.briridor.virtuososdk.service;

import java.net.HttpURLConnection;

public class HttpConnectionWrapper {

    public HttpURLConnection connection;

    public HttpConnectionWrapper(HttpURLConnection conn) {
        connection = conn;
    }

    /**
     * Yields -1 when the response length is unknown.
     */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }
}
