package com.briridor.virtuososdk.client;

import android.os.Bundle;

import java.util.Map;

/**
 * ISettings contain the controls and attributes used by the SDK.
 */
public interface ISettings {

    /**
     * @return A {@link com.briridor.virtuososdk.client.ISettings} object with the default settings
     */
    ISettings getDefaultSettings();

    /**
     * @return The buffer size used in network operations. 
     */
    int getBufferSize();
    
    /**
     * @return the timeout for HTTP connections
     */
    int getTimeout();

    /**
     * @return If download is restricted to Wi-Fi only
     */
    boolean isWifiOnly();

    /**
     * @return Maximum number of downloads
     */
    int getMaxDownloads();

    /**
     * @return Number of retries for failed downloads
     */
    int getRetryCount();

    /**
     * @return If downloading while roaming is allowed.
     */
    boolean isRoamingAllowed();

    /**
     * @return If downloading in the background is allowed
     */
    boolean isBackgroundAllowed();

    /**
     * @return if the SDK is enabled.
     */
    boolean isEnabled();

    /**
     * @return If the service should be started automatically
     */
    boolean isAutoStart();

    /**
     * @return the expiry interval
     */
    long getExpiryInterval();

    /**
     * @return the user agent to set in the requests
     */
    String getUserAgent();

    /**
     * @return The retry limit
     */
	int getMaxRetries();
	
	/**
	 * @return the sync time
	 */
	long getSyncTime();
	
	/**
	 * @return the retry delay
	 */
	int getRetryDelay();

    /**
     * @return boolean
     */
    boolean isSecure();

    /**
     * @return the language settings the SDK is using
     */
    ILanguageSettings getLanguageSettings();

    /**
     * @return The cleanup interval
     */
    long getCleanupInterval();

    /**
     * @return the cache size
     */
    long getCacheSize();

    /**
     * @return minimum free disk space
     */
    long getMinFreeSpace();

    /**
     * @return the version
     */
    int getVersion();

    /**
     * @return the MediaDrm security level that new DRM sessions open at (KeyFetcher), -1 for the
     * platform default. Placeholder: no setting stores a level, so sessions open at the default.
     */
    default int getDrmSecurityLevel() {
        return -1;
    }

    /**
     * @return playback rate
     */
    float getPlaybackRate();

    /**
     * @return Priority
     */
    int getPriority();

    /**
     * @return The concurrent limit
     */
    int getConcurrentLimit();

    /**
     * @return The debug mode flag
     */
    boolean isDebug();

    /**
     * @return the allowed types
     */
    String[] getAllowedTypes();

    /**
     * Map of headers to be added to download requests
     */
    Map<String, String> getHeaders();

    /**
     * @return the extras bundle
     */
    Bundle getExtras();

    /**
     * Set the cleanup interval
     */
    ISettings setCleanupInterval(long interval);

    /**
     * Set the debug mode flag
     */
    ISettings setDebug(boolean value);

    /**
     * Set the playback rate
     * @see ISettings#getPlaybackRate
     */
    ISettings setPlaybackRate(float value);

    /**
     * Set the minimum free space
     * @see ISettings#getMinFreeSpace
     */
    ISettings setMinFreeSpace(long value);

    /**
     * Set the expiry interval
     * @see ISettings#getExpiryInterval
     */
    ISettings setExpiryInterval(long interval);

    /**
     * Set the sync time
     * @see ISettings#getSyncTime
     */
    ISettings setSyncTime(long time);

    /**
     * Sets the maximum bitrate
     * @param max total bitrate.
     */
    ISettings setMaxBitrate(int max);

    /**
     * Set the concurrent limit
     * @see ISettings#getConcurrentLimit
     */
    ISettings setConcurrentLimit(int limit);

    /**
     * Set whether downloads are limited to Wi-Fi networks
     * @see ISettings#isWifiOnly
     * */
    ISettings setWifiOnly(boolean value);

    /**
     * Set the retry limit
     * @see ISettings#getMaxRetries()
     */
    ISettings setRetryLimit(int limit);

    /**
     * Set whether downloading while roaming is allowed
     * @see ISettings#isRoamingAllowed
     */
    ISettings setRoamingAllowed(boolean value);
}
