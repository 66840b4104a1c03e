package device;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;

import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;

/**
 * The storage status of the downloads: the bytes the downloaded assets use, and the bytes still
 * available to downloads on the destination's file system, that is the free space less the
 * headroom the settings keep free, capped by what the maximum storage setting leaves (all sizes
 * in the settings are in MB; a negative maximum means no limit). refresh() measures again.
 */
public class BatteryStatus {

    public static final long MB = 1024L * 1024L;

    public final String clientPackage;
    public final Context context;
    public final KeyValueStore registry;
    public final DownloadMonitor settings;
    public final AssetStore assetStore;

    public volatile long usedBytes = 0;
    public volatile long availableBytes = 0;

    public BatteryStatus(String clientPackage, Context context, KeyValueStore registry, DownloadMonitor settings, AssetStore assetStore) {
        this.clientPackage = clientPackage;
        this.context = context;
        this.registry = registry;
        this.settings = settings;
        this.assetStore = assetStore;
    }

    public synchronized void refresh() {
        usedBytes = (long) assetStore.getTotalDiskUsage();
        long free = 0;
        String root = registry.getBaseDestPath(context, settings);
        if (!TextUtils.isEmpty(root)) {
            try {
                free = new StatFs(root).getAvailableBytes();
            } catch (IllegalArgumentException e) {
                Logger.warn("Cannot read the free space of " + root);
            }
        }
        long available = Math.max(0, free - settings.getCleanupInterval() * MB);
        long maxStorageMb = settings.getSyncTime();
        if (maxStorageMb >= 0) {
            available = Math.min(available, Math.max(0, maxStorageMb * MB - usedBytes));
        }
        availableBytes = available;
    }

    /** Bytes still available to downloads (as of the last refresh). */
    public long getAvailableBytes() {
        return availableBytes;
    }

    /** Bytes used by the downloaded assets (as of the last refresh). */
    public long getLevel() {
        return usedBytes;
    }
}
