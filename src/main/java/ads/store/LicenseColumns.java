package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LicenseColumns implements BaseColumns {

     public static final Uri licenseUri(String packageName) {
         return Uri.parse("content://" + packageName +"/license");
     }

}
