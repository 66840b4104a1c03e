/*
 * Lists the ad video download table's columns, covering sizes, file path, error counts and state,
 * and builds its URIs from a given authority.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AdVideoContract
{
  /**
   * Unlike the other contracts, this array is final, so the reference cannot be reassigned.
   */
  public static final String[] COLUMNS = {
    BaseColumns._ID,
    "assetUrl",
    "expectedSize",
    "contentLength",
    "currentSize",
    "filePath",
    "errorType",
    "creationTime",
    "modifyTime",
    "completeTime",
    "httpStatusCode",
    "errorCount",
    "contentState",
    "pending",
    "metadata",
    "mimeType",
    "clientAuthority"
  };
  
  public static final class AdVideo
  	implements BaseColumns {
    // content://<authority>/advideo
    public static final Uri getContentUri(final String authority) {
      return Uri.parse("content://" + authority + "/advideo");
    }
    
    // content://<authority>/advideo/next
    public static Uri getNextContentUri(final String authority) {
      // Builds the same base path as getContentUri with /next appended, so the two URIs share the
      // same authority.
      return Uri.parse("content://" + authority + "/advideo" + "/next");
    }

  }
  
}
