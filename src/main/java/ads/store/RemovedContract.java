package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for removed table
 */
public final class RemovedContract implements BaseColumns {
    
    /** Return the matching removed Uri  */
    public static final Uri removedUri(String authority)
    {
        // The path segment is "dremoved", not the contract name "removed".
        return Uri.parse("content://"+authority+"/dremoved");
    }
    
}
