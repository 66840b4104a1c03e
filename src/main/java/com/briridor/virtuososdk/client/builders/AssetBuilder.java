/*
 * Holds the settings and their defaults, which concrete builders fill in through chained setters
 * and then pass into asset parameter constructors. The only logic here checks that each resolution
 * filter entry reads as two integers joined by x; the subclasses' setResolutionFilter calls this
 * check right after storing the filter.
 */
package com.briridor.virtuososdk.client.builders;

import android.util.Log;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;

import java.net.URL;
import java.util.Set;

/**
 * Base class for asset builders
 */
@SuppressWarnings("WeakerAccess")
abstract class AssetBuilder<T> {

    /**
     * Supported asset params types
     */
    public enum AssetParamsType {
        FILE,
        HLS,
        /**
         * Constant order fixes the ordinals that AssetParams writes to and reads from parcels, so
         * removing or reordering constants, this one included, changes how parcelled values
         * decode.
         */
        @Deprecated
        HSS,
        MPDASH
    }

    // Optional asset values
    public boolean cacheable = false;
    public long segmentDuration = 1;
    public int drmMode = 0;
    public boolean preload = false;
    public long startOffset = -1;
    public long endOffset = -1;
    public long minBytes = -1;
    public long maxBytes = Long.MAX_VALUE;
    public int maxBitrate = -1;

    //params
    public URL url;
    public boolean requiresWifi;
    public Set<String> resolutionFilter;
    public ISegmentedAssetFromParserObserver parserObserver;
    public IQueue.IQueuedAssetPermissionObserver permissionObserver;
    public String assetId;
    public String groupId;
    public String userId;

    /**
     * A null or empty filter passes. Each entry is split on lowercase x and must give exactly two
     * parts that parse as ints, so 1280x720 passes while 1280X720, 1280x720x1, x720 and axb fail.
     */
    public boolean hasValidResolutionFilter() {
        if (resolutionFilter != null && resolutionFilter.size() > 0) {

            for (String res : resolutionFilter) {
                String[] resParts = res.split("x");
                if (resParts.length != 2) { //invalid resParts should be [width, height]
                    return false;
                }
                try {
                    int width = Integer.parseInt(resParts[0]);
                    int height = Integer.parseInt(resParts[1]);
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Resolution filter set for " + width + " x " + height);
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return true;
    }

}
