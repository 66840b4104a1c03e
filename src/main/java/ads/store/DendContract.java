package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the dend table.
 */
public final class DendContract implements BaseColumns {
    
    /** Return the matching dend Uri  */
    public static final Uri dendUri(String authority)
    {
        return Uri.parse("content://"+authority+"/dend");
    }
    
}
