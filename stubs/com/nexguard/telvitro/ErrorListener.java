package com.nexguard.telvitro;

import telvitro.TelviTroView;

/**
 * Stand-in for the NexGuard watermark SDK's error listener (not the vendor's code; written for this project). The NexGuard SDK is not served by any registry.
 */
public interface ErrorListener {
    void onTelviTroError(TelviTroView view, ErrorID id, String message);
}
