package com.briridor.virtuososdk.client;

import java.net.URL;

/**
 * Settings of the backplane server
 */
public interface IServerSettings
{
    /**
     * @return whether the setting is enabled
     */
    boolean isEnabled();
    
    /**
     * @return Authorization token
     */
    String getAuthToken();

    /**
     * @return Host name of the backplane server
     */
    String getHostName();

    /**
     * @return true if SSL is used when communicating with the server
     */
    boolean isSecure();

    /**
     * @return port used when sending Http requests to the server
     */
    long getPort();

    /**
     * @return callback URL
     */
    URL getCallbackUrl();

    /**
     * @return version designator for the backplane server.
     */
    String getServerVersion();

    /**
     * @return The sync interval.
     */
    long getSyncInterval();
    
    /**
     * @return The connect timeout.
     */
    long getConnectTimeout();
    
    /**
     * @return The read timeout.
     */
    long getReadTimeout();
    
    /**
     * @return The retry interval.
     */
    long getRetryInterval();
    
    /**
     * @return The number of retries to attempt.
     */
    long getMaxRetries();

    /** The backplane server's URL. */
    URL getServerUrl();

    /** The backplane user of this device. */
    String getUserId();

    /** The id under which this device is registered. */
    String getDeviceId();
}
