/*
 * Supplies the download engine with its next work item and the limits that go with it.
 * getItemBundle takes the head of the asset queue, configures plain or segmented file assets and
 * saves them back, then packs the asset with progress settings and cellular and storage caps into
 * a Bundle. When the head is empty, it nudges an optional PelvaRa manager. It then returns null if
 * the queue still has items that can proceed or is empty, or returns a tagged Bundle if every
 * queued item is errored or blocked. The public flag records the outcome of the latest call.
 */
package app.pelvara.download;

import android.util.Log;
import android.content.Context;
import android.os.Bundle;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import device.BatteryStatus;
import engine.FastPlayManager;
import engine.ItemProvider;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;

/**
 * BundleProvider for pelvara downloads
 */
public class PelvaRaBundleProvider implements ItemProvider {

    private final BatteryStatus batteryStatus;
    private final KeyValueStore keyValueStore;
    private final DownloadMonitor downloadMonitor;
    private final AssetStore assetStore;
    private final Context context;
    /**
     * Null until setPelvaRaDownloadManager is called; getItemBundle checks for null before using
     * it.
     */
    private FastPlayManager pelvaRaManager = null;
    /**
     * Indicates if there are no more items to download after calling getItemBundle()
     */
    public boolean noMoreItemsAfterItemBundle;

    public PelvaRaBundleProvider(Context context,
                                  AssetStore assetStore,
                                  DownloadMonitor downloadMonitor,
                                  KeyValueStore keyValueStore,
                                  BatteryStatus batteryStatus) {

        this.context = context;
        this.assetStore = assetStore;
        this.downloadMonitor = downloadMonitor;
        this.keyValueStore = keyValueStore;
        this.batteryStatus = batteryStatus;
    }

    /**
     * A negative minimum free space from the monitor means no cap, so Double.MAX_VALUE is
     * returned. Otherwise CommonUtil computes the remaining quota from the key-value store and the
     * monitor. getItemBundle computes the same value for its cellular limit.
     */
    @Override
    public double getAllowedCellQuota() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v("getAllowedCellQuota.");
        }
        return downloadMonitor.getMinFreeSpace() < 0 ?
                Double.MAX_VALUE : CommonUtil.getRemainingCellQuota(keyValueStore,
                downloadMonitor);
    }

    @Override
    public double getAllowedStorageQuota() {
        // Refreshes before reading, so the level reflects the moment of the call; getItemBundle
        // sends the same value as max_download_size.
        batteryStatus.refresh();
        return batteryStatus.getLevel();
    }

    @Override
    public Bundle getItemBundle() {
        Bundle item = null;
        IIdentifier f = assetStore.getAssetQueueSource().getFirst();
        // Reset on every call and set true only in the empty-head branch, so callers must read it
        // after each getItemBundle.
        noMoreItemsAfterItemBundle = false;
        if( f == null ) {
            // there are no more items to download! lets see if we've made progress or not
            if(pelvaRaManager != null) {
                // With nothing downloadable, this asks the PelvaRa manager to look for pending
                // PelvaRa items. That manager handles the request on its own thread, so this call
                // does not block. Skipped when no manager has been set.
                pelvaRaManager.newItem();
            }
            int qsize = assetStore.getQueue().size();
            int maxERRs = assetStore.getAssetQueueSource().countErrorsOverLimit();
            int maxMDAerrs = assetStore.getAssetQueueSource().countPermissionDenied();
            int maxMADerrs = assetStore.getAssetQueueSource().countCopiesPermission();
            int maxMACerrs = assetStore.getAssetQueueSource().countCopiesRestricted();
            // These counts cover queued items that cannot proceed. Null is returned when the queue
            // is empty or holds more items than the counts add up to, and a tagged bundle is built
            // only when every queued item is counted. Example: 3 queued, 2 over the error limit
            // and 1 PelvaRa-pending gives 3 > 3, which is false, so the bundle carries
            // JUST_MAX_ERRED_ITEMS and JUST_BLOCKED_FP_ITEMS.
            int blockedFP = assetStore.getAssetQueueSource().countPelvaRaPending();
            // check if we've any downloads at all in the queue,
            // and if all of them have max err ...
            if( qsize > maxERRs + maxMDAerrs + maxMADerrs +
                    +maxMACerrs + blockedFP ||
                    qsize == 0 ) {

                // In this outcome the flag is set and the method returns null.
                noMoreItemsAfterItemBundle = true;
            } else {
                Logger.w("no downloads or all errored, qsize: " + qsize + " errored: " + maxERRs);
                // The generic tag is always present; the flags that follow mark which blocking
                // categories have at least one item.
                item = new Bundle(); // we just need to add a specific tag.
                item.putBoolean("JUST_MAX_ERRED_ITEMS",
                        true);

                if( maxMDAerrs > 0 ) {
                    item.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MDA", true);
                }
                if( maxMADerrs > 0 ) {
                    item.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAD", true);
                }
                if( maxMACerrs > 0 ) {
                    item.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAC", true);
                }
                if( blockedFP > 0 ) {
                    item.putBoolean("JUST_BLOCKED_FP_ITEMS", true);
                }
                noMoreItemsAfterItemBundle = true;
            }
        } else {
            IIdentifier item_to_download = f;
            // Type 1 is handled as a plain file and type 4 as a segmented file; each is configured
            // with the monitor, store and context and written back to the store. Other types go
            // into the bundle unconfigured.
            if(item_to_download.getType() == 1) {
                IEngVFile virtuoso_file = (IEngVFile)f;
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v("updating file path.");
                }
                virtuoso_file.configure(downloadMonitor, keyValueStore, context);
                assetStore.updateAsset(virtuoso_file, true);
            }else if(item_to_download.getType() == 4) {
                IEngVSegmentedFile virtuoso_file = (IEngVSegmentedFile)f;
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v("updating file path hls.");
                }
                virtuoso_file.configure(downloadMonitor, keyValueStore, context);
                assetStore.updateAsset(virtuoso_file, true);
            }
            batteryStatus.refresh();
            item = new Bundle();
            // Progress settings are merged first, then the asset under download_file_data, the
            // same key PelvaRaDownloadManager uses when it requests downloads directly.
            item.putAll(getProgressUpdateConfiguration());
            item.putParcelable("download_file_data", f);
            item.putDouble("max_download_size_cellular",
                    downloadMonitor.getMinFreeSpace() < 0 ?
                            Double.MAX_VALUE : CommonUtil.getRemainingCellQuota(keyValueStore,
                            downloadMonitor));
            item.putDouble("max_download_size", batteryStatus
                    .getLevel());
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d("-getItemBundle: done "+noMoreItemsAfterItemBundle);
        }
        return item;
    }

    /**
     * Gets the value of the max number of segment errors.
     */
    @Override
    public int getMaxSegmentErrors() {
        return downloadMonitor.getMaxDownloads();
    }

    /**
     * Both values come from the monitor: the millisecond interval from its expiry interval and the
     * percent step from its retry count. A new Bundle is built on each call.
     */
    @Override
    public Bundle getProgressUpdateConfiguration() {
        Bundle bundle = new Bundle();
        bundle.putLong("virtuososdk.progressupdate.onMillisecond",
                downloadMonitor.getExpiryInterval());
        bundle.putInt("virtuososdk.progressupdate.onPercent",
                downloadMonitor.getRetryCount());
        return bundle;
    }

    @Override
    public boolean itemsQueued() {
        // Peeks at the queue head only; unlike getItemBundle, it neither configures the asset nor
        // changes noMoreItemsAfterItemBundle.
        return assetStore.getAssetQueueSource().getFirst() != null;
    }

    /**
     * Optional. Until it is set, an empty queue does not trigger a PelvaRa scan.
     */
    public void setPelvaRaDownloadManager(FastPlayManager pelvaRaManager) {
        this.pelvaRaManager = pelvaRaManager;
    }

}
