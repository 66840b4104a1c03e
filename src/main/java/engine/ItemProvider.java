package engine;

import android.os.Bundle;

/**
 * The source of the items that the download engine downloads: the next item's bundle (the file
 * under "download_file_data" plus the limits that apply to it), whether items are queued, and the
 * quotas and progress settings the engine works with. PelvaRaBundleProvider implements it.
 */
public interface ItemProvider {

    /** Bytes that may still be downloaded over a cellular network (Double.MAX_VALUE: no limit). */
    double getAllowedCellQuota();

    /** Bytes of storage that downloads may still use. */
    double getAllowedStorageQuota();

    /** The next item to download with its limits, a bundle of flags when only errored items remain, or null. */
    Bundle getItemBundle();

    /** The number of segment errors after which a segmented download fails. */
    int getMaxSegmentErrors();

    /** How often progress is reported: by milliseconds and by percent. */
    Bundle getProgressUpdateConfiguration();

    /** Whether an item is waiting to be downloaded. */
    boolean itemsQueued();
}
