package com.nuance.sdk.core.internal.base.callback.error;

/**
 * Stand-in for a Nuance SpeechKit callback error type, under the name this project's speech code uses (not the
 * vendor's code; written for this project). The SDK itself is not served by any registry.
 */
public class CallbackException extends Exception {

    public CallbackException() {
    }

    public CallbackException(String message) {
        super(message);
    }

    public CallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
