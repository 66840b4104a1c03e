package download.service;

import android.content.ContentValues;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;

/**
 * Adds write access and download lifecycle to ISegment. It provides setters for status, index, key
 * and paths, state checks such as isPlayable, isComplete and isRecoverable, and attemptRecovery.
 */
public interface Segment extends ISegment {

    /**
     * Gets the index of this segment.
     *
     * @return index of this segment
     */
    int getIndexValue();

    /**
     * Sets the target index of this segment
     *
     * @param index  the index value
     */
    void setIndex(int index);


    /**
     * Sets the status for this segment
     *
     * @param status the new status
     */
    void setStatus(int status);

    /**
     * Marks that this segment has started downloading
     */
    void markStarted();

    /**
     * Determines whether this segment is ready to be played.
     *
     * @return true if playable, false otherwise
     */
    boolean isPlayable();

    /**
     * Determines whether this segment is complete.
     *
     * @return true if complete, false otherwise
     */
    boolean isComplete();

    /**
     * Attempts to recover this segment.
     *
     * @param context context
     * @param forceSegmentRetry whether to force segment retry
     * @return true if recovery possible, false otherwise
     */
    boolean attemptRecovery(Context context, boolean forceSegmentRetry);

    /**
     * Determines whether this segment is in a recoverable state.
     *
     * @return true if recoverable, false otherwise
     */
    boolean isRecoverable();

    /**
     * Determines whether this segment is valid (has all needed data and is available).
     *
     * @return true if valid, false otherwise
     */
    boolean isValid();


    /**
     * Gets the title to use when logging.
     *
     * @return the title to use when logging
     */
    String getTitle();


    /**
     * Gets the checksum value to verify.
     *
     * @return the checksum value to verify
     */
    String getChecksum();

    /**
     * Sets whether this segment is removed
     */
    void setRemoved(boolean removed);

    /**
     * Sets the mime type on this segment
     */
    void setMimeType(String mime);


    /**
     * Gets the duration of this segment
     *
     * @return duration
     */
    long getDuration();

    void setFlagged(boolean flagged);

    /**
     * Returns nothing, so any outcome is visible only through the state of the segments
     * afterwards.
     */
    void downloadTo(Context context, Segment segment);

    void setRate(double rate);

    void setExpired(boolean exp);

    boolean isActive();

    boolean isCached();

    /**
     * Gets the original content type
     *
     * @return original content type
     */
    String getContentType();

    /**
     * Sets a new key on this segment.
     *
     * @param keyString url encoding for the new key
     */
    void setKey(String keyString);

    /**
     * Sets the actual download path on-disk in which this segment was downloaded.
     *
     * @param path path to on-disk data
     */
    void setLocalPath(String path);

    /**
     * Gets data which identifies this segment.
     *
     * @return the segment hash
     */
    String getHash();

    /**
     * Resets this segment to a basic state.
     */
    void reset();

    /**
     * The error count is a separate value from getRetryCount, the current retry count.
     */
    int getErrorCount();

    /**
     * Takes a boolean, so completion can be cleared as well as set. reset returns the segment to a
     * basic state.
     */
    void setCompleted(boolean status);

    /**
     * Gets the encoding key needed to decrypt this segment
     *
     * @return the encoding key used to decrypt this segment
     */
    String getEncodingKey();

    /**
     * Gets the type of the segment
     *
     * @return segment type
     */
    int getType();

    /**
     * Gets the state of this segment
     *
     * @return this segment's state
     */
    SegmentState getState();

    /**
     * Gets the current retry count of this segment.
     *
     * @return current retry count of this segment
     */
    int getRetryCount();

    void setSpeed(double rate);

    void setLatitude(double lat);

    void setName(String name);

    /**
     * isValid counts availability as one part of validity, so a valid segment must also be
     * available.
     */
    boolean isAvailable();

    /**
     * Gets a ContentValues object containing segment data
     *
     * @param all whether all segment data is required or not
     * @return a ContentValues object containing segment data
     */
    ContentValues toContentValues(boolean all);

    /**
     * Gets segment url path
     *
     * @return segment url path
     */
    String getUrlPath();

    /**
     * Gets the segment's source URL
     *
     * @return source URL
     */
    String getSourceUrl();

    /**
     * Gets the segment's origin
     *
     * @return the segment's origin
     */
    String getOrigin();

    // Members the local playback proxy (service.ProxyRequestHandler) reads and writes.

    /** The stored local path of this segment's file, null until set. */
    String getFilePath();

    /** Sets the local path from the asset directory and the remote file name when none is stored. */
    void generateFilePath();

    /** For a raw manifest element (an HLS tag or a DASH element): its tag name. */
    String getTagName();

    /** For a raw manifest element: its element id; its children carry it as their raw parent. */
    int getRawId();

    /** For a raw manifest element: the element id of its parent element. */
    int getRawParent();

    /** Whether this row is a raw manifest element rather than a media file. */
    boolean isRaw();

    /** The track (sub folder) the segment belongs to. */
    String getSubFolder();

    /** For a raw DASH element: its attributes as written in the manifest. */
    String getAttributes();

    /** For a raw element: the tag's value (HLS) or the element's text (DASH). */
    String getTagValue();

    /** The remote URL the segment is downloaded from. */
    String getRemoteUrl();

    /** Extra data of the row: the key attributes after METHOD and URI (IV=...) for a key. */
    String getExtraData();

    double getExpectedSize();

    void setExpectedSize(double size);

    double getCurrentSize();

    void setCurrentSize(double size);

    /** Writes the segment's row; all = false writes only its download state columns. */
    void save(Context context, boolean all);

    /** Whether the segment was removed from the asset and is left out of playback. */
    boolean isExcluded();

    /** Whether the segment is not part of the stored playback (fast-play only). */
    boolean isSkipped();

    /** Whether this row is an HLS encryption key (it carries the key METHOD). */
    boolean isEncryptionKey();

    /** The key METHOD (for example AES-128) of an encryption key row. */
    String getEncryptionMethod();

    /** The light record the proxy maps request paths to. */
    model.SegmentRecord toRecord();

    /** Whether the segment still waits to be downloaded. */
    boolean isPendingDownload();

    /** The download status code (errorType; 10 = complete). */
    int getDownloadStatus();

    /** Marks the segment as an ad segment that replaces the current ad when downloaded (containsAd 2), or not (0). */
    void setPendingAd(boolean pendingAd);
}
