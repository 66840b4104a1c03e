package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Playlist contract exposes playlist table data.
 * The contract lists the columns and has an internal class for the Uri
 */
public final class PlaylistContract {
    
    /**
     * Columns of the playlist database table
     */
    public static String[] columns = {"_id","name","assetHistory","playbackRequired",
		"searchFromBeginning","pendingCount","status"};
    
    /** Uri of playlists inside database */
    public static final class PlaylistUris implements BaseColumns
    {
        
        /** Return the matching playlist Uri  */
        public static final Uri playlistUri(String authority)
        {
            return Uri.parse("content://"+authority+"/internal/playlist");
        }
        
    }
    

}
