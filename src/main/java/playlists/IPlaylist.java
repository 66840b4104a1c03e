package playlists;

import com.briridor.virtuososdk.client.autodownload.IPlaylistItem;

import java.util.List;

/**
 * One auto-download playlist: its items as the client sees them (read-only) and as the SDK
 * changes them. Implemented by app.playlist.Playlist.
 */
public interface IPlaylist {

    /** The items, read-only. */
    List<IPlaylistItem> getItems();

    /** The items themselves, in playlist order. */
    List<IPlaylistEntry> getPlaylistEntries();
}
