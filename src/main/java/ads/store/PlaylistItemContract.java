package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.briridor.virtuososdk.Common;

/**
 * Playlist item contract exposes queue's playlist item table data.
 * The contract has 2 internal classes, one for the Uri and another for selections
 */
public final class PlaylistItemContract {
    
    /**
     * Columns of the playlist Item database table
     */
    public static String[] columns = {"_id","queueName","assetId","assetIndex","complete","pending",
		"deleted","expired","itemState","pendingDate","playbackDate"};
    
    /** Uri of playlist Items inside database */
    public static final class PlaylistItemUris implements BaseColumns
    {
        
        /** Return the matching playlistItem Uri  */
        public static final Uri playlistItemUri(String authority)
        {
            return Uri.parse("content://"+authority+"/internal/playlistitem");
        }
        
    }
    
    /** State Selection definitions used by various contract-bound entities */
    public static final class Selections
    {

        /** Matches stuff that is currently being created */
        public static final String inProcess = "itemState=" +
                Common.PlaylistItemStatus.CREATE_IN_PROCESS.ordinal();

        /** Stuff that is pending and not auto download cancelled */
        public static final String pendingNotCancelled = "pending=1 AND itemState!=" +
                Common.PlaylistItemStatus.AUTODOWNLOAD_CANCELLED.ordinal();

        /** Status is Created and asset is a match */
        public static final String createdForAsset = "assetId=? AND itemState=" +
                Common.PlaylistItemStatus.CREATED.ordinal();
    }

}
