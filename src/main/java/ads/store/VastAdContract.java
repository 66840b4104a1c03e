/*
 * Lists the VAST ad table's columns, covering ad identity, timing, break placement and redirect
 * options, and builds its content URI from a given authority.
 */
package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class VastAdContract {

  public static String[] COLUMNS = new String[] {
    BaseColumns._ID,
    "adid",
    "assetid",
    "seq",
    "adsystem",
    "modifyTime",
    "refreshTime",
    "title",
    "descript",
    "error",
    "url",
    "timeOffset",
    "breakType",
    "breakId",
    "repeatAfter",
    "sourceId",
    "allowMulti",
    "followRedirects",
    "vmapTracking",
    "startTime",
    "duration",
    "inactive"
  };

  public static final class VastAd implements BaseColumns {
    
    public static final Uri getContentUri(final String authority) {
      return Uri.parse(new StringBuilder().append("content://").append(authority).append("/vastad").toString());

    }
  }
}
