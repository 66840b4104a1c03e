package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * This interface represents an individual segment of a {@link ISegmentedAsset}.
 */
public interface ISegment {

    /**
     * @return the url for the segment.
     */
    public String getSegmentUrl();

    /**
     * @return the byte size for the segment
     */
    public int getSegmentSize();

    /**
     * @return the duration for the segment
     */
    public double getSegmentDuration();

    /**
     * @return the name for the segment
     */
    public String getSegmentName();

    /**
     * @return the type for the segment
     */
    public String getSegmentType();

    /**
     * @return the index of this segment
     */
    public int getIndex();
    
    /**
     * @return the start offset of the segment
     */
    public double getStartOffset();
    
    /**
     * @return the end offset of the segment
     */
    public double getEndOffset();
    
    /**
     * @return {@link Bundle} extras of this segment.
     */
    public Bundle getSegmentExtras();

    /**
     * @return If the segment was downloaded
     */
    boolean isDownloaded();

    /**
     * @return If the segment was encrypted
     */
    boolean isEncrypted();
    
    /**
     * @return the underlying database ID.
     */
    public int getId();
	
}
