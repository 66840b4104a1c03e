package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.database.Cursor;

import timing.TimeProvider;

/**
 * Size and completion follow fast play rules only when pelvara is 2 and skipPelvaRa is false.
 * Otherwise the segment base class behaviour applies.
 */
public class PelvaRaSegment extends VirtuosoSegmentedFile.VirtuosoFileSegment {

   /** Causes fast play to be skipped on behalf of the owning segmented file */
   public final boolean skipPelvaRa;
   /** This links to the PelvaRa data for fast play operations */
   public VirtuosoSegmentedFile.SegmentedFileState fileState;
   /** Retry count of this segment */
   public int retryCount = 0;
   
	public PelvaRaSegment(Cursor cursor, VirtuosoSegmentedFile asset, boolean skipPelvaRa){
		super(cursor, asset);
		this.skipPelvaRa = skipPelvaRa;
		// The owning asset must be a VirtuosoPelvaRaFile, or this cast throws ClassCastException.
		this.fileState = ((VirtuosoPelvaRaFile)asset).fileState;
	}
	
	@Override
	public double getCurrentSize() {
		if (skipPelvaRa) {
			return super.getCurrentSize();
		}
		if  (pelvara == 2) {
			return currentSize;
		} else {
			return super.getCurrentSize();
		}
	}

	@Override
	public void markComplete() {
		// The count goes up before any branch, so every call is counted, including skipped fast
		// play and repeated calls.
		fileState.completedFragments.incrementAndGet();
		if (skipPelvaRa) {
			super.markComplete();
			return;
		}
		if (pelvara == 2) {
			completeTime = new TimeProvider().getClock().currentTimeMillis();
			errorType = 10;
			pending = false;
			contributed = true;
			// only adopt the expected size once it is known
			if (expectedSize > -1) {
				currentSize = expectedSize;
			}
		} else {
			super.markComplete();
		}
	}

	@Override
	public ContentValues toContentValues(boolean short_form) {
		// Builds the values from scratch with a fixed set of columns rather than calling the base
		// class.
		ContentValues cv = new ContentValues();
		cv.put("currentSize", currentSize);
		cv.put("expectedSize", expectedSize);
		cv.put("contentLength", contentLength);
		cv.put("errorType", errorType);
		cv.put("httpStatusCode", httpStatusCode);
		cv.put("filePath", filePath);
		cv.put("pending", pending?1:0);
		cv.put("fileType", fileType);
		cv.put("fileSubtype", fileSubtype);
		cv.put("mimeType", mimeType);
		// completeTime is written only once it is above 1, so an update leaves the stored column
		// untouched until completion is recorded.
		if (completeTime > 1) {
			cv.put("completeTime", (long)completeTime);
		}
		cv.put("pelvara", pelvara);
		cv.put("fpBitRate", fpBitRate);
		return cv;
	}

	/**
	 * Set the downloaded size for this file. Fast play segments store the
	 * size directly, all others defer to the segment implementation.
	 * @param size  the downloaded size to set.
	 */
	@Override
	public void setCurrentSize(double size) {
		if (skipPelvaRa) {
			super.setCurrentSize(size);
			return;
		}
		if (pelvara == 2) {
			// In fast play mode the size is stored exactly as given, bypassing the base class.
			currentSize = size;
		} else {
			super.setCurrentSize(size);
		}
	}

}
