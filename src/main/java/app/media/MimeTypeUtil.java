/*
 * Checks whether a MIME type is audio, video or application/mp4, and for any other type can list
 * wildcard patterns for related types.
 */
package app.media;

import androidx.media3.common.MimeTypes;

import java.util.ArrayList;
import java.util.Locale;

public class MimeTypeUtil {
    public static boolean isSupportedMimeType(String mimeType) {
        String mt = mimeType.toLowerCase(Locale.US);
        return (MimeTypes.isAudio(mt) || MimeTypes.isVideo(mt)) || "application/mp4".equals(mt);
    }

    public static boolean isSupportedMimeTypeWithHints(String mimeType, ArrayList<String> hls) {
        boolean isSupported = isSupportedMimeType(mimeType);
        if (!isSupported && (hls != null)) {
            hls.add("text/*");
            if ("application".equals(mimeType.substring(0, Math.max(0, mimeType.indexOf('/'))))) {
                hls.add("application/ttml*");
                hls.add("application/mp4*");
            }
        }
        return isSupported;
    }
}
