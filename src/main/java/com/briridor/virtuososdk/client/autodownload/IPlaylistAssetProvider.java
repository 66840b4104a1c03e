package com.briridor.virtuososdk.client.autodownload;

import com.briridor.virtuososdk.client.AssetNoLongerAvailableException;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.builders.AssetParams;

/**
 * A client's source of the assets of its auto-download playlists.
 */
public interface IPlaylistAssetProvider {

    /** The parameters to create the asset of the given id for download; null when unknown. */
    AssetParams getAssetParamsForAssetId(String assetId) throws AssetNoLongerAvailableException;

    /** Called once the asset was created for the playlist. */
    void didProcessAssetForPlaylist(IAsset asset, String playlistId);
}
