package com.briridor.virtuososdk.client;

/**
 * Thrown by {@link IService} calls when the download service cannot answer (not connected, or
 * the remote call failed).
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
