package com.briridor.virtuososdk.client;

import com.briridor.virtuososdk.client.ads.IClientSideAdsParserProvider;
import com.briridor.virtuososdk.client.autodownload.IPlaylistAssetProvider;

/**
 * Interface for performing custom Background Processing
 */
public interface IBackgroundProcessingManager
{
    /**
     * Return the manifest parser observer.
     */
    IManifestParserObserver getManifestParserObserver();

    /**
     * Return the prepare URL observer.
     */
    IPrepareURLObserver getPrepareUrlObserver();

    /**
     * Return the HLS rendition selector.
     */
    IHLSManifestRenditionSelector getHlsRenditionSelector();

    /**
     * Return the DASH rendition selector.
     */
    IDASHManifestRenditionSelector getDashRenditionSelector();

    /**
     * Return the provider for generating Playlist assets.
     */
    IPlaylistAssetProvider getPlaylistAssetProvider();
    
    /**
     *  Return the client-side ads parser provider.
     */
    IClientSideAdsParserProvider getClientSideAdsParserProvider();
}
