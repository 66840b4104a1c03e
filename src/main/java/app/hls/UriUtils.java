package app.hls;

import com.briridor.common.utility.Logger;

import du.o_2;
import du.w_2;

import java.net.URI;
import java.net.URL;
import java.util.List;

import qu.Intrinsics;

import zu.u_2;

public final class UriUtils {
    public static final UriUtils INSTANCE = new UriUtils();

    /**
     * Returns "/" when the segment list is empty or its last entry is empty, and "" only when the
     * string is not a valid URI. An empty result therefore always means a parse failure. Opaque
     * URIs such as "mailto:x" have a null path and give "/".
     */
    public static final String lastPathSegment(String line) {
        Intrinsics.f(line, "line");
        try {
            String path = URI.create(line).getPath();
            List segments;
            if (path == null) {
                segments = o_2.i();
            } else {
                segments = u_2.k0(path, new String[]{"/"}, false, 0, 6, null);
            }

            return segments.isEmpty() ?
                    "/" : !(((CharSequence) w_2.N(segments)).length() == 0) ?
                    (String) w_2.N(segments) : "/";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Behaves as lastPathSegment, plus "?query" when a query exists. getQuery returns the decoded
     * query, so "%20" comes back as a space.
     */
    public final String lastPathSegmentWithQuery(String line) {
        Intrinsics.f(line, "line");

        try {
            URI uri = URI.create(line);
            String path = uri.getPath();
            List segments;
            if (path == null) {
                segments = o_2.i();
            } else {
                segments = u_2.k0(path, new String[]{"/"}, false, 0, 6, null);
            }

            String lastSegment;
            if (segments.isEmpty()) {
                lastSegment = "/";
            } else if (((CharSequence) w_2.N(segments)).length() == 0) {
                lastSegment = "/";
            } else {
                lastSegment = (String) w_2.N(segments);
            }

            String query = uri.getQuery();
            return query == null ? lastSegment : lastSegment + "?" + query;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getBaseDirectory(String line) throws IllegalArgumentException {
        Intrinsics.f(line, "line");

        String directory;
        try {
            URI uri = URI.create(line);
            String path = uri.getPath();
            List segments;
            if (path == null) {
                segments = o_2.i();
            } else {
                String relativePath = u_2.d0(path, "/");
                if (relativePath == null) {
                    segments = o_2.i();
                } else {
                    segments = u_2.k0(relativePath, new String[]{"/"}, false, 0, 6, null);
                }
            }

            if (segments.isEmpty()) {
                directory = "";
            } else if (segments.size() == 1) {
                directory = "";
            } else {
                directory = w_2.M(segments.subList(0, segments.size() - 1), "/", null, "/", 0, null, null, 58, null);
            }

            directory = uri.getScheme() + "://" + uri.getHost() + "/" + directory;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }

        return directory;
    }

    public final String resolveUri(String base, String path) {
        Intrinsics.f(base, "base");
        Intrinsics.f(path, "path");
        if (!(base.length() > 0)) {
            throw new IllegalArgumentException("Empty base on uri construction".toString());
        } else {
            try {
                return (new URL(new URL(base), path)).toExternalForm();
            } catch (Exception e) {
                Logger.INSTANCE.logError("Could not construct uri from base " + base + " and path " + path + " " + e.getMessage());
                return "";
            }
        }
    }
}
