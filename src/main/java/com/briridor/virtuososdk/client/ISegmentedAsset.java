package com.briridor.virtuososdk.client;

import android.content.Context;

import java.util.List;

/**
 * The ISegmentedAsset interface represents a segmented asset, such as an HLS or DASH asset.
 */
public interface ISegmentedAsset extends IAsset
{

    /**
     * @return the manifest url for the asset.
     */
	public String getManifestUrl();
    
    /**
     * @return the base url for the asset.
     */
	public String getBaseUrl();
    
    /**
     * @return the path of the asset manifest.
     */
    public String getManifestPath();
    
    /**
     * @return the size of the manifest file for the asset.
     */
    public long getManifestSize();
    
    /**
	 * The total download size of the asset.
	 * @return the total size.
	 */
    public long getTotalBytes();
    
    /**
     * Number of segments for this asset.
     * @return the segment count.
     */
	public int getSegmentCount();

	
    /**
     * @return true if the asset is a live stream.
     */
    public boolean isLive();
    
    /**
     * @return the number of renditions of this asset.
     */
    public int getRenditionCount();   

    /**
     * @return Whether enough storage is available for the asset.
     */
    public boolean isStorageAvailable(Context context);
    
    /**
     * @param context
     * @param query A query to filter the results.
     * @return a list of segments for the asset.
     */
    public List<ISegment> getSegments(Context context, String query);
    
    /**
     * Returned as a long, like the other time values on IAsset.
     */
    public long getLastModified();

    /**
     * @param context
     * @return  List of segments both downloaded and not downloaded.
     */
    public List<ISegment> getAllSegments(Context context);

    /**
     * @return number of downloaded segments.
     */
    public int getDownloadedSegments();
    
    /**
     * @return number of failed segments.
     */
    public int getFailedSegments();
    
    /**
     * @return the maximum segment size for the asset.
     */
    public long getMaxSegmentSize();

    /**
     * The query filters the results in the same way as the query argument of getSegments.
     */
    public List<AncillaryFile> getAncillaryFiles(Context context, String query);

	/**
	 * Redeclared from IAsset with the same signature, so any IAsset caller gets the same value for
	 * a segmented asset.
	 */
	@Override
	public double getDuration();

    /**
     * No argument is taken here, unlike the segment queries, which need a Context.
     */
    boolean isComplete();

    /** @return The URL that plays the downloaded asset locally. */
    java.net.URL getPlaybackUrl();
}
