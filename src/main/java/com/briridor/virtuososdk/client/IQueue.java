package com.briridor.virtuososdk.client;

/**
 * Interface to the SDK queue provider.
 */
public interface IQueue extends IAssetProvider
{
    /**
     * Observer for permission changes of queued assets
     *
     */
	public interface IQueuedAssetPermissionObserver {
		/**
		 * Called when the permission changes for a queued asset.
		 * @param permission
		 * @param active
		 * @param asset The asset for which the permission has updated.
		 * @param activeSecondary
		 */
		public void onPermissionChanged(boolean permission, boolean active, IAsset asset, int activeSecondary);
	}

	/**
	 * Gets the number of assets in the queue.
	 * @return The number of assets in the queue.
	 */
	public int size();

    /**
     * Add an asset to the download queue.
     * @param asset
     */
    public void addToQueue(IAsset asset);

    /**
     * Remove an item from the queue.
     * @param position The index of the asset to remove.
     */
    public boolean removeAt(int position);
}
