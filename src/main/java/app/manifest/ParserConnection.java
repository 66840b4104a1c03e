/*
 * Holds, as an immutable value, the outcome of opening a connection for manifest parsing: the
 * response code, a readable body source, the underlying HTTP connection, an error code and the URL
 * actually connected. Equality, hashing and the string form all cover the same five fields. Two
 * instances match only when both codes agree and the source, connection and URL are each equal or
 * both null.
 */
package app.manifest;

import java.net.HttpURLConnection;
import java.net.URL;

import okio.BufferedSource;
import kotlin.jvm.internal.Intrinsics;

public final class ParserConnection {

    /**
     * The connection response code
     */
    public final int responseCode;
    /**
     * The source of the connection
     */
    public final BufferedSource source;
    /**
     * The connection
     */
    public final HttpURLConnection httpConnection;
    /**
     * Any error code for the connection
     */
    public final int errorCode;
    /**
     * The connected URL
     */
    public final URL connectedURL;

    public ParserConnection(int responseCode, BufferedSource source, HttpURLConnection httpConnection, int errorCode, URL connectedURL) {
        this.responseCode = responseCode;
        this.source = source;
        this.httpConnection = httpConnection;
        this.errorCode = errorCode;
        this.connectedURL = connectedURL;
    }

    public final URL getConnectedURL() {
        return this.connectedURL;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final HttpURLConnection getHttpConnection() {
        return this.httpConnection;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final BufferedSource getSource() {
        return this.source;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (!(o instanceof ParserConnection)) return false;

        ParserConnection that = (ParserConnection) o;

        if (responseCode != that.responseCode) return false;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals, so null
        // reference fields compare without throwing.
        if (!Intrinsics.areEqual(source, that.source)) return false;
        if (!Intrinsics.areEqual(httpConnection, that.httpConnection)) return false;
        if (errorCode != that.errorCode) return false;
        if (!Intrinsics.areEqual(connectedURL, that.connectedURL)) return false;

        return true;
    }

    @java.lang.Override
    public int hashCode() {
        // Combines the same five fields that equals compares with the usual multiplier of 31, with
        // null references contributing 0, so equal instances hash alike. For example, response
        // code 200, error code 0 and all references null give 200, 6200, 192200, 5958200 and
        // finally 184704200.
        int result = responseCode;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (httpConnection != null ? httpConnection.hashCode() : 0);
        result = 31 * result + errorCode;
        result = 31 * result + (connectedURL != null ? connectedURL.hashCode() : 0);
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "ParserConnection(responseCode=" + responseCode + ", source=" + source +
                ", httpConnection=" + httpConnection + ", errorCode=" + errorCode +
                ", connectedURL=" + connectedURL + ")";
    }
}
