/*
 * Holds the column names used for content records and, in a nested class, builds the content URI
 * that addresses those records in the provider named by a package.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for querying download, media and misc asset information
 * 
 *
 */
public final class ContentColumns {

    /**
     * Order matters to any code that reads these names by position, such as a query projection:
     * _id is at 0, uuid at 1 and parentUuid at 2.
     */
    public static String[] columnNames = {"_id", "uuid", "parentUuid", "feedUuid", "assetId", "assetUrl", "creationTime",
            "currentSize", "description", "errorType", "expectedSize", "contentLength", "filePath", "mimeType",
            "modifyTime", "completeTime", "errorCount", "pending", "addedToQueue", "contentType", "subContentType",
            "hlsFragmentCompletedCount", "hlsFragmentCount", "hlsVideoFragmentCount", "hlsVideoFragmentCompletedCount",
            "hlsRetryCount", "targetDuration", "bitrate", "audio_bitrate", "resolution", "durationSeconds",
            "manifest_string", "hlsdownloadEncryptionKeys", "hlsVersion", "playlistType", "hlsCodecs", "contentState",
            "firstPlayTime", "endWindow", "startWindow", "ead", "eap", "httpStatusCode", "customHeaders", "parentUuid",
            "autoCreated", "subscribed", "activePercentOfDownloads", "assetDownloadLimit", "width", "height",
            "segmentErrorCount", "downloadPermissionCode", "adSupport", "protected", "unsupportedProtection",
            "protectionUuid", "hasAllLicenses", "downloadPermissionResponse", "pelvara", "pelvaRaReady"};

    /**
     * Implementing BaseColumns gives this nested class the standard _ID and _COUNT column name
     * constants.
     */
    public static final class ContentUris2 implements BaseColumns {
        /**
         * Content content URI
         *
         * @param packageName
         *            The package name for the content provider
         * @return Uri content
         */
        public static final Uri contentUri(String packageName) {
            return Uri.parse("content://" + packageName + "/content");
        }
    }
}
