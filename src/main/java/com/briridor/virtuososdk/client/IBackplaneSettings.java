package com.briridor.virtuososdk.client;

import java.net.URL;

/**
 * This interface defines settings for a backplane connection.
 */
public interface IBackplaneSettings
{
    /**
     * Whether cellular downloads are allowed
     * @return true if cellular downloads allowed, false if not
     */
    boolean isCellularDownloadAllowed();

    /**
     * Whether analytics events are allowed to be sent to the backplane
     * @return true if analytics enabled, false if disabled
     */
    boolean isAnalyticsEnabled();

    /**
     * Get the max storage setting for the device as determined by the backplane
     * @return  the max storage for the device
     */
    long getMaxStorage();

    /**
     * Get the base backplane url
     * @return  the backplane server url
     */
    String getServerUrl();

    /**
     * Get the fully composited backplane url used in requests
     * @return the backplane url
     */
    URL getBackplaneUrl();

    /**
     * Get the setting that determines the period at which subsequent retries will be attempted, in seconds
     * @return period at which subsequent retries will be attempted, in seconds
     */
    long getRetryInterval();

    /**
     * Get the setting that determines the maximum amount of retries to be attempted
     * @return  the number of maximum retries to be attempted
     */
    long getMaxRetries();

    /**
     * Get the user agent header
     * @return the user agent header
     */
    String getUserAgent();

    /**
     * Get the timeout length in seconds used for responses
     * @return the timeout length in seconds
     */
    long getTimeout();

    /**
     * Get the sync interval for the backplane in seconds
     * @return  the sync interval
     */
    long getSyncInterval();

    /**
     * Get the poll interval for the backplane in seconds
     * @return  the poll interval
     */
    long getPollInterval();

    /**
     * Get the backplane id
     * @return the backplane id
     */
    String getBackplaneId();

    /**
     * Get the backplane api key
     * @return the api key
     */
    String getApiKey();

    /**
     * Get the backplane account identifier
     * @return the account identifier of the backplane
     */
    String getAccountId();
}
