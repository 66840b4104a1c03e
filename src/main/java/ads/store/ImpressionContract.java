/*
 * Lists the impression table's columns and builds that table's content URI from a given authority.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ImpressionContract {
  public static String[] COLUMNS = {
    BaseColumns._ID,
    "impType",
    "impId",
    "senttime",
    "url"
  };

  public static final class AdImpression implements BaseColumns {

    public static final Uri getContentUri(final String authority) {
      return Uri.parse(new StringBuilder().append("content://").append(authority).append("/adimpression").toString());
    }
  }

}
