/*
 * Lists the ad tracking table's columns and builds its content URI, as a string or as a parsed
 * Uri, from a given authority.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AdTrackingContract {
  public static String[] COLUMNS = new String[] {
      BaseColumns._ID,
      "adid",
      "url",
      "name",
      "type",
      "videoOffset",
      "creativeid"
  };

  public static final class AdTracking implements BaseColumns {

    public static final String getContentUriString(final String authority) {
      return new StringBuilder().append("content://").append(authority).append("/adtracking").toString();
    }

    public static final Uri getContentUri(final String authority) {
      return Uri.parse(getContentUriString(authority));
    }
  }
}
