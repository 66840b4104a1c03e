/*
 * Lists the ad slot table's columns and builds that table's content URI from a caller-given
 * authority.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AdSlotContract {
  public static String[] COLUMNS = {
    BaseColumns._ID,
    "adid",
    "creativeid",
    "seq",
    "skip",
    "mediaid",
    "duration",
    "duration_sec",
    "mfid",
    "delivery",
    "type",
    "width",
    "height",
    "scalable"
  };

  public static final class AdSlot implements BaseColumns {
    public static final Uri getContentUri(final String authority) {
      return Uri.parse(new StringBuilder().append("content://").append(authority).append("/adslot").toString());
    }
  }
}
