package com.briridor.virtuososdk.client.autodownload;

/**
 * The playlists of automatically downloaded assets, as handed out by
 * {@code IAssetManager.getPlaylistManager()}.
 */
public interface IPlaylistManager {

    /** Removes every playlist and its items; true when anything was removed. */
    boolean clearAll();
}
