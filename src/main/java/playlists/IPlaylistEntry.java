package playlists;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.autodownload.IPlaylistItem;

/**
 * One item row of an auto-download playlist as the SDK sees it: the client's
 * {@link IPlaylistItem} plus the row id, the asset it names, and the pending flag and status
 * that the next-asset loop changes. Implemented by app.playlist.PlaylistItem.
 */
public interface IPlaylistEntry extends IPlaylistItem {

    int getId();

    boolean isPending();

    boolean isAllowRepeat();

    void setPending(boolean pending);

    void setStatus(Common.PlaylistItemStatus status);
}
