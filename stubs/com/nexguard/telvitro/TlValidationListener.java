package com.nexguard.telvitro;

import telvitro.TelviTroView;

/**
 * Stand-in for the NexGuard watermark SDK's validation listener (not the vendor's code; written for this project). The NexGuard SDK is not served by any registry.
 * It signs the validation data that the page sends; a null answer is reported as an invalid
 * signature.
 */
public interface TlValidationListener {
    byte[] onTlValidation(TelviTroView view, byte[] data, String cacheData);
}
