/*
 * Models a single-file download and moves it between three forms: a file-table row (read by
 * loadRow, written by toContentValues), a Parcel (readFromParcel and writeToParcel, in matching
 * order), and the live object that configure wires to a monitor, a store and a context. Several
 * columns are held twice, in a field of this class and in an inherited field (errorType and state,
 * pending and deletable, contentState and kind, httpStatusCode and priority). loadRow and the
 * setters keep each pair equal, while toContentValues writes the inherited one. Path helpers split
 * the stored file path into a directory and a name.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;

import java.net.MalformedURLException;
import java.net.URL;

import fs.DownloadMonitor;
import fs.KeyValueStore;

/**
 * A single-file asset (identifier type 1): one remote url downloaded to one local file. Stored as a
 * row of the file table; the Cursor constructor and toContentValues use the same columns.
 */
public class VirtuosoFile extends VirtuosoAsset implements IEngVFile {

	public String mimeType;
	public String metadata;
	public String parentUuid;
	/**
	 * -1 until the content length is known.
	 */
	public long contentLength = -1L;
	public int errorType = 0;
	public String additionalInfo;
	public boolean pending = true;
	public int fileType = 0;
	public long completeTime = 0L;
	public int contentState = 0;
	public int httpStatusCode = 0;
	public int retryCount = 0;
	public String extraData;
	public boolean removed = false;
	/**
	 * endTime, like metadata, additionalInfo, fileType, retryCount and extraData, travels in the
	 * parcel but is not among the columns toContentValues writes, so it does not survive a round
	 * trip through the file table.
	 */
	public long endTime = -1L;

	/**
	 * Transient, so they are neither parcelled nor stored; they stay null until configure is
	 * called on this instance.
	 */
	public transient DownloadMonitor monitor;
	public transient KeyValueStore store;
	public transient Context context;

	/**
	 * Reads the inherited fields and then this class's own from the parcel, so type and subtype
	 * come from the parcel rather than being fixed at 1.
	 */
	public VirtuosoFile(Parcel in) {
		super();
		readFromParcel(in);
	}

	/**
	 * Starts as type 1, subtype 0; a contentType or subContentType column in the cursor then
	 * overwrites them.
	 */
	public VirtuosoFile(Cursor c) {
		super(1, 0);
		loadRow(c);
	}

	public VirtuosoFile(String url, String id) {
		super(1, 0);
		// A null argument leaves the inherited url or id as it is instead of passing null to the
		// setter.
		if (url != null) setAssetUrl(url);
		if (id != null) setAssetId(id);
	}

	public VirtuosoFile(String url, String sourceId, double expectedSize, String mimeType, String parentUuid) {
		super(1, 0);
		if (url != null) setAssetUrl(url);
		if (sourceId != null) setAssetId(sourceId);
		// expectedSize is taken as given, with no check for a negative or unknown size.
		this.expectedSize = expectedSize;
		this.mimeType = mimeType;
		this.parentUuid = parentUuid;
	}

	/** Reads the columns of a file-table row that are present in the cursor. */
	public void loadRow(Cursor c) {
		// A null cursor leaves every field unchanged. Each column is looked up by name and read
		// only when present, so a cursor with a narrow projection updates just those fields; the
		// cursor must already be positioned on a row.
		if (c == null) return;
		int i;
		if ((i = c.getColumnIndex("_id")) >= 0) assignedId = c.getInt(i);
		// A null uuid in the row keeps the uuid the object already has.
		if ((i = c.getColumnIndex("uuid")) >= 0 && c.getString(i) != null) uuid = c.getString(i);
		if ((i = c.getColumnIndex("contentType")) >= 0) type = c.getInt(i);
		if ((i = c.getColumnIndex("subContentType")) >= 0) subtype = c.getInt(i);
		if ((i = c.getColumnIndex("assetUrl")) >= 0) assetUrl = c.getString(i);
		if ((i = c.getColumnIndex("assetId")) >= 0) assetId = c.getString(i);
		if ((i = c.getColumnIndex("description")) >= 0) title = c.getString(i);
		if ((i = c.getColumnIndex("expectedSize")) >= 0) expectedSize = c.getDouble(i);
		if ((i = c.getColumnIndex("currentSize")) >= 0) currentSize.set(c.getDouble(i));
		if ((i = c.getColumnIndex("contentLength")) >= 0) contentLength = c.getLong(i);
		if ((i = c.getColumnIndex("filePath")) >= 0) fileName = c.getString(i);
		if ((i = c.getColumnIndex("mimeType")) >= 0) mimeType = c.getString(i);
		if ((i = c.getColumnIndex("parentUuid")) >= 0) parentUuid = c.getString(i);
		// The errorType column fills both the inherited state and errorType, so getStartCount and
		// getErrorType agree after loading.
		if ((i = c.getColumnIndex("errorType")) >= 0) { state = c.getInt(i); errorType = state; }
		if ((i = c.getColumnIndex("errorCount")) >= 0) errorCount = c.getLong(i);
		if ((i = c.getColumnIndex("completeTime")) >= 0) completeTime = c.getLong(i);
		// Only the stored value 1 reads as pending. deletable mirrors it because toContentValues
		// writes the pending column from deletable.
		if ((i = c.getColumnIndex("pending")) >= 0) { pending = c.getInt(i) == 1; deletable = pending; }
		// Both pairs are kept equal for the same reason: toContentValues writes kind and priority,
		// not contentState and httpStatusCode.
		if ((i = c.getColumnIndex("contentState")) >= 0) { contentState = c.getInt(i); kind = contentState; }
		if ((i = c.getColumnIndex("httpStatusCode")) >= 0) { httpStatusCode = c.getInt(i); priority = httpStatusCode; }
		if ((i = c.getColumnIndex("customHeaders")) >= 0) headers = c.getString(i);
		if ((i = c.getColumnIndex("startWindow")) >= 0) windowStart = c.getLong(i);
		if ((i = c.getColumnIndex("endWindow")) >= 0) windowEnd = c.getLong(i);
		if ((i = c.getColumnIndex("eap")) >= 0) playbackEnd = c.getLong(i);
		if ((i = c.getColumnIndex("ead")) >= 0) playbackStart = c.getLong(i);
		if ((i = c.getColumnIndex("firstPlayTime")) >= 0) lastModified = c.getLong(i);
		if ((i = c.getColumnIndex("assetDownloadLimit")) >= 0) flags = c.getInt(i);
		if ((i = c.getColumnIndex("adSupport")) >= 0) progress = c.getInt(i);
		if ((i = c.getColumnIndex("hlsRetryCount")) >= 0) retries = c.getInt(i);
		// Any non-zero value counts as removed.
		if ((i = c.getColumnIndex("removed")) >= 0) removed = c.getInt(i) != 0;
		// The column holds the permission as text; Common.PermissionCodec turns it back into an
		// object, which is cast to IAssetPermission.
		if ((i = c.getColumnIndex("downloadPermissionResponse")) >= 0)
			permission = (IAssetPermission) Common.PermissionCodec.deserialize(c.getString(i));
	}

	/** The file-table columns of this asset, as the content provider stores them. */
	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("contentType", type);
		cv.put("subContentType", subtype);
		cv.put("assetUrl", assetUrl);
		cv.put("assetId", assetId);
		cv.put("description", title);
		// Sizes are cast to long, so a fraction is dropped: a current size of 1024.7 is stored as
		// 1024.
		cv.put("expectedSize", (long) expectedSize);
		cv.put("currentSize", (long) currentSize.get());
		cv.put("contentLength", contentLength);
		cv.put("filePath", fileName);
		cv.put("mimeType", mimeType);
		cv.put("parentUuid", parentUuid);
		cv.put("errorType", state);
		cv.put("errorCount", errorCount);
		// completeTime is left out while 0 or negative, so an update built from these values keeps
		// whatever time the row already has.
		if (completeTime > 0) cv.put("completeTime", completeTime);
		// The column comes from deletable, not from the pending field; setPending and loadRow keep
		// the two equal.
		cv.put("pending", deletable);
		cv.put("contentState", kind);
		cv.put("httpStatusCode", priority);
		cv.put("customHeaders", headers);
		cv.put("startWindow", windowStart);
		cv.put("endWindow", windowEnd);
		cv.put("eap", playbackEnd);
		cv.put("ead", playbackStart);
		cv.put("firstPlayTime", lastModified);
		cv.put("assetDownloadLimit", flags);
		cv.put("adSupport", progress);
		cv.put("hlsRetryCount", retries);
		cv.put("removed", removed ? 1 : 0);
		// Serialized with the same codec loadRow uses to read the column back.
		cv.put("downloadPermissionResponse", Common.PermissionCodec.serialize(permission));
		return cv;
	}

	@Override
	public void configure(DownloadMonitor hub, KeyValueStore store, Context c) {
		this.monitor = hub;
		this.store = store;
		this.context = c;
	}

	@Override
	public String getFileName2() {
		// Returns the part after the last slash, e.g. "/data/m/a.mp4" gives "a.mp4"; a path
		// without a slash is returned whole.
		if (fileName == null) return null;
		int slash = fileName.lastIndexOf('/');
		return slash < 0 ? fileName : fileName.substring(slash + 1);
	}

	@Override
	public String getFilePath() {
		return fileName;
	}

	@Override
	public String getFilePath2() {
		if (fileName == null) return null;
		int slash = fileName.lastIndexOf('/');
		// Returns the directory with its trailing slash, e.g. "/data/m/a.mp4" gives "/data/m/"; a
		// path without a slash gives the empty string.
		return slash < 0 ? "" : fileName.substring(0, slash + 1);
	}

	@Override
	public void setFileName(String fileName) {
		// Goes through the inherited setFilePath, so the name is stored in fileName, the field the
		// path helpers and the filePath column use.
		setFilePath(fileName);
	}

	@Override
	public void setUrl(String url) {
		setAssetUrl(url);
	}

	@Override
	public URL getUrl() throws MalformedURLException {
		// Returns null when no url is set; a url that does not parse throws MalformedURLException
		// instead.
		return assetUrl == null ? null : new URL(assetUrl);
	}

	public String getAssetUrl() {
		return assetUrl;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setEndTime(long t) {
		this.endTime = t;
	}

	@Override
	public boolean isDeleted() {
		return removed;
	}

	@Override
	public long getTimeStamp() {
		return lastModified;
	}

	@Override
	public int getStartCount() {
		// Returns the inherited state, which loadRow and setErrorType fill from the errorType
		// column.
		return state;
	}

	@Override
	public int getMaxRetries() {
		return retries;
	}

	@Override
	public String getMimeType() {
		// Falls back to the inherited mime type when none was stored for this file.
		return mimeType != null ? mimeType : super.getMimeType();
	}

	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getMetadata() { return metadata; }
	public void setMetadata(String metadata) { this.metadata = metadata; }
	public double getCurrentSize() { return currentSize.get(); }
	public void setCurrentSize(double size) { currentSize.set(size); }
	/**
	 * The double is truncated, so 1500.9 bytes reads as 1500.
	 */
	public long getExpectedSize() { return (long) expectedSize; }
	public void setExpectedSize(double size) { expectedSize = size; }
	public long getContentLength() { return contentLength; }
	public void setContentLength(long length) { contentLength = length; }
	public int getErrorType() { return errorType; }
	/**
	 * Sets state as well, so getStartCount and the errorType column follow the new value.
	 */
	public void setErrorType(int type) { errorType = type; state = type; }
	public String getAdditionalInfo() { return additionalInfo; }
	public void setAdditionalInfo(String info) { additionalInfo = info; }
	public long getErrorCount() { return errorCount; }
	public void setErrorCount(long count) { errorCount = count; }
	public boolean isPending() { return pending; }
	/**
	 * deletable is set with pending because toContentValues writes the pending column from
	 * deletable.
	 */
	public void setPending(boolean pending) { this.pending = pending; deletable = pending; }
	public int getFileType() { return fileType; }
	public void setFileType(int fileType) { this.fileType = fileType; }
	/**
	 * Goes through setSequence; the row id that loadRow reads from _id is kept separately in
	 * assignedId.
	 */
	public void setId(int id) { setSequence(id); }
	public long getCompleteTime() { return completeTime; }
	public void setCompleteTime(long time) { completeTime = time; }
	public int getContentState() { return contentState; }
	/**
	 * kind follows so the contentState column is written with the new value.
	 */
	public void setContentState(int contentState) { this.contentState = contentState; kind = contentState; }
	public int getHttpStatusCode() { return httpStatusCode; }
	/**
	 * priority follows so the httpStatusCode column is written with the new value.
	 */
	public void setHttpStatusCode(int code) { httpStatusCode = code; priority = code; }
	public void setRetryCount(int count) { retryCount = count; }
	public String getExtraData() { return extraData; }
	public void setExtraData(String data) { extraData = data; }

	/** Whether the file may be handed to another owner (ad media files may not). */
	public boolean isTransferable() {
		return true;
	}

	/****************************************************
	 Parcel support: the asset fields first, then the file's own, in the same order both ways.
	 ****************************************************/

	@Override
	public void readFromParcel(Parcel src) {
		// Must read in exactly the order writeToParcel writes; a new field has to be added at the
		// same place in both, or every later value is read into the wrong field.
		super.readFromParcel(src);
		mimeType = readNullableString(src);
		metadata = readNullableString(src);
		parentUuid = readNullableString(src);
		contentLength = src.readLong();
		errorType = src.readInt();
		additionalInfo = readNullableString(src);
		// Booleans travel as ints, 1 for true; any other value reads as false.
		pending = src.readInt() == 1;
		fileType = src.readInt();
		completeTime = src.readLong();
		contentState = src.readInt();
		httpStatusCode = src.readInt();
		retryCount = src.readInt();
		extraData = readNullableString(src);
		removed = src.readInt() == 1;
		endTime = src.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeNullableString(dest, mimeType);
		writeNullableString(dest, metadata);
		writeNullableString(dest, parentUuid);
		dest.writeLong(contentLength);
		dest.writeInt(errorType);
		writeNullableString(dest, additionalInfo);
		dest.writeInt(pending ? 1 : 0);
		dest.writeInt(fileType);
		dest.writeLong(completeTime);
		dest.writeInt(contentState);
		dest.writeInt(httpStatusCode);
		dest.writeInt(retryCount);
		writeNullableString(dest, extraData);
		dest.writeInt(removed ? 1 : 0);
		dest.writeLong(endTime);
	}

	@Override
	public String toString() {
		return "VirtuosoFile:[ uuid: " + uuid + ", asset: " + assetId + ", path: " + fileName + "]";
	}
}
