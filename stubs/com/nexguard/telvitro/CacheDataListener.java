package com.nexguard.telvitro;

import telvitro.TelviTroView;

/**
 * Stand-in for the NexGuard watermark SDK's cache-data listener (not the vendor's code; written for this project). The NexGuard SDK is not served by any registry.
 * It receives the data that the page asks the app to keep for the next start.
 */
public interface CacheDataListener {
    void onCacheDataReceive(TelviTroView view, String data);
}
