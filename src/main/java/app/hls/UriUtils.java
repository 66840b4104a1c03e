/*
 * Takes parts of URI strings with java.net.URI and resolves relative playlist references with
 * java.net.URL. The methods are static and share no state; each parses its own input. On bad input
 * the two last-segment methods return an empty string, getBaseDirectory throws
 * IllegalArgumentException, and resolveUri logs and returns an empty string.
 */
package app.hls;

import com.briridor.common.utility.Logger;

import kotlin.collections.CollectionsKt;

import java.net.URI;
import java.net.URL;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class UriUtils {
    public static final UriUtils INSTANCE = new UriUtils();

    public static final String lastPathSegment(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        try {
            String path = URI.create(line).getPath();
            List segments;
            if (path == null) {
                segments = CollectionsKt.emptyList();
            } else {
                segments = StringsKt.split(path, new String[]{"/"}, false, 0);
            }

            return segments.isEmpty() ?
                    "/" : !(((CharSequence) CollectionsKt.last(segments)).length() == 0) ?
                    (String) CollectionsKt.last(segments) : "/";
        } catch (Exception e) {
            // URI.create throws IllegalArgumentException for malformed input, which ends up here.
            return "";
        }
    }

    public static String lastPathSegmentWithQuery(String line) {
        Intrinsics.checkNotNullParameter(line, "line");

        try {
            URI uri = URI.create(line);
            String path = uri.getPath();
            List segments;
            if (path == null) {
                segments = CollectionsKt.emptyList();
            } else {
                segments = StringsKt.split(path, new String[]{"/"}, false, 0);
            }

            String lastSegment;
            if (segments.isEmpty()) {
                lastSegment = "/";
            } else if (((CharSequence) CollectionsKt.last(segments)).length() == 0) {
                lastSegment = "/";
            } else {
                lastSegment = (String) CollectionsKt.last(segments);
            }

            // getQuery returns the decoded query, so percent-escapes in the input come back
            // decoded.
            String query = uri.getQuery();
            return query == null ? lastSegment : lastSegment + "?" + query;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBaseDirectory(String line) throws IllegalArgumentException {
        Intrinsics.checkNotNullParameter(line, "line");

        String directory;
        try {
            URI uri = URI.create(line);
            String path = uri.getPath();
            List segments;
            if (path == null) {
                segments = CollectionsKt.emptyList();
            } else {
                String relativePath = StringsKt.removePrefix(path, "/");
                if (relativePath == null) {
                    segments = CollectionsKt.emptyList();
                } else {
                    segments = StringsKt.split(relativePath, new String[]{"/"}, false, 0);
                }
            }

            if (segments.isEmpty()) {
                directory = "";
            } else if (segments.size() == 1) {
                directory = "";
            } else {
                directory = CollectionsKt.joinToString(segments.subList(0, segments.size() - 1), "/", "", "/", -1, "...", null);
            }

            directory = uri.getScheme() + "://" + uri.getRawAuthority() + "/" + directory; // host and port
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }

        return directory;
    }

    public static String resolveUri(String base, String path) {
        Intrinsics.checkNotNullParameter(base, "base");
        Intrinsics.checkNotNullParameter(path, "path");
        if (!(base.length() > 0)) {
            throw new IllegalArgumentException("Empty base on uri construction".toString());
        } else {
            try {
                return (new URL(new URL(base), path)).toExternalForm();
            } catch (Exception e) {
                Logger.INSTANCE.logError("Could not construct uri from base " + base + " and path " + path + " " + e.getMessage());
                // Malformed input is logged and returned as an empty string instead of throwing.
                return "";
            }
        }
    }
}
