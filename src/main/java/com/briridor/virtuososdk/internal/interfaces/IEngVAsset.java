package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;

/**
 * Class for accessing internal assets in the Virtuoso system
 *
 */
public interface IEngVAsset extends IAsset, IEngVIdentifier
{
    /**
     * Gets the total size of this asset in bytes
     * @return the total size of the asset in bytes
     */
    public long getTotalSize();

    /**
     * Gets the quality index currently selected for this asset
     * @return the quality index
     */
    public int getDownloadQuality();
    
    /**
     * Gets the numbers of times to retry the download if previous downloads failed
     * @return the number of download retries already done
     */
    public int getDownloadAttempts();
    
    /**
     * Sets the numbers of times to retry the download of an asset if previous downloads failed
     * @param downloadAttempts the number of download retries to perform
     */
    public void setDownloadAttempts(int downloadAttempts);

    /**
     * If using an adaptive manifest to download a variant this will specify which bitrate is
     * selected for download. Only for use with content where there is more than one variant
     * available in the manifest.
     * @param bitrate the avarage bitrate of the selected variant
     */
    public void setBitrate(int bitrate);

    /**
     * If using an adaptive manifest to download a variant this will specify what percentage of 
     * maximam bitrate from the variant playlist has been selected. Only for use with content 
     * where there is more than one variant available in the manifest
     * @param ratio the ratio of maximum avaliable bitrate to selected bitrate
     */
    public void setBitrateRatio(double ratio);
    
    /**
     * Returns the  type of the asset. 
     * 
     * @return the asset type
     */
    @Override
    public int getType();

    /**
     * Returns if the asset download is complete and available for playback.
     * @return true if asset has been downloaded and can be played
     */
    public boolean isDownloaded();

    /**
     * Set the current playback state.
     * @param state state to set
     */
    public void setPlaybackState(int state);

    /**
     * Sets the expiry time of the state of this asset within the system
     * @param expiry the expiry time
     */
    public void setExpiryTime(long expiry);

    /**
     * Sets status by setting the playback state of the asset. This is not the same as state.
     * @param status the status to set 
     */
    public void setStatus(int status);

    /**
     * Returns the internal status for this asset. This is not the same
     * as state.
     * @return the current status 
     */
    public int getStatus();

    /**
     * Returns the local path of the file as seen by the app.
     * @return the path
     */
    public String getLocalPath();


    /**
     * Create a <code>ContentValues</code> object for this <code>Asset</code>
     *
     * @return the asset as a <code>ContentValues</code> type
     */
    public ContentValues toContentValues();
    

    /**
     * Set the enabled state of the asset directly
     * @param enabled the state to set
     */
    public void setEnabled(boolean enabled);

    /**
     * Sets the datestamp of the asset
     * @param time the timestamp
     */
    public void setLastUpdated(long time);

    /**
     * Returns whether the asset is complete with all the steps necessary for playback.(NOT same as downloaded)
     * @return true if playable and false if not
     */
    public boolean isPlayable();
    
    /**
     * Sets the seek position for the asset
     * @param seekPosition position to seek to
     */
    public void setSeekPosition(int seekPosition);

    /**
     * Returns the Media ID of the asset
     * @return the media id 
     */
    public String getMediaId();

    /**
     * Sets the percent of progress with the download
     * @param progressPercent percentage of progress
     */
    public void setProgressPercent(double progressPercent);

    /**
     * Sets the average download speed
     * @param speed to set in Kbps
     */
    public void setDownloadSpeed(double speed);

    /**
     * Sets the watched flag on an asset
     * @param state the watched state
     */
    public void setWatched(boolean state);

    /**
     * Sets the priority level of the asset
     * @param priority level to set
     */
    public void setPriorityLevel(int priority);

    /**
     * Adds permissions to the asset
     * @param permission to set
     */
    public void setPermission(IAssetPermission permission);

    /**
     * Sets the manifest URL
     * @param v manifest url to be set
     */
    public void setManifestUrl(String v);

    /**
     * Separate from setExpiryTime above, and the long parameter has no stated unit, so check the
     * implementation before choosing which of the two to call.
     */
    public void setExpiry(long l);

    /**
     * Sets the error code for the asset
     * @param errorCode the error code to the asset
     */
    public void setErrorCode(int errorCode);
}
