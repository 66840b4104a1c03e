package com.briridor.virtuososdk.client;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The IAsset interface represents a downloadable asset.
 */
public interface IAsset extends IIdentifier
{
	/**
	 * Return the download flags for the asset.
	 */
	public int getFlags();
	
	/**
	 * Return the current download state for the asset.
	 */
	public int getState();
	
	/**
	 * Set the download flags for the asset.
	 * @param flags Download flags.
	 */
	public void setFlags(int flags);

	
	/**
	 * Get the URL for the asset.
	 * @return URL for the asset.
	 * @throws MalformedURLException If the URL is not valid.
	 */
	public URL getUrl() throws MalformedURLException;
	
	/**
	 * Get the mime type for the asset.
	 * @return The mime type for the asset.
	 */
	public String getMimeType();
	
	/**
	 * Get the local path for the asset.
	 * @return The local path for the asset.
	 */
	public String getLocalPath();
	
	/**
	 * Gets the title for the asset.
	 * @return The title for the asset.
	 */
	public String getTitle();
	
	/**
	 * Sets the title for the asset.
	 * @param title The title for the asset.
	 */
	public void setTitle(String title);
	
	/**
	 * Get the priority for the asset.
	 * @return The priority for the asset.
	 */
	public long getPriority();
	
	/**
	 * Get the bitrate for the asset.
	 * @return The bitrate for the asset.
	 */
	public double getBitrate();
	
	/**
	 * Get the duration for the asset.
	 * @return The duration for the asset.
	 */
	public double getDuration();
	
	/**
	 * Get the last update time for the asset.
	 * @return The last update time for the asset.
	 */
	public long getLastUpdate();
	
	/**
	 * @return The expiration time for the asset.
	 */
	public long getExpiryTime();

	/**
	 * @return The download time for the asset.
	 */
	public long getDownloadTime();
	
	/**
	 * @return The start time of the asset's playback window.
	 */
	public long getStartTime();
	
	/**
	 * @return The end time of the asset's playback window.
	 */
	public long getEndTime();

	/**
	 * Set the end time of the asset's playback window.
	 * @param t The end time.
	 */
	public void setEndTime(long t);

	
	/**
	 * Get the size for the asset.
	 * @return The size for the asset.
	 */
	public long getSize();
	
	/**
	 * Set the downloaded size for the asset.
	 * @param size
	 */
	public void setDownloadedBytes(long size);
	
	/**
	 * Set the expiration time for the asset.
	 * @param t The expiration time.
	 */
	public void setExpiryTime(long t);

	/**
	 * Set the download time for the asset.
	 * @param t The download time.
	 */
	public void setDownloadTime(long t);
	
	/**
	 * Get the permission state for the asset.
	 * @return The permission state for the asset.
	 */
	public IAssetPermission getPermission();
	
	/**
	 * @return true if the asset is paused.
	 */
	public boolean isPaused();
	
	/**
	 * @return The download progress of the asset.
	 */
	public double getProgress();
	
	/**
	 * @return The download rate of the asset.
	 */
	public double getDownloadRate();
	
	/**
	 * The number of retries attempted so far on the asset.
	 * @return The number of retries attempted so far on the asset.
	 */
	public int getRetryCount();
	
	/**
	 * @return The extras Bundle of the asset.
	 */
	public Bundle getExtras();

	/** @return The caller-assigned id of the asset (not the database id). */
	public String getAssetId();

	/** @return The description stored with the asset (the client's metadata string, set through setTitle). */
	public String getDescription();

	/**
	 * Set the end of the asset's availability window.
	 * @param t The end of the window.
	 */
	public void setStartTime(long t);
}
