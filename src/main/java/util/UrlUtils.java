package util;

import java.net.URI;
import java.net.URL;

/**
 * URL helpers for the MPD model: resolving a reference against a base, and locating the parts of
 * a URI string.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Resolves url against base (RFC 3986). An absolute url, or a missing base, returns url as is;
     * a missing url returns base.
     */
    public static String resolve(String base, String url) {
        if (url == null || url.length() == 0) {
            return base;
        }
        if (base == null || base.length() == 0) {
            return url;
        }
        int[] indices = getUriIndices(url);
        if (indices[0] > 0) {
            // url carries its own scheme
            return url;
        }
        try {
            return new URL(new URL(base), url).toString();
        } catch (Exception e) {
            try {
                return URI.create(base).resolve(url).toString();
            } catch (Exception e2) {
                return url;
            }
        }
    }

    /**
     * Returns the indices of the parts of uri: [0] the ':' ending the scheme (-1 without one),
     * [1] the start of the path (after scheme and "//authority"), [2] the '?' of the query and
     * [3] the '#' of the fragment (uri.length() when absent).
     */
    public static int[] getUriIndices(String uri) {
        int[] indices = new int[4];
        if (uri == null) {
            return indices;
        }
        int length = uri.length();
        int fragment = uri.indexOf('#');
        if (fragment == -1) {
            fragment = length;
        }
        int query = uri.indexOf('?');
        if (query == -1 || query > fragment) {
            query = fragment;
        }
        int schemeEnd = -1;
        int firstSlash = uri.indexOf('/');
        if (firstSlash == -1 || firstSlash > query) {
            firstSlash = query;
        }
        int colon = uri.indexOf(':');
        if (colon > 0 && colon < firstSlash && Character.isLetter(uri.charAt(0))) {
            schemeEnd = colon;
            for (int i = 1; i < colon; i++) {
                char c = uri.charAt(i);
                if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                    schemeEnd = -1;
                    break;
                }
            }
        }
        int pathStart = schemeEnd + 1;
        if (pathStart + 1 < query && uri.charAt(pathStart) == '/' && uri.charAt(pathStart + 1) == '/') {
            int authorityEnd = uri.indexOf('/', pathStart + 2);
            if (authorityEnd == -1 || authorityEnd > query) {
                authorityEnd = query;
            }
            pathStart = authorityEnd;
        }
        indices[0] = schemeEnd;
        indices[1] = pathStart;
        indices[2] = query;
        indices[3] = fragment;
        return indices;
    }
}
