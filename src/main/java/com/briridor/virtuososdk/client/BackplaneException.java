package com.briridor.virtuososdk.client;

/**
 * Thrown by the backplane calls when a request cannot be made (not registered, no backplane URL,
 * invalid application keys, ...).
 */
public class BackplaneException extends Exception {

    public BackplaneException(String message) {
        super(message);
    }

    public BackplaneException(String message, Throwable cause) {
        super(message, cause);
    }
}
