package com.briridor.virtuososdk.client;

import com.briridor.virtuososdk.client.autodownload.IPlaylistManager;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;

import java.util.List;

/**
 *  Interface to the SDK's asset management.
 */
public interface IAssetManager extends IAssetProvider
{
	/**
	 * Remove an asset.
	 * @param file
	 */
	void removeAsset(IAsset file);
	
	/**
	 * Add an asset to the download queue.
	 * @param file
	 */
	void addAsset(IAsset file);

	/**
	 * Add an MPD asset to the download queue.
	 * @param assetParams defines the MPD asset to add to the download queue.
	 */
	void addMpdAsset(MPDAssetBuilder.MPDAssetParams assetParams);

	/**
	 * Refresh the asset provider.
	 */
	void refresh();
	
	/**
	 * Get the asset providers.
	 */
	IAssetProvider getActiveProvider();
	/**
	 * Like getActiveProvider, each of these returns an IAssetProvider, so its assets are read
	 * through the same cursor queries: queryAll, queryAssets and queryFiltered.
	 */
	IAssetProvider getSecondaryProvider();
	IAssetProvider getPrimaryProvider();
	/**
	 * The completed provider is a separate IAssetProvider from the primary and secondary ones,
	 * each with its own content URI from getContentUri.
	 */
	IAssetProvider getCompletedProvider();

	/** Get the asset queue
	 * @return The asset queue
	 */
	IQueue getQueue();
	
	/**
	 * Update the maximum number of concurrent downloads.
	 * @param concurrent maximum number of concurrent downloads.
	 */
	void setMaxConcurrent(int concurrent);
	
	/**
	 * Whether an asset has already been added to the download queue.
	 * @param asset
	 * @return true if the asset is queued
	 */
	boolean isQueued(IAsset asset);

	/**
	 *
	 * @param identifierString
	 * @return the matching IIdentifier
	 */
	IIdentifier findAsset(String identifierString);

	/**
	 * Gets the list of Assets that matches the Url
	 * @param assetUrl
	 * @return List<IIdentifier>
	 */
	List<IIdentifier> getAssetsByUrl(String assetUrl);

	/**
	 * Get the IPlaylistManager associated with this AssetManager instance
	 * @return IPlaylistManager
	 */
	IPlaylistManager getPlaylistManager();

    /**
     * Returns an IIdentifier based on a position.
     */
	IIdentifier get(int index);

	/** The assets whose asset id is assetId. */
	List<IIdentifier> getByAssetId(String assetId);

	/** Store the changes made to an asset. */
	void update(IAsset asset);

	/** Expire an asset now. */
	void expire(IAsset asset);

	/** Delete every asset. */
	void deleteAll();

	/** The expired, deferred and parsing lists. */
	IAssetProvider getExpired();
	IAssetProvider getDeferred();
	IAssetProvider getParserQueue();
}
