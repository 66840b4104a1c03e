package fs;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IAssetProvider;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;

import app.download3.DownloadStore;

import download.service.DownloadAsset;

import java.util.List;

/**
 * The SDK's store of assets (the assets table of the content provider): the client's
 * {@link IAssetManager} plus what only the SDK uses: the queue as the downloader sees it,
 * look-up by content id, creation of segmented assets, updates from the parser and the
 * downloader, expiry and deletion requests, and the disk usage of the downloads.
 * Implemented by ContentProviderAssetStore.
 */
public interface AssetStore extends IAssetManager {

    AssetQueueSource getAssetQueueSource();

    /** The per-asset download records kept for the backplane. */
    DownloadStore getDownloadStore();

    IAssetProvider getDownloadedAssets();

    boolean hasAssets();

    IIdentifier getIdentifierByCid(String cid);

    long getTotalDiskUsageMb();

    double getTotalDiskUsage();

    boolean updateAsset(DownloadAsset asset, boolean isDownloader);

    boolean updateFirstPlayTime(DownloadAsset asset);

    boolean updateAssetMetadata(IAsset asset);

    boolean updateParsedAsset(DownloadAsset asset);

    List<String> getAssetIds(boolean includeErrored);

    List<String> getPermittedAssetIds(boolean includeErrored);

    void flush();

    void flushDownloads(boolean deleteAssets, boolean resetAssets);

    void markAssetDeleted(IAsset asset);

    void expireAssetById(int assetId);

    VirtuosoSegmentedFile createSegmentedFile(String assetId, String downloadUrl, String userId, boolean downloadDrm,
            boolean isPelvaRa, int cacheStatus, long size, long fileSize, long expiryTime, long availEndTime,
            long availStartTime, long drmSize, int downloadRetries) throws AssetCreationFailedException;

    VirtuosoSegmentedFile createHlsSegmentedFile(String hlsPath, String downloadUrl, String userId, boolean downloadDrm,
            boolean allow3G, boolean isPelvaRa, int cacheStatus, long size, long expiryTime, long availEndTime,
            long availStartTime, long drmSize, int downloadRetries) throws AssetCreationFailedException;

    int countPelvaRaNotReady();
}
