package ads.store;

import android.provider.BaseColumns;

/**
 * Asset queue contract exposes asset queue table data.
 * The queue table includes only a single column - the queue index.
 */
public final class QueueContract implements BaseColumns {
    
    /**
     * Columns of the asset queue database table
     */
    public static String[] columns = {"queueIndex"};
}
