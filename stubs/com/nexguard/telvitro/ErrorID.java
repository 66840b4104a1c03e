package com.nexguard.telvitro;

/**
 * Stand-in for the NexGuard watermark SDK's error ids, with the values that telvitro.TelviTroView
 * uses (not the vendor's code; written for this project). The NexGuard SDK is not served by any registry.
 * The page script reports an error by its ordinal.
 */
public enum ErrorID {
    InvalidSecret,
    InvalidToken,
    InvalidURL,
    InvalidCacheData,
    TlValidationError
}
