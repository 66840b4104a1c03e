package httpserver;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One request received by the local HTTP server: the method, the request target as sent (path and
 * query, still encoded) and the headers (looked up without regard to case).
 */
public class HttpRequest {

    public final String method;
    public final String uri;
    public final String protocol;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpRequest(String method, String uri, String protocol) {
        this.method = method;
        this.uri = uri;
        this.protocol = protocol;
    }

    /** Adds a header as received; a repeated header is joined to the earlier value with ", ". */
    public void addHeader(String name, String value) {
        String key = name.trim().toLowerCase(Locale.US);
        String old = headers.get(key);
        headers.put(key, old == null ? value.trim() : old + ", " + value.trim());
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public String getProtocol() {
        return protocol;
    }

    /** The header's value, or null when the request has none of that name. */
    public String getHeader(String name) {
        return name == null ? null : headers.get(name.toLowerCase(Locale.US));
    }

    /** The headers, names in lower case. */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    /** The decoded value of a query parameter of the request target, or null. */
    public String getQueryParameter(String name) {
        return Uri.parse(uri).getQueryParameter(name);
    }

    public Set<String> getQueryParameterNames() {
        return Uri.parse(uri).getQueryParameterNames();
    }

    /** Whether the connection may carry further requests after this one's response. */
    public boolean isKeepAlive() {
        String connection = getHeader("Connection");
        if (connection != null) {
            String c = connection.toLowerCase(Locale.US);
            if (c.contains("close")) return false;
            if (c.contains("keep-alive")) return true;
        }
        return !"HTTP/1.0".equalsIgnoreCase(protocol);
    }

    @Override
    public String toString() {
        return method + " " + uri + " " + protocol;
    }
}
