package manifest;

import java.net.HttpURLConnection;
import java.net.URL;

import okio.BufferedSource;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome of a parser's connection attempt: the response code, the source,
 * the http connection, the error code and the url finally connected to.
 *
 */
public final class ParserConnection
{
    public final URL getConnectedUrl() {
        return this.connectedUrl;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final BufferedSource getSource() {
        return this.source;
    }

    public final int responseCode;
    public final BufferedSource source;
    public final HttpURLConnection httpConnection;
    public final int errorCode;
    public final URL connectedUrl;


    /**
     * @param responseCode - server response code to connection attempt (e.g. HTTP_OK, etc..)
     * @param source - the download source
     * @param connection - the http connection that managed communications with the server
     * @param errorCode - the error code, if an error occourred
     * @param urlConnected - the url eventually connected to if there was a redirect in place
     */
    public ParserConnection(int responseCode, BufferedSource source, HttpURLConnection connection, int errorCode, URL urlConnected) {
        this.responseCode = responseCode;
        this.source = source;
        httpConnection = connection;
        this.errorCode = errorCode;
        connectedUrl = urlConnected;
    }


    /**
     * Two instances are equal only when all five fields match. Null source, connection or URL
     * fields are equal when both sides are null, and the connection is compared with its own
     * equals.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof ParserConnection)) return false;
        ParserConnection that = (ParserConnection) obj;
        if(this.responseCode != that.responseCode) return false;
        if(!Intrinsics.areEqual(this.source,that.source)) return false;
        if(!Intrinsics.areEqual(this.httpConnection,that.httpConnection)) return false;
        if(this.errorCode != that.errorCode) return false;
        if(!Intrinsics.areEqual(this.connectedUrl,that.connectedUrl)) return false;
        return true;
    }

    /**
     * Mixes the same five fields in the same order as equals, so equal instances hash alike. Null
     * counts as 0, and int overflow wraps. For example, responseCode 200 with every other field
     * null or 0 gives 200*31^4 = 184704200.
     */
    @Override
    public int hashCode() {
        int iresult = responseCode;
        iresult = iresult*31+ (source == null ? 0 : source.hashCode());
        iresult = iresult*31+ (httpConnection == null ? 0 : httpConnection.hashCode());
        iresult = iresult*31+ errorCode;
        iresult = iresult*31+ (connectedUrl == null ? 0 : connectedUrl.hashCode());
        return iresult;
    }

    /**
     * Output follows the form ParserConnection(responseCode=…, source=…, …), with the URL last.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ParserConnection(");
        sb.append("responseCode=").append(this.responseCode).append(", ");
        sb.append("source=").append(this.source).append(", ");
        sb.append("httpConnection=").append(this.httpConnection).append(", ");
        sb.append("errorCode=").append(this.errorCode).append(", ");
        sb.append("connectedURL=").append(this.connectedUrl);
        sb.append(")");
        return sb.toString();
    }


}
