package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/** Contract defining the manifest table interface
 */
public final class ManifestContract implements BaseColumns {
    
    /** Return the matching manifest Uri  */
    public static final Uri manifestUri(String authority)
    {
        return  Uri.parse("content://"+authority+"/manifest");
    }
    
}
