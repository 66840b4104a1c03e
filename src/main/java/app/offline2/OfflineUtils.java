/*
 * Helpers for reading offline asset data: column sets for asset queries, a reader that finds
 * column positions in a cursor, a lookup of the first ancillary file for a tag, and translations
 * of authentication status codes into text or error numbers. isVirtuosoAuthenticated2 uses
 * describeAuthState for its debug text. Every method is static, and the only state is the three
 * fixed projection arrays.
 */
package app.offline2;

import android.content.Context;
import android.database.Cursor;

import com.briridor.virtuososdk.client.AncillaryFile;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.Virtuoso;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class OfflineUtils {
    /**
     * The getters return these same arrays, so writing into one changes it for every caller.
     */
    public static final String[] ID_PROJECTION = {"_id", "assetId"};
    public static final String[] ID_DESCRIPTION_PROJECTION = {"_id", "assetId", "description"};
    /**
     * FULL_PROJECTION holds every column that readAssetRow looks up, so a cursor built from it can
     * be read by that method. The two shorter projections lack columns such as errorType.
     */
    public static final String[] FULL_PROJECTION = {"_id", "assetId", "description", "currentSize", "creationTime", "errorType", "activePercentOfDownloads", "errorCount", "completeTime", "ead", "eap", "endWindow", "firstPlayTime"};

    public static final AssetRow readAssetRow(Cursor $this$readAssetRow) {
        Intrinsics.checkNotNullParameter($this$readAssetRow, "<this>");
        // Only column positions are read, not values. getColumnIndexOrThrow throws
        // IllegalArgumentException for any absent column, so the cursor must include all twelve
        // names. The positions follow a different order from FULL_PROJECTION, with errorType
        // before currentSize, and _id is not looked up.
        return new AssetRow($this$readAssetRow.getColumnIndexOrThrow("assetId"), $this$readAssetRow.getColumnIndexOrThrow("description"), $this$readAssetRow.getColumnIndexOrThrow("errorType"), $this$readAssetRow.getColumnIndexOrThrow("currentSize"), $this$readAssetRow.getColumnIndexOrThrow("creationTime"), $this$readAssetRow.getColumnIndexOrThrow("activePercentOfDownloads"), $this$readAssetRow.getColumnIndexOrThrow("errorCount"), $this$readAssetRow.getColumnIndexOrThrow("completeTime"), $this$readAssetRow.getColumnIndexOrThrow("ead"), $this$readAssetRow.getColumnIndexOrThrow("eap"), $this$readAssetRow.getColumnIndexOrThrow("endWindow"), $this$readAssetRow.getColumnIndexOrThrow("firstPlayTime"));
    }

    public static final String readAncillaryText(ISegmentedAsset $this$readAncillaryText, Context context, String tag) {
        Intrinsics.checkNotNullParameter($this$readAncillaryText, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Object box;
        try {
            List<AncillaryFile> ancillaryFiles = $this$readAncillaryText.getAncillaryFiles(context, tag);
            // A null file list is replaced by an empty one, so an asset with no files for the tag
            // yields null instead of failing.
            AncillaryFile first = CollectionsKt.firstOrNull(ancillaryFiles == null ? CollectionsKt.<AncillaryFile>emptyList() : ancillaryFiles);
            // The local path wins, and the url is used only when localPath is null. A file with no
            // local copy therefore returns its url text.
            String text = first != null ? first.localPath != null ? first.localPath : first.url.toString() : null;
            box = text;
        } catch (Throwable th) {
            // Any Throwable, including one from a null url, is kept in box instead of propagating.
            box = th;
        }
        // a failed lookup yields null
        return (String) (box instanceof Throwable ? null : box);
    }

    /**
     * Returns the name for codes 0 to 4 followed by the code in parentheses. For example, 2 gives
     * AUTHENTICATION_EXPIRED (2), 9 gives UNKNOWN (9) and null gives UNKNOWN (null).
     */
    public static final String describeAuthState(Integer code) {
        StringBuilder builder;
        String name;
        if (code != null && code.intValue() == 0) {
            builder = new StringBuilder();
            name = "NOT_AUTHENTICATED (";
        } else if (code != null && code.intValue() == 1) {
            builder = new StringBuilder();
            name = "AUTHENTICATED (";
        } else if (code != null && code.intValue() == 2) {
            builder = new StringBuilder();
            name = "AUTHENTICATION_EXPIRED (";
        } else if (code != null && code.intValue() == 3) {
            builder = new StringBuilder();
            name = "INVALID_LICENSE (";
        } else if (code != null && code.intValue() == 4) {
            builder = new StringBuilder();
            name = "SHUTDOWN (";
        } else {
            builder = new StringBuilder();
            name = "UNKNOWN (";
        }
        return builder.append(name).append(code).append(')').toString();
    }

    public static final String[] getFullProjection() {
        return FULL_PROJECTION;
    }

    public static final String[] getIdProjection() {
        return ID_PROJECTION;
    }

    public static final String[] getIdDescriptionProjection() {
        return ID_DESCRIPTION_PROJECTION;
    }

    /**
     * Codes 3, 5, 6 and 7 each map to their own number, while 4, null and every other code all
     * share 10110.
     */
    public static final int errorCodeFor(Integer authState) {
        if (authState != null && authState.intValue() == 4) {
            return 10110;
        }
        if (authState != null && authState.intValue() == 6) {
            return 10105;
        }
        if (authState != null && authState.intValue() == 3) {
            return 10101;
        }
        if (authState != null && authState.intValue() == 7) {
            return 10103;
        }
        if (authState != null && authState.intValue() == 5) {
            return 10102;
        }
        return 10110;
    }

    /**
     * Authenticated when getServer().getStatus() is 1, the code describeAuthState names
     * AUTHENTICATED, or else when getServer().getLastContact() is positive.
     */
    public static final boolean isVirtuosoAuthenticated2(Virtuoso $this$isVirtuosoAuthenticated) {
        Intrinsics.checkNotNullParameter($this$isVirtuosoAuthenticated, "<this>");
        // The text shows the status through describeAuthState followed by the last contact value,
        // for example AUTHENTICATED (1) and then that number.
        new StringBuilder().append("isVirtuosoAuthenticated() called authState: ").append(describeAuthState(Integer.valueOf($this$isVirtuosoAuthenticated.getServer().getStatus()))).append(' ').append($this$isVirtuosoAuthenticated.getServer().getLastContact());
        // The status test comes first, so a status of 1 returns true without reading
        // getLastContact.
        return $this$isVirtuosoAuthenticated.getServer().getStatus() == 1 || $this$isVirtuosoAuthenticated.getServer().getLastContact() > 0L;
    }
}
