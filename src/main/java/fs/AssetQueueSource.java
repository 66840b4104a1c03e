package fs;

import android.net.Uri;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IQueue;

import download.service.DownloadAsset;

import java.util.List;

/**
 * The SDK's internal view of the download queue: the public {@link IQueue} plus the content
 * URIs that observers watch, the permission-aware enqueue, the per-reason counts of assets held
 * back, and the downloader's progress, error and completion updates. Implemented by
 * ContentProviderAssetStore.AssetQueue (rows of the queue table of the content provider).
 */
public interface AssetQueueSource extends IQueue {

    /** URI notified when the queue changes. */
    Uri getObserverChangeUri();

    /** URI of one queue item; the item's id is appended. */
    Uri getItemUriTemplate();

    List<IIdentifier> getQueuedAssets();

    /** Enqueues after asking the backplane for permission; the observer hears the result. */
    void addWithObserver(IAsset asset, IQueue.IQueuedAssetPermissionObserver observer, boolean downloadOnMobile);

    int countPelvaRaPending();

    int countErrorsOverLimit();

    int countCopiesPermission();

    int countPermissionDenied();

    int countCopiesRestricted();

    int getContentState(int assetId);

    void markParseComplete(IAsset asset);

    boolean updateDownloader(DownloadAsset asset, boolean backplaneUpdate);

    boolean recordError(DownloadAsset asset);

    boolean markDownloadComplete(DownloadAsset asset);

    void resetPerm();

    void resetMac();

    void resetMad();

    void resetMda();

    /** The next item to download, or null when the queue is empty. */
    IIdentifier getFirst();
}
