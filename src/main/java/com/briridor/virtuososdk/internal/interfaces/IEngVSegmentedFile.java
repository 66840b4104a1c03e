package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;

import dash.MediaPresentation;

import download.service.DownloadAsset;
import download.service.Segment;

import fs.DownloadMonitor;
import fs.KeyValueStore;
import engine.SegmentCursor;
import engine.SegmentIterator;

import hls.stream.StreamItem;

import java.util.List;
import java.util.Set;

import app.manifest.HlsAssetContext;

/**
 * A download asset made of many stored segment records. The query methods take a selection string
 * plus an argument array, database-query style.
 */
public interface IEngVSegmentedFile extends ISegmentedAsset, DownloadAsset {
	
	/**
	 * Callback used while processing segments.
	 *
	 */
	public interface SegmentCallback{
		/**
		 * One implementation is passed to downloadSegments, refreshSegments, copySegments and
		 * transferSegment, so the same hooks serve every way segments get built.
		 */
		public void onComplete();
		public boolean isCancelled();
		/**
		 * Lets the caller decide how a segment is described rather than the asset.
		 */
		public String describeSegment(ISegment seg);
	}
	
	/**
	 * Configure the IEngVSegmentedFile with required items.
	 * @param fm the DownloadMonitor reference which is controlling this DownloadAsset
	 */
	public void configure (DownloadMonitor fm, KeyValueStore store, Context c);
	
	
	/**
	 * Adds a segment record to the key value store.
	 * @param segmentUri
	 * @param mediaId
	 */
	public void addKeyValue(String segmentUri, String mediaId);
	
	/**
	 * Load the stored download state
	 * @param c
	 * @return
	 */
	public Segment loadDownloadState(Context c);
	
	/**
	 * Attach a segment to the underlying database.
	 * @param c
	 * @param mediaItem
	 */
	public void attachSegment(Context c, StreamItem mediaItem);
	
	/**
	 * Creates an open cursor of stored segment records that match the selection.
	 * @param c
	 * @param selection
	 * @param args
	 * @return
	 */
	public SegmentIterator createRequest(Context c, String selection, String[] args);
	
	/**
	 * Creates an open cursor of stored segment records starting from an index.
	 * @param c
	 * @param index
	 * @param ascending
	 * @return
	 */
	public SegmentIterator createIndexRequest(Context c, int index, boolean ascending);
	
	/**
	 * Run remove operations on the records related to this asset.
	 * @param c
	 * @param selection
	 * @param args
	 */
	public void removeSegments(Context c, String selection, String[] args);
	
	/**
	 * Count any records related to this asset.
	 * @param c
	 * @param selection
	 * @param args
	 * @return
	 */
	public int countSegments(Context c, String selection, String[] args);
	
	/**
	 * Reset the segment state of this asset.
	 */
	public void reset();
	
	/**
	 * Flush the segments of this asset.
	 */
	public void flushSegments();
	
	public void updateSegmentCounts();
	
	public boolean isComplete();
	
	public void updateProgress(double progress);
	
	/**
	 * Retrieve the segment at the given index.
	 * @param c
	 * @param index
	 * @return
	 */
	public ISegment getSegment(Context c, int index);
	
	
	/**
	 * Checks one given Segment, whereas hasLocalCopy answers for the asset as a whole.
	 */
	public boolean checkStorage(Context c, Segment seg);
	
	/**
	 * Deletes all files associated with these segments
	 * 
	 * @param c
	 */
	public void deleteSegments(Context c);
	
	/**
	 * Do any final verification that is required before opening a stream.
	 * 
	 */
	public void prepare(Context c);
	
	/**
	 * Retrieve the index which segment downloads will begin at.
	 * @return
	 */
	public int getSegmentIndex();
	
	/**
	 * Set the range of segments to download.
	 * @param start
	 * @param total
	 */
	void setSegmentRange(int start, int total);
	
	/**
	 * Fetch the total number of segments that this asset has been set to download.
	 * @return
	 */
	public int getSegmentTotal();
	
	/**
	 * Find how many segments are currently queued
	 * @return
	 */
	public int getQueuedSegments();

	/**
	 * Find how many segments have been downloaded
	 * @return
	 */
	public int getDownloadedCount();
	
	/**
	 * Set the total number of downloaded segments
	 * @param count
	 */
	public void setDownloadedCount(int count);
	
	/**
	 * Retrieve the index that is currently being downloaded
	 * @return
	 */
	public int getCurrentSegment();
	
	/**
	 * Pulls records that match the selection
	 * @param c
	 * @param selection
	 * @param args
	 * @return
	 */
	List<ISegment> listSegments(Context c, String selection, String[] args);
	
	/**
	 * Get a cursor opened on only this file
	 * @param c
	 * @param selection
	 * @param id
	 * @return
	 */
	SegmentIterator createFileRequest(Context c, String selection, String id);
	
	/**
	 * Retrieve a record matching the selection.
	 * @param c
	 * @param selection
	 * @param value
	 * @return
	 */
	ISegment findSegment(Context c, String selection, String[] value);
	
	/**
	 * Set byte range for current download for partial HTTP content download.
	 * @param start
	 * @param end
	 */
	void setByteRange(long start, long end);
	
	/**
	 * Download the segments of the given stream.
	 * 
	 * @param streamItem
	 * @param byteLimit
	 * @param cb
	 * @param ctx
	 * @throws AssetCreationFailedException
	 */
	public void downloadSegments(StreamItem streamItem, long byteLimit, SegmentCallback cb, HlsAssetContext ctx) throws AssetCreationFailedException;
	
	/**
	 * Takes the same stream and callback as downloadSegments but no byte limit or HLS context. It
	 * fails with the same creation exception.
	 */
	public void refreshSegments(StreamItem streamItem, SegmentCallback cb) throws AssetCreationFailedException;
	
	/**
	 * Build a Segment from the stored segments matching the given ids.
	 * @param c
	 * @param missingIds
	 * @return
	 */
	public Segment buildFileList(Context c, Set<Integer> missingIds);
	
	/**
	 * Check whether a local copy of the segments exists.
	 * @param c
	 * @return
	 */
	public boolean hasLocalCopy(Context c);
	
	/**
	 * Validate the particular segment in storage.
	 * @param seg
	 * @param context
	 * @return
	 */
	public boolean verifyFile(Segment seg, Context context);
	
	/**
	 * Download the pieces of the file that are different between the arguments.
	 * @param current
	 * @param update
	 * @throws AssetCreationFailedException
	 */
	public void copySegments(MediaPresentation current, MediaPresentation update, long limit, long maxFileSize, int startingIndex, SegmentCallback callback) throws AssetCreationFailedException;
	
	
	
	/**
	 * Receives both the previous and the new segment count, not just the new one.
	 */
	void updateRange(int oldSegmentCount, int updatedSegmentCount);
	
    /***
     * Duplicate segment entries.
     * @param prev Current MediaPresentation
     * @param byteOffset
     * @param maxFileSize Maximum file size to add to each entry.
     */
    public void transferSegment(MediaPresentation prev, long byteOffset, long maxFileSize, SegmentCallback callback) throws AssetCreationFailedException;
    
     /**
      * Takes no context, unlike the record queries above.
      */
     void notifySegmentsChanged();
     
     SegmentIterator getSegmentIterator(Context c);
     
     String getLocalPath2();
     
     void setManifestUrl(String url);
     
     /**
      * Unlike downloadSegments, this hands the parsed segments back as a list instead of only
      * storing them.
      */
     public List<ISegment> parseSegments(StreamItem item, long byteLimit, List<StreamItem> items) throws AssetCreationFailedException;
     
     /**
      * Same selection form as findSegment, but returns the SegmentCursor rather than a single
      * ISegment.
      */
     public SegmentCursor findSegmentRecord(Context c, String selection, String[] args);

     /**
      * Set the number of times this asset has retried
      * @param count
      */
     public void setRetryCount(int count);
     
     /**
      * Returns the count last given to setRetryCount.
      */
     public int getRetryCount();

     /**
      * The rows under a raw manifest element: those whose raw parent is rawId, in row order.
      * With rawOnly only the raw elements among them, else also the media files they hold.
      */
     SegmentIterator openSegmentStream(Context c, int rawId, boolean rawOnly);

     /** Whether the asset has an initialization map (rows of file type 7). */
     boolean hasInitMap();

     /** Whether every initialization map of the asset is downloaded. */
     boolean isInitMapDownloaded();

     /** Whether the initialization maps are all stored locally, so fast play may leave them out. */
     boolean canOmitInit(Context c);

     /** The playlist kind: 6 HLS, 8 DASH. */
     int getContentType();

     /** Width of the stored rendition in pixels, -1 when unknown. */
     int getWidth();

     /** Height of the stored rendition in pixels, -1 when unknown. */
     int getHeight();

     /** Whether the encryption keys are stored locally and served by the proxy (else fetched from their URIs). */
     boolean usesLocalKeys();

     // Members AdRefreshWorker uses when it swaps the ad segments of a server-side ad asset.

     /** Sets the number of segments of the asset (the hlsFragmentCount column). */
     void setSegmentCount(int count);

     /** The number of video segments of the asset (the hlsVideoFragmentCount column). */
     int getRawSegmentCount();

     /** Sets the number of video segments of the asset. */
     void setRawSegmentCount(int count);

     /** Stores the segment as a new row of this asset and counts it. */
     void addSegment(Segment segment, Context c);

     /**
      * Whether the asset's downloaded content is kept (protected from clean-up) while it is updated,
      * as for live assets (HLSAssetParams.isLive, MpdSegmentedAsset before copySegments).
      */
     void setPreserveContent(boolean preserve);

     boolean getPreserveContent();
}
