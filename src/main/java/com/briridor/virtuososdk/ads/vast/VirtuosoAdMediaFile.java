/*
 * Maps a downloadable media file from a parsed VAST ad to and from a database row. One constructor
 * builds it from a parsed media entry, the other from a cursor through loadFromCursor.
 * toContentValues and toUpdateValues produce the columns for a full insert and for a progress
 * update. The file type is set to 9 on both construction paths, and the file is never
 * transferable.
 */
package com.briridor.virtuososdk.ads.vast;

import android.content.ContentValues;
import android.database.Cursor;

import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFile;

import vastparser.VastAd;

import app.injection.DatabaseHolder;

/**
 * Internal class for managing specific VAST media file download details
 */
public class VirtuosoAdMediaFile extends VirtuosoFile {

    /**
     * the source URL that spawned this media file.
     */
    public String sourceUrl;

    /**
     * Create a new instance from a database cursor
     * @param c cursor to get the details from
     */
    public VirtuosoAdMediaFile(Cursor c) {
        // The super call needs the URL and id before loadFromCursor runs; loadFromCursor then
        // reads those two columns again along with every other stored field.
        super(c.getString(c.getColumnIndex("assetUrl")),c.getString(c.getColumnIndex("_id")));
        loadFromCursor(c);
    }

    /**
     * Create a new instance
     * @param sourceUrl the source URL
     * @param info the media file info
     * @param parentID the parent ad ID
     */
    public VirtuosoAdMediaFile(String sourceUrl, VastAd.VastAdsItem.VastAdsMediaData info, String parentID) {
        super(info.url,sourceUrl,-1.0,info.mimeType,parentID);
        setFileType(9);
        this.sourceUrl = sourceUrl;
    }

    /**
     * The cursor must already sit on a row holding each named column. Fields with no column of
     * their own (additional info, retry count and extra data) are reset to empty, zero and null
     * rather than kept.
     */
    public void loadFromCursor(Cursor cursor) {
        setAssetUrl(cursor.getString(cursor.getColumnIndex("assetUrl")));
        setAssetId(cursor.getString(cursor.getColumnIndex("_id")));
        setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        setMimeType(cursor.getString(cursor.getColumnIndex("mimeType")));
        setCurrentSize(cursor.getLong(cursor.getColumnIndex("currentSize")));
        setExpectedSize(cursor.getLong(cursor.getColumnIndex("expectedSize")));
        setContentLength(cursor.getLong(cursor.getColumnIndex("contentLength")));
        setErrorType((int) cursor.getLong(cursor.getColumnIndex("errorType")));
        setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        setAdditionalInfo("");
        setErrorCount(cursor.getLong(cursor.getColumnIndex("errorCount")));
        // Only a stored value of exactly 1 counts as pending; 0 or any other number gives false.
        setPending(cursor.getShort(cursor.getColumnIndex("pending")) == 1);
        setFileType(9);
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        setCompleteTime(cursor.getLong(cursor.getColumnIndex("completeTime")));
        setContentState(cursor.getInt(cursor.getColumnIndex("contentState")));
        setHttpStatusCode(cursor.getInt(cursor.getColumnIndex("httpStatusCode")));
        setRetryCount(0);
        setExtraData(null);
    }

    /**
     * @see VirtuosoFile#isTransferable()
     */
    @Override
    public boolean isTransferable() {
        return false;
    }

    /**
     * @return ContentValues instance for this media file
     */
    public ContentValues toUpdateValues() {
        // Holds only the columns that change while a download progresses. assetUrl, metadata and
        // contentState are left out, so an update with these values keeps them as stored.
        ContentValues cv = new ContentValues();
        cv.put("errorType", getErrorType());
        cv.put("currentSize", getCurrentSize());
        cv.put("expectedSize", getExpectedSize());
        cv.put("contentLength", getContentLength());
        cv.put("filePath", getFilePath());
        cv.put("mimeType", getMimeType());
        cv.put("errorCount", getErrorCount());
        cv.put("pending", isPending());
        cv.put("completeTime", getCompleteTime());
        cv.put("httpStatusCode", getHttpStatusCode());
        // modifyTime comes from the database's own clock when these values are built.
        DatabaseHolder dh = new DatabaseHolder();
        long modtime = dh.getDatabase().currentTime();
        cv.put("modifyTime", modtime);
        return cv;
    }

    @Override
    public ContentValues toContentValues() {
        // Full column set for a new row: the update columns plus assetUrl, metadata and
        // contentState, but no _id and no modifyTime.
        ContentValues cv = new ContentValues();
        cv.put("assetUrl", getAssetUrl());
        cv.put("metadata", getMetadata());
        cv.put("errorType",getErrorType());
        cv.put("expectedSize", getExpectedSize());
        cv.put("contentLength", getContentLength());
        cv.put("currentSize", getCurrentSize());
        cv.put("filePath", getFilePath());
        cv.put("mimeType", getMimeType());
        cv.put("errorCount", getErrorCount());
        cv.put("pending", isPending());
        cv.put("completeTime", getCompleteTime());
        cv.put("contentState", getContentState());
        cv.put("httpStatusCode", getHttpStatusCode());
        return cv;
    }

}
