/*
 * Presents a fast-play segmented asset through the inherited segmented-file interface, mapping
 * many inherited getters and setters onto its own counters in fileState and a few plain fields.
 * The constructor builds those counters from the fragment provider with initSegmentState.
 * getSegment then loads pending segments a page at a time through loadSegments, which leaves its
 * cursor open in segmentCursor until closeCursor or clearPending, and hands them out one by one.
 * deleteSegments and prepare recount from the database. toContentValues writes either the
 * inherited layout (legacy mode, when kind starts with "U") or its own column set, and in legacy
 * mode several setters also forward to the superclass.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import download.service.Segment;
import engine.SegmentIterator;
import ads.store.FragmentColumns;

/**
 * Segmented file used for fast play.
 */
public class VirtuosoPelvaRaFile extends VirtuosoSegmentedFile
{
	/**
	 * Fixed permission used by getPermission: response 200, permission code 1, reason 0, never
	 * expired and always permitted.
	 */
	public static class PermanentPermission implements IAssetPermission{

		@Override
		public int getResponseCode(){
			return 200;
		}
		

		public String getPermissionString(){
			return "Permitted";
		}
		
		@Override
		public int getPermissionCode(){
			return 1;
		}
		

		public int getReasonCode(){
			return 0;
		}
		

		public boolean isExpired(){
			return false;
		}
		
		@Override
		public boolean isPermitted(){
			return true;
		}
		
	}
	
	public Cursor segmentCursor = null;
	public List<Segment> pendingSegments = null;

	public int lastIndex=0;
	public int position = 0;
	public boolean active;	
	public int totalSize = 0;
	public double fallbackSize = 0.0;
	public boolean legacyMode = false;
	public VirtuosoSegmentedFile.SegmentedFileState fileState;
	
	/**
	 * legacyMode is taken from the inherited kind before the counters are built, and fileState
	 * stays null until initSegmentState runs, so every fileState reader depends on this order.
	 */
	public VirtuosoPelvaRaFile(Context context, Cursor c) {
		super(c);
		legacyMode = (kind.startsWith("U"));
		

		initSegmentState(context);
		// Passes the current active and position values up to the superclass.
		super.setDeleted(active);
		super.setStartCount(position);
		
	}
	@Override
	public boolean isDownloadable() {
		return false;
	}
	
	@Override
	public int getCount() {
		return totalSize;
	}

	@Override
	public void setDeleted(boolean deleted){
		this.active = deleted;
	}
	
	@Override
	public int getHttpStatus(){
		return 0;
	}

	@Override
	public void setRetries(int total){
		// position is also read by getDuration, where the value 10 switches it to the stored
		// current size.
		position = total;
		if(legacyMode) super.setRetries(total);
	}
	
	/**
	 * Returns the value stored in the "position" field.
	 */
	@Override
	public int getRetries(){
		return position;
	}
	
	@Override
	public void setErrorCode(int error){
		//error code is not used for pelvara files.
	}
	
	//this is actually the completed video fragment count
	@Override
	public int getRetryCount(){
		return fileState.completedVideoFragments.get();
		
	}
	
	@Override
	public void setRetryCount(int count){
		if(legacyMode)super.setRetryCount(count);
		fileState.completedVideoFragments.set(count);
	}
	
	@Override
	public int getDownloadCount(){
		return fileState.completedFragments.get();
	}
	@Override
	public void setDownloadCount(int total){
		// totalSize is the value that getCount and getDownloadTime report.
		this.totalSize = total;
	}

	@Override
	public double getBitrate(){
		// The divisor is a double, so a zero duration gives infinity or NaN instead of an
		// exception.
		return this.getDownloadRate()/this.getDuration();
	}
	
	//segments len
	@Override
	public double getDuration(){
		// When position is 10 the stored current size is returned directly and no estimate is
		// made.
		if(position == 10) return currentSize.get();
		
		int completed = fileState.completedVideoFragments.get();
		// With no completed video fragments no average can be formed, so fallbackSize is returned.
		if(completed == 0) return fallbackSize;
		
		double current = currentSize.get();
		// Completed count comes from fileState, total from segmentedFileState. Example: 5,000,000 over 10
		// completed is 500,000 each; with 40 total the result is 20,000,000.
		double avgSegmentSize = current/completed;
		if(Logger.isLoggable(Log.DEBUG))Logger.debug("cur("+current+") comp("+completed+") exp("+segmentedFileState.totalVideoFragments*avgSegmentSize+")");
		
		return segmentedFileState.totalVideoFragments * avgSegmentSize;
	}
	
	@Override
	public void setActiveSegment(int index){
		if(legacyMode) super.setActiveSegment(index);
		fileState.completedFragments.set(index);
	}
	
	/**
	 * Increments and returns the segment error count.
	 */
	@Override
	public int getCurrentSegment(){
		return fileState.segmentErrors.incrementAndGet();
	}
	@Override
	public void setMaxRetries(int total){
		if(legacyMode) super.setMaxRetries(total);
		lastIndex = total;
	}
	
	@Override
	public void setTitle(String title){
		
	}
	
	public final void closeCursor(){
		if(segmentCursor != null){
			if(!segmentCursor.isClosed()) segmentCursor.close();
			// Clearing the field makes repeated calls do nothing.
			segmentCursor = null;
		}
	}
	

	@Override
	public List<ISegment> getAllSegments(Context context) {
		return listSegments(context, "isRaw=0 AND pelvara!=0", null);
	}
	

	/**
	 * Initializes pending and completed segment totals for FP calcs.
	 */
	public final void initSegmentState(Context context)
	{
		// This replaces all counters. Only non-pending pelvara segments are counted. A null
		// segment ends the scan, and on an exception the partial counts are kept.
		fileState = new SegmentedFileState();
		SegmentIterator iterator = null;
		try {
			// The iterator is closed in finally, even when the scan throws part way through.
			iterator = createRequest(context, "pelvara!=0", null);
			while (iterator.hasNext()) {
				VirtuosoFileSegment segment = (VirtuosoFileSegment) iterator.next();
				if (segment == null) break;
				if (segment.isPending()) continue;

				fileState.totalFragments++;
				// Both totals rise together, so right after this scan totalFragments equals
				// totalVideoFragments.
				fileState.totalVideoFragments++;

				// Completed counters rise only for segments where isDownloaded() is true.
				if (segment.isDownloaded()) {
					fileState.completedFragments.incrementAndGet();
					fileState.completedVideoFragments.incrementAndGet();
				}

			}
		} catch(Exception e){
			Logger.warn("Issue fetching segments on FP file state initialisation: "+e.getMessage());
		} finally{
			if(iterator!=null) iterator.close();
		}

	}
	


	public final void loadSegments(Context context,Set<Integer> currentSegments)
	{
		// The previous page's cursor is closed before a new query replaces it.
		closeCursor();

		if(context == null) throw new IllegalArgumentException("Invalid Context");
		ContentResolver resolver = context.getContentResolver();
		// The list is allocated here when null; entries left over from an earlier page are logged
		// and dropped.
		if(pendingSegments == null) notifySegmentsChanged();
		if(pendingSegments.size()>0) {
			if(Logger.isLoggable(Log.DEBUG))Logger.debug("ERROR ERROR ERROR PelvaRa Cache should be empty!!!!!!!!!! ");
			pendingSegments.clear();
		}
		try {		
			// Fetches one page of at most pageSize rows for this asset's uuid, ordered by
			// errorType and then _id, keeping only pending non-raw pelvara rows whose errorType is
			// not 10.
			String order = "errorType ASC, _id ASC LIMIT 0, " + pageSize;
			String whereClause = "isRaw=0 AND pelvara!=0 AND errorType<>10 AND pending=1";
			Uri uri = Uri.parse(FragmentColumns.fragmentUri(clientPackage) + "/parent/" + this.uuid );
			segmentCursor = resolver.query(uri, null, whereClause, null, order);
			// After the loop the cursor stays open in segmentCursor, holding the rows the
			// PelvaRaSegment objects were built from, until closeCursor or clearPending.
			if((segmentCursor == null) || !segmentCursor.moveToFirst()) return; // nothing to do
			do{
				Segment segment = new PelvaRaSegment(segmentCursor,this,legacyMode);			
				//check if this already queued for download.
				if(currentSegments.contains(segment.getId())){
					if(Logger.isLoggable(Log.VERBOSE))Logger.verbose("segment : "+segment.getId()+" for ["+uuid+"] already loaded!! discarding...");
				}else{
					pendingSegments.add(segment);
				}
			}while(segmentCursor.moveToNext());
				
			return;
		} catch (Exception e) {
			// On an exception the list keeps whatever segments were added before the failure.
			Logger.error("problem refreshCursor for ["+uuid+"]", e);
		} 

	}
	
	@Override
	public void updateRange(int start, int end) {
		fileState.totalFragments = start;
		fileState.totalVideoFragments = end;
		
	}

	@Override
	public boolean checkStorage(Context context, Segment segment) {
		// Only valid segments change counters: each valid type-2 segment adds one completed video
		// fragment whether or not it is available. Unavailable ones also go through the inherited
		// check, and available ones are unflagged. The result of attemptRecovery is returned in
		// every case.
		if(segment.isValid()){
			if(!segment.isAvailable()){
				if (segment.getType() == 2) fileState.completedVideoFragments.getAndIncrement();
				super.checkStorage(context, segment);
			}else{
				segment.setFlagged(false);
				if (segment.getType() == 2)fileState.completedVideoFragments.getAndIncrement();
			}
		}
		return segment.attemptRecovery(context, false);
		
	}
	
	@Override
	public void flushSegments()
	{
		// Resets the counter that getCurrentSegment increments and getRenditionCount reads.
		fileState.segmentErrors.set(0);
	}

	@Override
	public void setLastUpdate(long lastUpdate) {
		// ignore - not used for fp assets
	}
	
	@Override
	public ContentValues toContentValues(){
		ContentValues values;
		if(legacyMode){
			// fileState is copied into segmentedFileState first so super.toContentValues writes the current
			// counts.
			segmentedFileState.completedFragments.set(fileState.completedFragments.get());
			segmentedFileState.completedVideoFragments.set(fileState.completedVideoFragments.get());
			segmentedFileState.totalFragments = fileState.totalFragments;
			segmentedFileState.totalVideoFragments = fileState.totalVideoFragments;
			values = super.toContentValues();
			values.put("errorType", 0);
		}else{
			values = new ContentValues();
			// The fragment count columns in this branch come from segmentedFileState, while
			// expectedSize and the bitrate are derived from fileState through getDuration.
			values.put("currentSize",getDownloadRate());
			values.put("expectedSize",getDuration());
			values.put("contentLength",getProgress());
			values.put("filePath",getManifestUrl());
			values.put("hlsFragmentCompletedCount",segmentedFileState.completedFragments.get());
			values.put("hlsVideoFragmentCompletedCount",segmentedFileState.completedVideoFragments.get());
			values.put("hlsVideoFragmentCount",segmentedFileState.totalVideoFragments);
			values.put("hlsFragmentCount",segmentedFileState.totalFragments);
			values.put("httpStatusCode",retries);
			values.put("protected",protectedContent);
			values.put("unsupportedProtection",unsupportedProtection);
			values.put("protectionUuid",protectionUuid);
			values.put("hasAllLicenses",hasAllLicenses);
			// The bitrate is stored as its raw IEEE 754 long bits, so a reader must convert it
			// back with Double.longBitsToDouble.
			values.put("activePercentOfDownloads",Double.doubleToRawLongBits(getBitrate()));
			values.put("pelvara",isPaused());
			values.put("pelvaRaReady",isStopped());			
		}
		// Both branches clear the stored download permission, matching the fixed permission that
		// getPermission returns.
		values.put("downloadPermissionCode",0);
		values.put("downloadPermissionResponse",(String)null);
		
		return values;
	}
	
	@Override
	public IAssetPermission getPermission() {
		// A new instance is created on each call.
		return new PermanentPermission();
	}

	/**
	 * Ignored, as fast play permissions are always permanent.
	 */
	@Override
	public void setPermission(IAssetPermission permission){
		
	}
	@Override
	public int getRenditionCount() {
		return fileState.segmentErrors.get();
	}
	@Override
	public int getFailedSegments() {
		return fileState.completedFragments.get();
	}
	@Override
	public int getDownloadedSegments() {
		return fileState.totalFragments;
	}

	@Override
	public SegmentIterator getSegmentIterator(Context context) {
		return createRequest(context, "isRaw=0 AND pelvara!=0", null);
	}

	@Override
	public void notifySegmentsChanged() {
		if(pendingSegments == null) pendingSegments = new ArrayList<>(pageSize);
	}
	
	@Override
	public Segment getSegment(Context context, Set<Integer> currentSegments)
	{
		// The list is refilled only when it is null or empty, and a non-empty load is followed by
		// a recount of totals in deleteSegments. A null context throws IllegalArgumentException
		// from loadSegments.
		if (pendingSegments == null || pendingSegments.isEmpty()) {
			loadSegments(context, currentSegments);
			if (!pendingSegments.isEmpty()) deleteSegments(context);
		}

		Segment retval = null;

		if (!pendingSegments.isEmpty()) {
			// Segments leave from the front, in cursor order; null is returned when nothing is
			// pending.
			retval = pendingSegments.remove(0);
			if(Logger.isLoggable(Log.VERBOSE) && Logger.isEnabled(Log.VERBOSE)) Logger.verbose("Pelvara sending segment with ID ["+retval.getId()+"]");
		}
		return retval;
	}

	@Override
	public void clearPending()
	{
		// Setting the list to null makes the next getSegment allocate a fresh one through
		// loadSegments.
		closeCursor();
		if( pendingSegments != null){
			pendingSegments.clear();
			pendingSegments = null;
		}
	}
	
	@Override
	public String getUrl2(){
		return null;
	}
	
	@Override
	public long getDownloadTime() {
		return totalSize;
	}
	@Override
	public int getType() {
		return 10;
	}
	@Override
	public void prepare(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Counts this asset's non-raw rows with errorType 10 and stores that count as
		// completedFragments through setActiveSegment, which also forwards it in legacy mode. The
		// client package here comes from the given context, not from the clientPackage field.
		String whereClause = "errorType=10 AND isRaw=0";
		Cursor cursor = null;
		try{
			Uri uri = Uri.parse(FragmentColumns.fragmentUri(CommonUtil.getClientPackage(context)) + "/parent/" + getIdentifierString() );
			cursor = resolver.query(uri, new String[] {"_id"}, whereClause, null, null);
			if( cursor != null ){
				int complete = cursor.getCount();
				if(Logger.isLoggable(Log.VERBOSE))Logger.verbose("setting completed to value from db. old =  "+this.getSegmentIndex()+" dbcompleted = "+complete);
				setActiveSegment(complete);
			}
		} catch (Exception e1) {
			// A failed query is only logged, so the completed count keeps its earlier value.
			Logger.warn("Failed to update completed counts: "+e1.getMessage());
		} finally{
			if(cursor!=null &&!cursor.isClosed()) cursor.close();
		}
		
	}
	
	@Override
	public void deleteSegments(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(FragmentColumns.fragmentUri(clientPackage) + "/parent/" + this.uuid );

			//get counts of these segments so they can be written to the asset.
			int completedFrags = 0;	int verifiedFrags = 0;
			// Counts every non-raw pelvara row of this asset, and counts the rows with fileType 2
			// separately as video fragments.
			cursor = resolver.query(uri, null, "isRaw=0 AND pelvara!=0", null, null);
			if((cursor != null) && cursor.moveToFirst()){
				completedFrags = cursor.getCount();
				int fileType = cursor.getColumnIndex("fileType");
				do{
					if (cursor.getInt(fileType) == 2) verifiedFrags++;					
				}while(cursor.moveToNext());
				
				// Totals only grow, in both fileState and segmentedFileState: with 12 rows, 8 of
				// them of type 2, and stored totals of 10 and 9, the totals become 12 and 9.
				if(completedFrags>fileState.totalFragments) fileState.totalFragments = completedFrags;
				if(verifiedFrags>fileState.totalVideoFragments) fileState.totalVideoFragments = verifiedFrags;
				
				if(completedFrags>segmentedFileState.totalFragments) segmentedFileState.totalFragments = completedFrags;
				if(verifiedFrags>segmentedFileState.totalVideoFragments) segmentedFileState.totalVideoFragments = verifiedFrags;
			}
		} catch (Exception e) {
			// On failure the exception is logged and the totals keep the values they had before
			// it.
			Logger.warn("Failed to update count totals for asset in sanity checker: "+e.getMessage());
		} finally{
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	

}
