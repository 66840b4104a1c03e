/*
 * Models a segmented download as one file-table row plus many fragment-table rows. Creation fixes
 * a per-uuid directory; segment rows are then inserted from parsed HLS streams (attachSegment,
 * downloadSegments, refreshSegments) or, for DASH, by DashRowWriter, which stores both the
 * manifest's element tree (isRaw=1) and the media files (isRaw=0). The engine pulls pending
 * segments page by page through getSegment, and each VirtuosoFileSegment writes its own progress
 * back to its row by id. The counters in SegmentedFileState grow on each insert, can be rebuilt
 * from the table by updateSegmentCounts, and travel through both the row and the parcel.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.AncillaryFile;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ads.store.FragmentColumns;
import app.manifest.HlsAssetContext;
import dash.MediaPresentation;
import download.service.Segment;
import download.service.SegmentState;
import engine.SegmentCursor;
import engine.SegmentIterator;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import hls.stream.SegmentItem;
import hls.stream.StreamItem;
import model.SegmentRecord;

/**
 * A segmented (HLS or DASH) asset, identifier type 4. The asset is a row of the file table; its
 * segments are rows of the fragment table under /fragment/parent/&lt;uuid&gt;, each read back as a
 * {@link VirtuosoFileSegment}. Segment files live in the asset's local directory (the manifest url),
 * named "&lt;segment id&gt;-&lt;remote file name&gt;", and are served by the local proxy.
 */
public class VirtuosoSegmentedFile extends VirtuosoAsset implements IEngVSegmentedFile {

	/** Fragment counters of an asset: totals from the manifest, completions from the downloads. */
	public static class SegmentedFileState {
		/**
		 * Completion and error counts are AtomicIntegers so they can change without locking; the
		 * totals are plain ints, set while rows are created or recounted.
		 */
		public final AtomicInteger completedFragments = new AtomicInteger(0);
		public final AtomicInteger completedVideoFragments = new AtomicInteger(0);
		public final AtomicInteger segmentErrors = new AtomicInteger(0);
		/**
		 * Each insert path adds one per stored media row; updateSegmentCounts replaces these
		 * totals with counts of isRaw=0 rows.
		 */
		public int totalFragments = 0;
		public int totalVideoFragments = 0;
	}

	/** Rows read per page when segments are handed out for download. */
	public static final int DEFAULT_PAGE_SIZE = 20;

	/** Playlist kind and version tag ("VOD", "U3"); a version starting with "U" marks the legacy layout. */
	public String playlistType = "VOD";
	/**
	 * This String is the version tag (hlsVersion column) and hides the inherited int kind; the
	 * contentState column goes to super.kind instead.
	 */
	public String kind = "";
	public String userId;
	public boolean downloadDrm;
	public boolean allow3G = true;
	/**
	 * Derived in loadRow from playlistType: true for "EVENT" or "LIVE" in any case.
	 */
	public boolean live;
	/**
	 * Holds the asset's local directory ending in "/" (see initNew); getLocalPath2 returns it and
	 * the row stores it in the filePath column.
	 */
	public String manifestUrl;
	public String manifestString;
	public long bitrate;
	public long audioBitrate;
	public long maxSegmentSize;
	public long targetDuration;
	public String resolution;
	public long modifyTime;
	public long completeTime;
	public boolean protectedContent;
	public boolean unsupportedProtection;
	public String protectionUuid;
	public boolean hasAllLicenses;
	public boolean removed;
	public long endTime = -1L;
	/**
	 * Upper bound on how many segments one refill of pendingPage takes.
	 */
	public int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * segmentStart skips that many leading segments in downloadSegments; segmentTotal caps how
	 * many are stored after them, where -1 or 0 means no cap.
	 */
	public int segmentStart = 0;
	public int segmentTotal = -1;
	public int downloadedCount = 0;
	public int activeSegment = 0;
	public long rangeStart = -1L;
	public long rangeEnd = -1L;
	public double progressPercent = 0.0;
	public SegmentedFileState segmentedFileState = new SegmentedFileState();
	/**
	 * Segments read from the table but not yet handed out; null or empty makes the next getSegment
	 * query again.
	 */
	public List<Segment> pendingPage = null;

	/**
	 * Transient, so neither parcelled nor stored; set by configure, and ctx falls back to the app
	 * context while context is null.
	 */
	public transient DownloadMonitor monitor;
	public transient KeyValueStore store;
	public transient Context context;

	/**
	 * Field initializers run before readFromParcel, so fields the parcel does not carry (pageSize,
	 * the byte range, manifestString) keep their defaults.
	 */
	public VirtuosoSegmentedFile(Parcel in) {
		super();
		readFromParcel(in);
	}

	/**
	 * Starts as type 4, subtype 0; the row's contentType and subContentType columns may overwrite
	 * them.
	 */
	public VirtuosoSegmentedFile(Cursor c) {
		super(4, 0);
		loadRow(c);
	}

	public VirtuosoSegmentedFile(int subtype) {
		super(4, subtype);
	}

	/** A new DASH asset (subtype 8) for the given caller id, stored under a fresh uuid directory. */
	public static VirtuosoSegmentedFile createSegmentedAsset(String assetId, String userId, boolean downloadDrm) throws AssetCreationFailedException {
		VirtuosoSegmentedFile file = new VirtuosoSegmentedFile(8);
		initNew(file, assetId, userId, downloadDrm);
		return file;
	}

	/** A new HLS asset (subtype 6). */
	public static VirtuosoSegmentedFile createHlsSegmentedFile(String assetId, String userId, boolean downloadDrm, boolean allow3G) throws AssetCreationFailedException {
		VirtuosoSegmentedFile file = new VirtuosoSegmentedFile(6);
		initNew(file, assetId, userId, downloadDrm);
		// allow3G is only set here, after initNew, so a failed creation never gets that far.
		file.allow3G = allow3G;
		return file;
	}

	static void initNew(VirtuosoSegmentedFile file, String assetId, String userId, boolean downloadDrm) throws AssetCreationFailedException {
		// The id is validated before anything else, so an invalid id fails before storage is
		// looked up.
		try {
			file.setAssetId(assetId);
		} catch (IllegalArgumentException e) {
			// Turns the setter's IllegalArgumentException into the checked creation failure the
			// callers declare.
			throw new AssetCreationFailedException("Invalid asset id", e.getMessage());
		}
		file.userId = userId;
		// The caller's group id (the app's metadata) is the asset's description, where the app reads it.
		file.title = userId;
		file.downloadDrm = downloadDrm;
		// The DRM flag also marks the asset as protected; setPreserveContent writes the same
		// protectedContent field later.
		file.protectedContent = downloadDrm;
		file.state = -3;
		Context c = CommonUtil.getAppContext();
		// Without an app context the media path stays null and creation fails on the next line, as
		// it does when storage gives an empty path.
		String media = c == null ? null : CommonUtil.StoragePaths.getMediaPath(c, null, false);
		if (TextUtils.isEmpty(media))
			throw new AssetCreationFailedException("No media storage available for asset " + assetId);
		// The directory is the media path plus the uuid, e.g. media "/m" and uuid "abc" give
		// "/m/abc/"; segment files and the generated playlist go below it.
		file.manifestUrl = media + "/" + file.uuid + "/";
	}

	/** Local path of a stored segment: the asset directory, then "&lt;id&gt;-&lt;remote file name&gt;". */
	public static String buildSegmentPath(SegmentRecord s, IEngVSegmentedFile asset) {
		// Example: segment id 5, remote url ".../v/seg12.ts" and directory "/m/abc" give
		// "/m/abc/5-seg12.ts". A url without a last path segment, or no url, gives "5-".
		String name = s.remoteUrl == null ? "" : Uri.parse(s.remoteUrl).getLastPathSegment();
		if (name == null) name = "";
		String dir = asset.getLocalPath2();
		if (dir == null) dir = "";
		// A missing trailing slash is added so the directory and the file name never run together;
		// an empty directory yields a bare file name.
		if (!dir.isEmpty() && !dir.endsWith("/")) dir += "/";
		return dir + s.segmentId + "-" + name;
	}

	/** Reads the columns of a file-table row that are present in the cursor. */
	public void loadRow(Cursor c) {
		// A null cursor leaves every field unchanged; each column is read only when present, so a
		// narrow projection updates just those fields.
		if (c == null) return;
		int i;
		if ((i = c.getColumnIndex("_id")) >= 0) assignedId = c.getInt(i);
		if ((i = c.getColumnIndex("uuid")) >= 0 && c.getString(i) != null) uuid = c.getString(i);
		if ((i = c.getColumnIndex("contentType")) >= 0) type = c.getInt(i);
		if ((i = c.getColumnIndex("subContentType")) >= 0) subtype = c.getInt(i);
		if ((i = c.getColumnIndex("assetUrl")) >= 0) assetUrl = c.getString(i);
		if ((i = c.getColumnIndex("assetId")) >= 0) assetId = c.getString(i);
		if ((i = c.getColumnIndex("description")) >= 0) title = c.getString(i);
		if ((i = c.getColumnIndex("expectedSize")) >= 0) expectedSize = c.getDouble(i);
		if ((i = c.getColumnIndex("currentSize")) >= 0) currentSize.set(c.getDouble(i));
		// In this class the contentLength column carries estimatedRate, and toContentValues writes
		// it back there.
		if ((i = c.getColumnIndex("contentLength")) >= 0) estimatedRate = c.getDouble(i);
		// The filePath column holds the asset's local directory, kept in manifestUrl.
		if ((i = c.getColumnIndex("filePath")) >= 0) manifestUrl = c.getString(i);
		if ((i = c.getColumnIndex("errorType")) >= 0) state = c.getInt(i);
		if ((i = c.getColumnIndex("errorCount")) >= 0) errorCount = c.getLong(i);
		if ((i = c.getColumnIndex("modifyTime")) >= 0) modifyTime = c.getLong(i);
		if ((i = c.getColumnIndex("completeTime")) >= 0) completeTime = c.getLong(i);
		if ((i = c.getColumnIndex("pending")) >= 0) deletable = c.getInt(i) == 1;
		// super.kind is the inherited int; the String kind of this class is filled from hlsVersion
		// below.
		if ((i = c.getColumnIndex("contentState")) >= 0) super.kind = c.getInt(i);
		if ((i = c.getColumnIndex("httpStatusCode")) >= 0) priority = c.getInt(i);
		if ((i = c.getColumnIndex("customHeaders")) >= 0) headers = c.getString(i);
		if ((i = c.getColumnIndex("startWindow")) >= 0) windowStart = c.getLong(i);
		if ((i = c.getColumnIndex("endWindow")) >= 0) windowEnd = c.getLong(i);
		if ((i = c.getColumnIndex("eap")) >= 0) playbackEnd = c.getLong(i);
		if ((i = c.getColumnIndex("ead")) >= 0) playbackStart = c.getLong(i);
		if ((i = c.getColumnIndex("firstPlayTime")) >= 0) lastModified = c.getLong(i);
		if ((i = c.getColumnIndex("assetDownloadLimit")) >= 0) flags = c.getInt(i);
		if ((i = c.getColumnIndex("adSupport")) >= 0) progress = c.getInt(i);
		if ((i = c.getColumnIndex("hlsRetryCount")) >= 0) retries = c.getInt(i);
		if ((i = c.getColumnIndex("removed")) >= 0) removed = c.getInt(i) != 0;
		// The five counters are restored from the row, so a reloaded asset resumes with the counts
		// last written instead of recounting.
		if ((i = c.getColumnIndex("hlsFragmentCompletedCount")) >= 0) segmentedFileState.completedFragments.set(c.getInt(i));
		if ((i = c.getColumnIndex("hlsVideoFragmentCompletedCount")) >= 0) segmentedFileState.completedVideoFragments.set(c.getInt(i));
		if ((i = c.getColumnIndex("hlsFragmentCount")) >= 0) segmentedFileState.totalFragments = c.getInt(i);
		if ((i = c.getColumnIndex("hlsVideoFragmentCount")) >= 0) segmentedFileState.totalVideoFragments = c.getInt(i);
		if ((i = c.getColumnIndex("segmentErrorCount")) >= 0) segmentedFileState.segmentErrors.set(c.getInt(i));
		if ((i = c.getColumnIndex("bitrate")) >= 0) bitrate = c.getLong(i);
		if ((i = c.getColumnIndex("audio_bitrate")) >= 0) audioBitrate = c.getLong(i);
		if ((i = c.getColumnIndex("resolution")) >= 0) resolution = c.getString(i);
		if ((i = c.getColumnIndex("targetDuration")) >= 0) targetDuration = c.getLong(i);
		if ((i = c.getColumnIndex("manifest_string")) >= 0) manifestString = c.getString(i);
		// A null hlsVersion or playlistType keeps the current value, "" and "VOD" for a fresh
		// object.
		if ((i = c.getColumnIndex("hlsVersion")) >= 0 && c.getString(i) != null) kind = c.getString(i);
		if ((i = c.getColumnIndex("playlistType")) >= 0 && c.getString(i) != null) playlistType = c.getString(i);
		if ((i = c.getColumnIndex("hlsdownloadEncryptionKeys")) >= 0) downloadDrm = c.getInt(i) != 0;
		if ((i = c.getColumnIndex("protected")) >= 0) protectedContent = c.getInt(i) != 0;
		if ((i = c.getColumnIndex("unsupportedProtection")) >= 0) unsupportedProtection = c.getInt(i) != 0;
		if ((i = c.getColumnIndex("protectionUuid")) >= 0) protectionUuid = c.getString(i);
		if ((i = c.getColumnIndex("hasAllLicenses")) >= 0) hasAllLicenses = c.getInt(i) != 0;
		// Two flag columns fill the inherited prepared and stopped fields; any non-zero value
		// counts as true.
		if ((i = c.getColumnIndex("pelvara")) >= 0) prepared = c.getInt(i) != 0;
		if ((i = c.getColumnIndex("pelvaRaReady")) >= 0) stopped = c.getInt(i) != 0;
		if ((i = c.getColumnIndex("downloadPermissionResponse")) >= 0)
			permission = (IAssetPermission) Common.PermissionCodec.deserialize(c.getString(i));
		// Computed after playlistType is read, so a row without that column is judged by the
		// current value ("VOD" by default gives false).
		live = "EVENT".equalsIgnoreCase(playlistType) || "LIVE".equalsIgnoreCase(playlistType);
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
		cv.put("expectedSize", (long) expectedSize);
		cv.put("currentSize", (long) currentSize.get());
		// estimatedRate is cast to long, so its fraction is lost when the row is read back.
		cv.put("contentLength", (long) estimatedRate);
		cv.put("filePath", manifestUrl);
		cv.put("errorType", state);
		cv.put("errorCount", errorCount);
		// completeTime is left out while 0 or negative, so an update keeps a time the row already
		// has.
		if (completeTime > 0) cv.put("completeTime", completeTime);
		cv.put("pending", deletable);
		// The inherited int kind, not the String version tag, which goes to hlsVersion.
		cv.put("contentState", super.kind);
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
		cv.put("hlsFragmentCompletedCount", segmentedFileState.completedFragments.get());
		cv.put("hlsVideoFragmentCompletedCount", segmentedFileState.completedVideoFragments.get());
		cv.put("hlsFragmentCount", segmentedFileState.totalFragments);
		cv.put("hlsVideoFragmentCount", segmentedFileState.totalVideoFragments);
		cv.put("segmentErrorCount", segmentedFileState.segmentErrors.get());
		cv.put("bitrate", bitrate);
		cv.put("audio_bitrate", audioBitrate);
		cv.put("resolution", resolution);
		cv.put("targetDuration", targetDuration);
		cv.put("manifest_string", manifestString);
		cv.put("hlsVersion", kind);
		cv.put("playlistType", playlistType);
		cv.put("hlsdownloadEncryptionKeys", downloadDrm);
		cv.put("protected", protectedContent);
		cv.put("unsupportedProtection", unsupportedProtection);
		cv.put("protectionUuid", protectionUuid);
		cv.put("hasAllLicenses", hasAllLicenses);
		// Stores the raw bits of the double from getBitrate in a long column;
		// Double.longBitsToDouble would restore it exactly, and loadRow does not read this column.
		cv.put("activePercentOfDownloads", Double.doubleToRawLongBits(getBitrate()));
		cv.put("pelvara", prepared);
		cv.put("pelvaRaReady", stopped);
		cv.put("downloadPermissionResponse", Common.PermissionCodec.serialize(permission));
		return cv;
	}

	/* ---------------- fragment table access ---------------- */

	public Context ctx(Context c) {
		// Picks the given context, then the one set by configure, then the app context; the result
		// may still be null when none is available.
		if (c != null) return c;
		if (context != null) return context;
		return CommonUtil.getAppContext();
	}

	public Uri segmentsUri(Context c) {
		// The fragment table of the client package, narrowed to this asset's rows, e.g. "<fragment
		// uri>/parent/abc" for uuid "abc".
		return Uri.parse(FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c)) + "/parent/" + uuid);
	}

	/** The segment of the current fragment-table row. */
	public Segment segmentFromCursor(Cursor c) {
		return new VirtuosoFileSegment(c, this);
	}

	@Override
	public SegmentIterator createRequest(Context c, String selection, String[] args) {
		c = ctx(c);
		// Rows come in _id order, which is insertion order. A null cursor gives a null iterator,
		// so every caller checks for null and closes the iterator it gets.
		Cursor cursor = c.getContentResolver().query(segmentsUri(c), null, selection, args, "_id ASC");
		if (cursor == null) return null;
		return new SegmentIterator(cursor, this::segmentFromCursor);
	}

	@Override
	public SegmentIterator createIndexRequest(Context c, int index, boolean ascending) {
		c = ctx(c);
		// With index 12, ascending selects media rows with segIndx >= 12 in rising order,
		// descending those with segIndx <= 12 in falling order.
		Cursor cursor = c.getContentResolver().query(segmentsUri(c), null, "isRaw=0 AND segIndx" + (ascending ? ">=?" : "<=?"),
				new String[]{String.valueOf(index)}, "segIndx " + (ascending ? "ASC" : "DESC"));
		if (cursor == null) return null;
		return new SegmentIterator(cursor, this::segmentFromCursor);
	}

	@Override
	public SegmentIterator createFileRequest(Context c, String selection, String id) {
		return createRequest(c, selection, new String[]{id});
	}

	@Override
	public SegmentCursor findSegmentRecord(Context c, String selection, String[] args) {
		c = ctx(c);
		// Only six columns are fetched, enough for SegmentCursor's lookups without loading whole
		// segments.
		Cursor cursor = c.getContentResolver().query(segmentsUri(c), new String[]{"_id", "assetUrl", "filePath", "errorType", "mimeType", "expectedSize"},
				selection, args, "_id ASC");
		return cursor == null ? null : new SegmentCursor(cursor);
	}

	@Override
	public SegmentIterator getSegmentIterator(Context c) {
		// isRaw=0 keeps manifest element rows and ancillary files out; only media rows are
		// iterated.
		return createRequest(c, "isRaw=0", null);
	}

	@Override
	public void removeSegments(Context c, String selection, String[] args) {
		c = ctx(c);
		// Deletes rows only; the segment files on disk stay until deleteSegments removes them.
		c.getContentResolver().delete(segmentsUri(c), selection, args);
	}

	@Override
	public int countSegments(Context c, String selection, String[] args) {
		c = ctx(c);
		Cursor cursor = null;
		try {
			// Only _id is fetched because just the row count is needed; a null cursor counts as 0
			// and the cursor is closed on every path.
			cursor = c.getContentResolver().query(segmentsUri(c), new String[]{"_id"}, selection, args, null);
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	@Override
	public List<ISegment> listSegments(Context c, String selection, String[] args) {
		List<ISegment> list = new ArrayList<>();
		SegmentIterator it = createRequest(c, selection, args);
		if (it == null) return list;
		try {
			while (it.hasNext()) {
				Segment s = it.next();
				// A null segment ends the list early, as it does in every loop over a
				// SegmentIterator here.
				if (s == null) break;
				list.add(s);
			}
		} finally {
			it.close();
		}
		return list;
	}

	@Override
	public ISegment findSegment(Context c, String selection, String[] value) {
		SegmentIterator it = createRequest(c, selection, value);
		if (it == null) return null;
		try {
			// Returns the first matching row in _id order, or null when none matches; the iterator
			// is closed either way.
			return it.hasNext() ? it.next() : null;
		} finally {
			it.close();
		}
	}

	@Override
	public ISegment getSegment(Context c, int index) {
		// The index is matched against the row id (_id), not against segIndx.
		return findSegment(c, "_id=?", new String[]{String.valueOf(index)});
	}

	@Override
	public List<ISegment> getSegments(Context context, String query) {
		return listSegments(context, query, null);
	}

	@Override
	public List<ISegment> getAllSegments(Context context) {
		return listSegments(context, "isRaw=0", null);
	}

	/** The next page of not yet completed segments, skipping those already being downloaded. */
	public Segment getSegment(Context c, Set<Integer> currentSegments) {
		// The table is queried only when the page is used up, so most calls just take the head of
		// the page.
		if (pendingPage == null || pendingPage.isEmpty()) {
			pendingPage = new ArrayList<>(pageSize);
			// Media rows that are not complete (errorType 10) and still pending; raw element rows
			// are stored complete and not pending, so they never qualify.
			SegmentIterator it = createRequest(c, "isRaw=0 AND errorType<>10 AND pending=1", null);
			if (it != null) {
				try {
					// Skipped segments do not count toward the page, so reading goes on until
					// pageSize segments are collected or the cursor ends. The set is checked only
					// while filling, not when a segment is later taken from the page.
					while (it.hasNext() && pendingPage.size() < pageSize) {
						Segment s = it.next();
						if (s == null) break;
						if (!currentSegments.contains(s.getId())) pendingPage.add(s);
					}
				} finally {
					it.close();
				}
			}
		}
		// Returns null when nothing is left to download; an emptied page is refilled on the next
		// call.
		return pendingPage.isEmpty() ? null : pendingPage.remove(0);
	}

	/** Drops the page of segments waiting to be handed out. */
	public void clearPending() {
		if (pendingPage != null) pendingPage.clear();
		// Setting null rather than only clearing makes the next getSegment query the table again.
		pendingPage = null;
	}

	@Override
	public Segment loadDownloadState(Context c) {
		// The first pending, incomplete media row by id, or null when the download has nothing
		// left.
		ISegment s = findSegment(c, "isRaw=0 AND errorType<>10 AND pending=1", null);
		return (Segment) s;
	}

	@Override
	public Segment buildFileList(Context c, Set<Integer> missingIds) {
		// Null or empty input returns null without a query.
		if (missingIds == null || missingIds.isEmpty()) return null;
		StringBuilder in = new StringBuilder();
		String[] args = new String[missingIds.size()];
		int n = 0;
		for (Integer id : missingIds) {
			// Builds one placeholder per id, e.g. ids {4, 9} give "_id IN (?,?)" with arguments
			// "4" and "9" in the set's iteration order.
			in.append(n == 0 ? "?" : ",?");
			args[n++] = String.valueOf(id);
		}
		// Only the first matching row by _id is returned, not one per id.
		return (Segment) findSegment(c, "_id IN (" + in + ")", args);
	}

	/* ---------------- segment creation ---------------- */

	public ContentValues segmentValues(SegmentItem item, StreamItem stream, int fileType) {
		ContentValues cv = new ContentValues();
		cv.put("parentUuid", uuid);
		cv.put("assetUrl", item.getSegmentUrl());
		// Seconds become whole milliseconds by truncation, e.g. 6.0066 s is stored as 6006.
		cv.put("duration", (long) (item.getDuration() * 1000));
		cv.put("segIndx", item.getIndex());
		cv.put("fileType", fileType);
		// Links the row to its stream's uuid; with no stream the column is null.
		cv.put("fileSubtype", stream == null ? (String) null : stream.getUuid());
		// New rows start with an unknown size (-1), nothing downloaded, errorType 1 and pending,
		// so getSegment hands them out.
		cv.put("expectedSize", -1L);
		cv.put("currentSize", 0L);
		cv.put("errorType", 1);
		cv.put("pending", 1);
		cv.put("isRaw", 0);
		// The asset's prepared flag is copied into each new row.
		cv.put("pelvara", prepared ? 1 : 0);
		cv.put("enc_fragment", item.getEncrypted() ? 1 : 0);
		return cv;
	}

	@Override
	public void addKeyValue(String segmentUri, String mediaId) {
		// The two values go to playlistType and the version tag, which toContentValues writes to
		// playlistType and hlsVersion; live is recomputed only when loadRow runs.
		this.playlistType = segmentUri;
		this.kind = mediaId;
	}

	@Override
	public void attachSegment(Context c, StreamItem mediaItem) {
		c = ctx(c);
		ContentResolver resolver = c.getContentResolver();
		Uri uri = FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c));
		// Every segment of the stream becomes a video row (fileType 2), and both totals grow by
		// one per segment.
		for (SegmentItem item : mediaItem.getSegments()) {
			resolver.insert(uri, segmentValues(item, mediaItem, 2));
			segmentedFileState.totalFragments++;
			segmentedFileState.totalVideoFragments++;
		}
	}

	@Override
	public void downloadSegments(StreamItem streamItem, long byteLimit, SegmentCallback cb, HlsAssetContext hctx) throws AssetCreationFailedException {
		Context c = ctx(null);
		// Unlike attachSegment, this path needs a context and fails when none can be found.
		if (c == null) throw new AssetCreationFailedException("No context to store segments of " + uuid);
		Uri uri = FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c));
		int index = 0;
		for (SegmentItem item : streamItem.getSegments()) {
			// Checked before each segment; rows inserted before the cancellation stay in the table
			// and stay counted.
			if (cb != null && cb.isCancelled()) throw new AssetCreationFailedException("Segment creation cancelled for " + uuid);
			// index counts the segments seen. With segmentStart 2, segmentTotal 3 and ten
			// segments, the first two are skipped, the next three are stored, and the sixth ends
			// the loop because index 6 exceeds 2 + 3.
			if (index++ < segmentStart) continue;
			if (segmentTotal > 0 && index > segmentStart + segmentTotal) break;
			// A failed insert aborts with an exception; earlier rows remain stored and counted.
			if (c.getContentResolver().insert(uri, segmentValues(item, streamItem, 2)) == null)
				throw new AssetCreationFailedException("Failed to store segment " + item.getSegmentUrl());
			segmentedFileState.totalFragments++;
			segmentedFileState.totalVideoFragments++;
		}
		// onComplete runs only after every row was stored; cancellation and failures throw before
		// it.
		if (cb != null) cb.onComplete();
	}

	@Override
	public void refreshSegments(StreamItem streamItem, SegmentCallback cb) throws AssetCreationFailedException {
		Context c = ctx(null);
		if (c == null) throw new AssetCreationFailedException("No context to store segments of " + uuid);
		Uri uri = FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c));
		for (SegmentItem item : streamItem.getSegments()) {
			if (cb != null && cb.isCancelled()) throw new AssetCreationFailedException("Segment refresh cancelled for " + uuid);
			// A segment whose url already has a row is skipped, so a refresh adds only new
			// segments; this costs one count query per segment.
			if (countSegments(c, "assetUrl=?", new String[]{item.getSegmentUrl()}) > 0) continue;
			c.getContentResolver().insert(uri, segmentValues(item, streamItem, 2));
			segmentedFileState.totalFragments++;
			segmentedFileState.totalVideoFragments++;
		}
		if (cb != null) cb.onComplete();
	}

	@Override
	public List<ISegment> parseSegments(StreamItem item, long byteLimit, List<StreamItem> items) throws AssetCreationFailedException {
		List<ISegment> list = new ArrayList<>();
		List<StreamItem> streams = new ArrayList<>();
		streams.add(item);
		// The given stream comes first, then the extra streams in list order.
		if (items != null) streams.addAll(items);
		for (StreamItem stream : streams) {
			for (SegmentItem seg : stream.getSegments()) {
				VirtuosoFileSegment s = new VirtuosoFileSegment(this);
				s.assetUrl = seg.getSegmentUrl();
				s.duration = (long) (seg.getDuration() * 1000);
				s.segIndx = seg.getIndex();
				s.fileSubtype = stream.getUuid();
				s.encrypted = seg.getEncrypted();
				// Video segments, as attachSegment/downloadSegments store them (fileType 2).
				s.fileType = 2;
				list.add(s);
			}
		}
		return list;
	}

	@Override
	public void copySegments(MediaPresentation current, MediaPresentation update, long limit, long maxFileSize, int startingIndex, SegmentCallback callback) throws AssetCreationFailedException {
		// A first copy (nothing stored yet) stores the whole update as transferSegment does.
		// Merging an update into an already stored presentation is not joined to this class yet.
		if (countSegments(null, "isRaw=1 AND rawId>=0", null) == 0) {
			// Prefers the update and falls back to the current presentation when the update is
			// null.
			transferSegment(update != null ? update : current, limit, maxFileSize, callback);
			return;
		}
		throw new AssetCreationFailedException("DASH segment update is not available for " + uuid);
	}

	@Override
	public void transferSegment(MediaPresentation prev, long byteOffset, long maxFileSize, SegmentCallback callback) throws AssetCreationFailedException {
		Context c = ctx(null);
		if (c == null || prev == null) throw new AssetCreationFailedException("No context or presentation to store segments of " + uuid);
		// A new writer per call, so raw ids and file prefixes start again at 0 for each stored
		// presentation.
		new DashRowWriter(c, callback).writePresentation(prev);
		if (callback != null) callback.onComplete();
	}

	/**
	 * Stores a DASH presentation as fragment rows of this asset, in the form that the generated
	 * manifest is built from (MpdSegmentedAsset.appendNode, ProxyRequestHandler.buildManifest):
	 * every element of the MPD as a raw row (isRaw=1, rawTag, rawAttribs, rawData, rawId; rawParent
	 * is the enclosing element's rawId; the MPD itself is rawId 0), and every file to download as a
	 * media row whose rawParent is the element that refers to it: the SegmentTemplate (files under
	 * the template's sub folder, named from the expanded media / initialization templates), the
	 * SegmentList (one row per SegmentURL; the SegmentURL row keeps the media URL as its rawData),
	 * the Initialization (its sourceURL) or the SegmentBase (the representation's file). BaseURL
	 * elements are not stored: the generated manifest writes its own, local ones. Local file names
	 * carry an "n-" prefix, which the proxy strips when it maps request paths to files.
	 */
	public class DashRowWriter {
		private final Context context;
		private final Uri uri;
		private final SegmentCallback callback;
		/**
		 * Keyed by identity, so two elements with equal content still get separate ids; it also
		 * records which elements were already written in this pass.
		 */
		private final java.util.IdentityHashMap<dash.DashElement, Integer> rawIds = new java.util.IdentityHashMap<>();
		/**
		 * Starts at 0, so the MPD, written first, is rawId 0.
		 */
		private int nextRawId = 0;
		/**
		 * Counts media files written; it gives the "n-" name prefix and each file's segIndx.
		 */
		private int fileCount = 0;

		public DashRowWriter(Context context, SegmentCallback callback) {
			this.context = context;
			this.uri = FragmentColumns.fragmentUri(CommonUtil.getClientPackage(context));
			this.callback = callback;
		}

		public void writePresentation(MediaPresentation mpd) throws AssetCreationFailedException {
			// The MPD row gets rawParent 0, which is its own id.
			int root = writeRaw(mpd, 0, mpd.renderAttributes(), mpd.text);
			writeKept(mpd, root);
			// Each element's row is written before its children's, so a parent id exists before
			// any child refers to it.
			for (dash.Period period : mpd.periods) {
				int pid = writeRaw(period, root, period.renderAttributes(), period.text);
				writeKept(period, pid);
				if (period.segmentInfo != null) writeSegmentInfo(period.segmentInfo, pid);
				for (dash.AdaptationSet set : period.adaptationSets) {
					int aid = writeRaw(set, pid, set.renderAttributes(), set.text);
					writeKept(set, aid);
					if (set.segmentInfo != null) writeSegmentInfo(set.segmentInfo, aid);
					for (dash.Representation rep : set.representations) {
						int rid = writeRaw(rep, aid, rep.renderAttributes(), rep.text);
						writeKept(rep, rid);
						if (rep.ownSegmentInfo != null) writeSegmentInfo(rep.ownSegmentInfo, rid);
						// The representation's own SegmentInfo wins, then the adaptation set's,
						// then the period's, so files follow the nearest definition.
						dash.SegmentInfo si = rep.ownSegmentInfo != null ? rep.ownSegmentInfo
								: (set.segmentInfo != null ? set.segmentInfo : period.segmentInfo);
						// Files are written once per representation, so a template shared by a
						// whole set yields a file list for each representation.
						writeMedia(period, mpd, set, rep, si);
					}
				}
			}
		}

		/** The kept (unmodelled) child elements, with their descendants; BaseURL is left out. */
		private void writeKept(dash.DashElement el, int parent) throws AssetCreationFailedException {
			for (dash.DashElement child : el.children) {
				// BaseURL is dropped, and so is any child already written, which keeps shared
				// elements from getting a second row.
				if ("BaseURL".equals(child.tag) || rawIds.containsKey(child)) continue;
				if (child instanceof dash.SegmentInfo) {
					// A SegmentInfo child goes through writeSegmentInfo so its Initialization and
					// kept children are handled too.
					writeSegmentInfo((dash.SegmentInfo) child, parent);
					continue;
				}
				String attrs = child.renderAttributes();
				String text = child.text;
				if ("SegmentURL".equals(child.tag) && el instanceof dash.SegmentInfo) {
					// appendNode matches the SegmentURL to its file by the media URL kept as
					// rawData and writes the local media attribute itself.
					String media = attributeValue(attrs, "media");
					// The SegmentURL's media URL is resolved against the SegmentInfo's base and
					// kept as rawData, while its media attribute is removed from the stored
					// attribute text.
					text = media == null ? null : el.resolveUrl(media, ((dash.SegmentInfo) el).baseUrl);
					attrs = removeAttribute(attrs, "media");
				}
				int id = writeRaw(child, parent, attrs, text);
				// Recurses so a kept element's whole subtree is stored under its new id.
				writeKept(child, id);
			}
		}

		private void writeSegmentInfo(dash.SegmentInfo si, int parent) throws AssetCreationFailedException {
			// A SegmentInfo reached both through writeKept and directly is written only once.
			if (rawIds.containsKey(si)) return;
			int id = writeRaw(si, parent, si.renderAttributes(), si.text);
			// An Initialization that is not among the stored children gets its own row here,
			// carrying at most a range attribute.
			if (si.initialization != null && !si.children.contains(si.initialization)) {
				dash.Initialization init = si.initialization;
				// The local sourceURL is written by the manifest builder; only the range stays.
				String range = init.rangeStart > 0 || init.rangeLength > 0
						? " range=\"" + init.rangeStart + "-" + (init.rangeLength != -1 ? String.valueOf(init.rangeStart + init.rangeLength - 1) : "") + "\"" : null;
				writeRaw(init, id, range, init.text);
			}
			writeKept(si, id);
		}

		/** The files of one representation. */
		private void writeMedia(dash.Period period, MediaPresentation mpd, dash.AdaptationSet set, dash.Representation rep,
								dash.SegmentInfo si) throws AssetCreationFailedException {
			// Sets without a media type are stored as video (2).
			int fileType = set.mediaType > 0 ? set.mediaType : 2;
			if (si instanceof dash.SegmentTemplate) {
				dash.SegmentTemplate t = (dash.SegmentTemplate) si;
				// A template without a row of its own is filed under the MPD (0).
				int parent = rawIds.containsKey(t) ? rawIds.get(t) : 0;
				// Template files go below a sub folder named from the template's raw id, e.g. "t5"
				// for rawId 5.
				String sub = "t" + parent;
				if (t.initializationTemplate != null) {
					// The initialization template is filled with number 0 and time 0.
					String rel = fill(t.initializationTemplate, rep, 0, 0);
					writeFile(t.expand(t.initializationTemplate, rep.representationId, 0, rep.bandwidth, 0),
							sub + "/" + rel, parent, sub, fileType, rep, 0);
				}
				// A template without a media pattern yields only its initialization file.
				if (t.media == null) return;
				dash.DashElement timeline = t.findChild("SegmentTimeline");
				long number = t.startNumber;
				if (timeline != null) {
					long time = 0;
					for (dash.DashElement sEl : timeline.children) {
						if (!"S".equals(sEl.tag)) continue;
						// Attributes t, d and r default to -1, 0 and 0 when absent or not numeric.
						long st = longValue(sEl.attributes, "t", -1);
						long d = longValue(sEl.attributes, "d", 0);
						long r = longValue(sEl.attributes, "r", 0);
						// An explicit t restarts the timeline; otherwise time carries on from the
						// previous S element.
						if (st >= 0) time = st;
						// Writes r + 1 files: S with t=0, d=2000, r=2 writes three files at times
						// 0, 2000 and 4000 with numbers startNumber to startNumber + 2; a negative
						// r writes one.
						for (long k = 0; k <= Math.max(r, 0); k++) {
							writeTemplateFile(t, rep, number++, time, sub, parent, fileType, d);
							time += d;
						}
					}
				} else if (t.duration > 0) {
					long seconds = period.duration > 0 ? period.duration : mpd.duration;
					// The duration is multiplied by the timescale and divided by the segment
					// duration, rounded up: 30 with timescale 1000 and duration 4000 gives
					// ceil(7.5) = 8 files; with no duration, none.
					long count = seconds > 0 ? (long) Math.ceil(seconds * (double) t.timescale / t.duration) : 0;
					for (long k = 0; k < count; k++) {
						writeTemplateFile(t, rep, number++, k * t.duration, sub, parent, fileType, t.duration);
					}
				}
			} else if (si instanceof dash.SegmentList) {
				dash.SegmentList list = (dash.SegmentList) si;
				int parent = rawIds.containsKey(list) ? rawIds.get(list) : 0;
				// A SegmentList's initialization file comes first, then one file per media url in
				// list order.
				writeInitialization(list, rep, fileType);
				for (String url : list.getMediaUrls()) {
					writeFile(url, localName(url), parent, null, fileType, rep, 0);
				}
			} else if (si instanceof dash.SegmentBase) {
				dash.SegmentBase base = (dash.SegmentBase) si;
				writeInitialization(base, rep, fileType);
				// A SegmentBase downloads the representation's base url as one file; with no base
				// url there is nothing to download.
				if (rep.baseUrl != null) {
					int parent = rawIds.containsKey(base) ? rawIds.get(base) : 0;
					writeFile(rep.baseUrl, localName(rep.baseUrl), parent, null, fileType, rep, 0);
				}
			}
		}

		/** An Initialization with a sourceURL is its own file, under the Initialization element. */
		private void writeInitialization(dash.SegmentInfo si, dash.Representation rep, int fileType) throws AssetCreationFailedException {
			dash.Initialization init = si.initialization;
			// No file is written unless the Initialization has a source url and was already
			// written as a raw row, because the file row needs that row's id as its parent.
			if (init == null || TextUtils.isEmpty(init.getSourceUrl()) || !rawIds.containsKey(init)) return;
			String url = si.getInitializationUrl();
			if (url == null) return;
			writeFile(url, localName(url), rawIds.get(init), null, fileType, rep, 0);
		}

		private void writeTemplateFile(dash.SegmentTemplate t, dash.Representation rep, long number, long time, String sub,
									   int parent, int fileType, long duration) throws AssetCreationFailedException {
			String rel = fill(t.media, rep, number, time);
			// Timescale units become milliseconds: duration 180000 at timescale 90000 gives 2000
			// ms; a timescale of 0 gives 0.
			long ms = t.timescale > 0 ? duration * 1000L / t.timescale : 0;
			writeFile(t.expand(t.media, rep.representationId, number, rep.bandwidth, time), sub + "/" + rel, parent, sub,
					fileType, rep, ms);
		}

		private int writeRaw(dash.DashElement el, int parent, String attrs, String text) throws AssetCreationFailedException {
			// Ids are handed out in write order, and the map records the element before its row is
			// inserted.
			int id = nextRawId++;
			rawIds.put(el, id);
			ContentValues cv = new ContentValues();
			cv.put("parentUuid", uuid);
			cv.put("isRaw", 1);
			cv.put("rawTag", el.tag);
			cv.put("rawAttribs", attrs);
			// Text goes into the manifest as is, so it is kept escaped; a SegmentURL keeps its plain media URL.
			cv.put("rawData", text == null || "SegmentURL".equals(el.tag) ? text : dash.AttributeUtils.escape(text));
			cv.put("rawId", id);
			cv.put("rawParent", parent);
			// Element rows are marked complete (errorType 10) and not pending, so the download
			// queries never select them.
			cv.put("fileType", 0);
			cv.put("pending", 0);
			cv.put("errorType", 10);
			insert(cv);
			return id;
		}

		/** A media row: downloaded from url to the asset folder + relPath, with an "n-" name prefix. */
		private void writeFile(String url, String relPath, int parent, String sub, int fileType, dash.Representation rep,
							   long durationMs) throws AssetCreationFailedException {
			// Cancellation is checked before each file, so it takes effect between files; rows
			// already inserted stay.
			if (callback != null && callback.isCancelled()) throw new AssetCreationFailedException("Segment creation cancelled for " + uuid);
			// A null url writes no row and does not use a file number.
			if (url == null) return;
			String dir = getLocalPath2() == null ? "" : getLocalPath2();
			if (!dir.isEmpty() && !dir.endsWith("/")) dir += "/";
			int slash = relPath.lastIndexOf('/');
			// The counter goes before the file name: directory "/m/u/", relPath "t3/v/1.m4s" and
			// fileCount 7 give "/m/u/t3/v/7-1.m4s".
			String path = dir + relPath.substring(0, slash + 1) + (fileCount++) + "-" + relPath.substring(slash + 1);
			ContentValues cv = new ContentValues();
			cv.put("parentUuid", uuid);
			cv.put("assetUrl", url);
			cv.put("filePath", path);
			cv.put("duration", durationMs);
			// fileCount has already been increased, so segIndx is one above the name prefix: the
			// file "7-..." gets segIndx 8.
			cv.put("segIndx", fileCount);
			cv.put("fileType", fileType);
			cv.put("fileSubtype", sub);
			cv.put("mimeType", rep.mimeType);
			cv.put("expectedSize", -1L);
			cv.put("currentSize", 0L);
			cv.put("errorType", 1);
			cv.put("pending", 1);
			cv.put("isRaw", 0);
			cv.put("rawParent", parent);
			cv.put("pelvara", prepared ? 1 : 0);
			insert(cv);
			segmentedFileState.totalFragments++;
			// Every file counts toward the total; only fileType 2 counts as video, unlike the HLS
			// paths, which count every row as video.
			if (fileType == 2) segmentedFileState.totalVideoFragments++;
		}

		private void insert(ContentValues cv) throws AssetCreationFailedException {
			// A null insert result aborts the whole write with an exception; rows written before
			// remain.
			if (context.getContentResolver().insert(uri, cv) == null)
				throw new AssetCreationFailedException("Failed to store DASH row of " + uuid);
		}

		/** The template filled in, not resolved: the path the player asks for below the template's BaseURL. */
		private String fill(String template, dash.Representation rep, long number, long time) {
			// A throwaway SegmentTemplate expands the pattern without resolving it against any
			// base url, giving only the relative path.
			String full = new dash.SegmentTemplate(null, null, null, null, 1L, 0L, null, null, null, null, -1L, 1L)
					.expand(template, rep.representationId, number, rep.bandwidth, time);
			return full == null ? "" : full;
		}

		private String localName(String url) {
			// The last path segment of the url, or "" when the url has none.
			String name = Uri.parse(url).getLastPathSegment();
			return name == null ? "" : name;
		}
	}

	/** The value of name="..." in attribute text (leading-space form), or null. */
	static String attributeValue(String attributes, String name) {
		// Needs the leading-space form: for ' id="1" media="a.mp4"' and name "media" it returns
		// "a.mp4"; an attribute at the very start without a space, or an unclosed quote, gives
		// null.
		if (attributes == null) return null;
		String key = " " + name + "=\"";
		int start = attributes.indexOf(key);
		if (start < 0) return null;
		start += key.length();
		int end = attributes.indexOf('"', start);
		return end < 0 ? null : attributes.substring(start, end);
	}

	/** The attribute text without name="...". */
	static String removeAttribute(String attributes, String name) {
		if (attributes == null) return null;
		String key = " " + name + "=\"";
		int start = attributes.indexOf(key);
		if (start < 0) return attributes;
		int end = attributes.indexOf('"', start + key.length());
		// Cuts from the leading space through the closing quote: ' id="1" media="a.mp4"' without
		// "media" becomes ' id="1"'; no match or an unclosed quote returns the text unchanged.
		return end < 0 ? attributes : attributes.substring(0, start) + attributes.substring(end + 1);
	}

	/** A numeric attribute of attribute text, or the default. */
	static long longValue(String attributes, String name, long def) {
		String v = attributeValue(attributes, name);
		if (v == null) return def;
		try {
			// Surrounding spaces are trimmed; a missing or non-numeric value, e.g. "abc", returns
			// the default.
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void addAncillaryFiles(List<AncillaryFile> files) {
		Context c = ctx(null);
		// Without a context or a list nothing is stored.
		if (c == null || files == null) return;
		Uri uri = FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c));
		for (AncillaryFile f : files) {
			ContentValues cv = new ContentValues();
			cv.put("parentUuid", uuid);
			cv.put("assetUrl", f.url == null ? null : f.url.toString());
			cv.put("rawTag", f.name);
			// Headers are joined with newlines here and split on newlines in getAncillaryFiles.
			cv.put("customHeaders", f.headers == null ? null : TextUtils.join("\n", f.headers));
			cv.put("enc_data", f.checksum);
			// The checksum url is kept in rawData and the checksum itself in enc_data.
			cv.put("rawData", f.checksumUrl == null ? null : f.checksumUrl.toString());
			cv.put("fileSubtype", "ancillary");
			// Stored as raw rows so the media queries (isRaw=0) skip them, yet pending with
			// errorType 1.
			cv.put("isRaw", 1);
			// Files of the asset, not nodes of its manifest: outside the element tree (the MPD is rawId 0).
			cv.put("rawId", -1);
			cv.put("rawParent", -1);
			cv.put("pending", 1);
			cv.put("errorType", 1);
			c.getContentResolver().insert(uri, cv);
		}
	}

	@Override
	public List<AncillaryFile> getAncillaryFiles(Context context, String query) {
		List<AncillaryFile> list = new ArrayList<>();
		Context c = ctx(context);
		// The app asks for a file by its tag (its name: "posterUrl", "channelLogo").
		String sel = "fileSubtype='ancillary'" + (TextUtils.isEmpty(query) ? "" : " AND rawTag=?");
		Cursor cursor = c.getContentResolver().query(segmentsUri(c), null, sel,
				TextUtils.isEmpty(query) ? null : new String[] {query}, "_id ASC");
		if (cursor == null) return list;
		try {
			while (cursor.moveToNext()) {
				URL url = null, checkUrl = null;
				// When the asset url fails to parse, the checksum url is not parsed either, so
				// both stay null for that file and the loop goes on.
				try {
					String u = cursor.getString(cursor.getColumnIndexOrThrow("assetUrl"));
					if (u != null) url = new URL(u);
					String cu = cursor.getString(cursor.getColumnIndexOrThrow("rawData"));
					if (cu != null) checkUrl = new URL(cu);
				} catch (MalformedURLException e) {
					Logger.warn("Bad ancillary url for " + uuid);
				}
				String h = cursor.getString(cursor.getColumnIndexOrThrow("customHeaders"));
				AncillaryFile f = new AncillaryFile(url, cursor.getString(cursor.getColumnIndexOrThrow("rawTag")),
						h == null ? null : h.split("\n"), cursor.getString(cursor.getColumnIndexOrThrow("enc_data")), checkUrl);
				// The local path comes from the row's filePath column.
				f.localPath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
				list.add(f);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/* ---------------- counters and state ---------------- */

	@Override
	public void configure(DownloadMonitor fm, KeyValueStore store, Context c) {
		// Must be called before code that relies on the monitor or the store; the context also
		// becomes ctx's second choice.
		this.monitor = fm;
		this.store = store;
		this.context = c;
	}

	@Override
	public void reset() {
		// Zeroes progress kept in memory and drops the pending page; the totals and the table rows
		// stay as they are.
		segmentedFileState.completedFragments.set(0);
		segmentedFileState.completedVideoFragments.set(0);
		segmentedFileState.segmentErrors.set(0);
		downloadedCount = 0;
		activeSegment = 0;
		currentSize.set(0);
		clearPending();
	}

	@Override
	public void flushSegments() {
		// Clears only the error count; completions and totals are kept.
		segmentedFileState.segmentErrors.set(0);
	}

	@Override
	public void updateSegmentCounts() {
		Context c = ctx(null);
		if (c == null) return;
		// Rebuilds all four counters from the table with four count queries, replacing values kept
		// in memory; without any context it does nothing.
		segmentedFileState.totalFragments = countSegments(c, "isRaw=0", null);
		segmentedFileState.totalVideoFragments = countSegments(c, "isRaw=0 AND fileType=2", null);
		segmentedFileState.completedFragments.set(countSegments(c, "isRaw=0 AND errorType=10", null));
		segmentedFileState.completedVideoFragments.set(countSegments(c, "isRaw=0 AND fileType=2 AND errorType=10", null));
	}

	@Override
	public void notifySegmentsChanged() {
		updateSegmentCounts();
	}

	@Override
	public void updateRange(int oldSegmentCount, int updatedSegmentCount) {
		// Adds the difference to both totals: going from 10 to 14 segments adds 4, and a shrink
		// subtracts.
		int delta = updatedSegmentCount - oldSegmentCount;
		segmentedFileState.totalFragments += delta;
		segmentedFileState.totalVideoFragments += delta;
	}

	@Override
	public void updateProgress(double progress) {
		this.progressPercent = progress;
	}

	@Override
	public void prepare(Context c) {
		// The active segment becomes the number of completed media rows, and setActiveSegment
		// copies it into completedFragments as well.
		setActiveSegment(countSegments(c, "errorType=10 AND isRaw=0", null));
	}

	public void setActiveSegment(int index) {
		this.activeSegment = index;
		segmentedFileState.completedFragments.set(index);
	}

	@Override
	public int getSegmentIndex() {
		return segmentedFileState.completedFragments.get();
	}

	@Override
	public void setSegmentRange(int start, int total) {
		this.segmentStart = start;
		this.segmentTotal = total;
	}

	@Override
	public int getSegmentTotal() {
		// -1 means no window was set, so the stored total is returned; a set window returns its
		// own total.
		return segmentTotal < 0 ? segmentedFileState.totalFragments : segmentTotal;
	}

	@Override
	public int getQueuedSegments() {
		// Never negative: 10 total and 12 completed gives 0.
		return Math.max(0, segmentedFileState.totalFragments - segmentedFileState.completedFragments.get());
	}

	@Override
	public int getDownloadedCount() {
		return downloadedCount;
	}

	@Override
	public void setDownloadedCount(int count) {
		this.downloadedCount = count;
	}

	public int getDownloadCount() {
		return segmentedFileState.completedFragments.get();
	}

	@Override
	public int getCurrentSegment() {
		return activeSegment;
	}

	public int getRenditionCount() {
		return segmentedFileState.segmentErrors.get();
	}

	@Override
	public void setByteRange(long start, long end) {
		this.rangeStart = start;
		this.rangeEnd = end;
	}

	@Override
	public void setRetryCount(int count) {
		// Kept in the inherited flags field, which loadRow and toContentValues map to the
		// assetDownloadLimit column.
		this.flags = count;
	}

	@Override
	public int getRetryCount() {
		return flags;
	}

	/** Sets the download status code directly (no transition check), e.g. 21 on a parse failure. */
	public void setStatusCode(int code) {
		this.state = code;
	}

	/* ---------------- storage ---------------- */

	@Override
	public boolean checkStorage(Context c, Segment seg) {
		// A file that fails the check is marked not completed and flagged, which lets
		// attemptRecovery reset it later.
		boolean ok = verifyFile(seg, c);
		if (!ok) {
			seg.setCompleted(false);
			seg.setFlagged(true);
		}
		return ok;
	}

	@Override
	public boolean verifyFile(Segment seg, Context context) {
		// Needs a segment with a local path whose file exists.
		if (seg == null || seg.getSegmentName() == null) return false;
		File f = new File(seg.getSegmentName());
		if (!f.exists()) return false;
		int expected = seg.getSegmentSize();
		// An expected size of 0 or less accepts any length; otherwise the file length must match
		// exactly.
		return expected <= 0 || f.length() == expected;
	}

	@Override
	public boolean hasLocalCopy(Context c) {
		// Returns true only when at least one completed media row exists and every completed file
		// passes verifyFile.
		SegmentIterator it = createRequest(c, "isRaw=0 AND errorType=10", null);
		if (it == null) return false;
		boolean any = false;
		try {
			while (it.hasNext()) {
				Segment s = it.next();
				if (s == null) break;
				any = true;
				if (!verifyFile(s, c)) return false;
			}
		} finally {
			it.close();
		}
		return any;
	}

	@Override
	public void deleteSegments(Context c) {
		// A null selection visits every row of the asset and deletes each file it finds; the rows
		// themselves stay.
		SegmentIterator it = createRequest(c, null, null);
		if (it == null) return;
		try {
			while (it.hasNext()) {
				Segment s = it.next();
				if (s == null) break;
				String path = s.getSegmentName();
				if (path != null && !new File(path).delete() && Logger.isLoggable(Log.DEBUG))
					Logger.debug("segment file not deleted: " + path);
			}
		} finally {
			it.close();
		}
	}

	@Override
	public boolean isStorageAvailable(Context context) {
		String dir = getLocalPath2();
		if (dir == null) return false;
		File f = new File(dir);
		while (f != null && !f.exists()) f = f.getParentFile();
		if (f == null) return false;
		double remaining = getDuration() - currentSize.get();
		// Compares usable space with getDuration minus the current size, floored at 0.
		return f.getUsableSpace() > Math.max(0, remaining);
	}

	/* ---------------- ISegmentedAsset ---------------- */

	@Override
	public String getManifestUrl() {
		return manifestUrl;
	}

	@Override
	public void setManifestUrl(String url) {
		this.manifestUrl = url;
	}

	@Override
	public String getLocalPath2() {
		return manifestUrl;
	}

	@Override
	public String getBaseUrl() {
		if (assetUrl == null) return null;
		int slash = assetUrl.lastIndexOf('/');
		return slash < 0 ? assetUrl : assetUrl.substring(0, slash + 1);
	}

	/** Local path of the playlist the proxy serves for this asset. */
	@Override
	public String getManifestPath() {
		return CommonUtil.buildPlaylistPath(manifestUrl, "", null, subtype, live);
	}

	@Override
	public long getManifestSize() {
		// Counts characters of the stored manifest text, not encoded bytes.
		return manifestString == null ? 0 : manifestString.length();
	}

	@Override
	public long getTotalBytes() {
		return (long) getDuration();
	}

	@Override
	public int getSegmentCount() {
		return segmentedFileState.totalFragments;
	}

	@Override
	public boolean isLive() {
		return live;
	}

	@Override
	public long getLastModified() {
		return modifyTime;
	}

	@Override
	public int getDownloadedSegments() {
		return segmentedFileState.completedFragments.get();
	}

	@Override
	public int getFailedSegments() {
		return segmentedFileState.segmentErrors.get();
	}

	@Override
	public long getMaxSegmentSize() {
		return maxSegmentSize;
	}

	/** The playlist through the local proxy (VirtuosoClientHTTPService), on the port it last bound. */
	@Override
	public URL getPlaybackUrl() {
		Context c = ctx(null);
		if (c == null) return null;
		SharedPreferences prefs = c.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE);
		// The port comes from the "VirtuosoProxy" preferences; a missing or zero port gives null,
		// so no url is built before the proxy has bound.
		int port = prefs.getInt("port", 0);
		if (port <= 0) return null;
		try {
			return new URL("http", "127.0.0.1", port, getManifestPath());
		} catch (MalformedURLException e) {
			Logger.warn("Cannot build playback url for " + uuid + ": " + e.getMessage());
			return null;
		}
	}

	/* ---------------- IAsset / DownloadAsset ---------------- */

	@Override
	public URL getUrl() throws MalformedURLException {
		return assetUrl == null ? null : new URL(assetUrl);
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
		return state;
	}

	@Override
	public int getMaxRetries() {
		return retries;
	}

	/****************************************************
	 Parcel support: the asset fields first, then the segmented file's own, same order both ways.
	 ****************************************************/

	@Override
	public void readFromParcel(Parcel src) {
		// Must read in exactly the order writeToParcel writes. manifestString, pageSize, the byte
		// range, progressPercent and pendingPage are not in the parcel and keep their defaults on
		// the receiving side.
		super.readFromParcel(src);
		playlistType = readNullableString(src);
		kind = readNullableString(src);
		// A null tag is turned back into "" so kind stays non-null as in a new object.
		if (kind == null) kind = "";
		userId = readNullableString(src);
		downloadDrm = src.readInt() == 1;
		allow3G = src.readInt() == 1;
		live = src.readInt() == 1;
		manifestUrl = readNullableString(src);
		bitrate = src.readLong();
		audioBitrate = src.readLong();
		maxSegmentSize = src.readLong();
		targetDuration = src.readLong();
		resolution = readNullableString(src);
		modifyTime = src.readLong();
		completeTime = src.readLong();
		protectedContent = src.readInt() == 1;
		unsupportedProtection = src.readInt() == 1;
		protectionUuid = readNullableString(src);
		hasAllLicenses = src.readInt() == 1;
		removed = src.readInt() == 1;
		endTime = src.readLong();
		segmentStart = src.readInt();
		segmentTotal = src.readInt();
		downloadedCount = src.readInt();
		activeSegment = src.readInt();
		// The atomic counters are filled with set rather than replaced, so a reference to
		// segmentedFileState stays valid.
		segmentedFileState.completedFragments.set(src.readInt());
		segmentedFileState.completedVideoFragments.set(src.readInt());
		segmentedFileState.segmentErrors.set(src.readInt());
		segmentedFileState.totalFragments = src.readInt();
		segmentedFileState.totalVideoFragments = src.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeNullableString(dest, playlistType);
		writeNullableString(dest, kind);
		writeNullableString(dest, userId);
		dest.writeInt(downloadDrm ? 1 : 0);
		dest.writeInt(allow3G ? 1 : 0);
		dest.writeInt(live ? 1 : 0);
		writeNullableString(dest, manifestUrl);
		dest.writeLong(bitrate);
		dest.writeLong(audioBitrate);
		dest.writeLong(maxSegmentSize);
		dest.writeLong(targetDuration);
		writeNullableString(dest, resolution);
		dest.writeLong(modifyTime);
		dest.writeLong(completeTime);
		dest.writeInt(protectedContent ? 1 : 0);
		dest.writeInt(unsupportedProtection ? 1 : 0);
		writeNullableString(dest, protectionUuid);
		dest.writeInt(hasAllLicenses ? 1 : 0);
		dest.writeInt(removed ? 1 : 0);
		dest.writeLong(endTime);
		dest.writeInt(segmentStart);
		dest.writeInt(segmentTotal);
		dest.writeInt(downloadedCount);
		dest.writeInt(activeSegment);
		dest.writeInt(segmentedFileState.completedFragments.get());
		dest.writeInt(segmentedFileState.completedVideoFragments.get());
		dest.writeInt(segmentedFileState.segmentErrors.get());
		dest.writeInt(segmentedFileState.totalFragments);
		dest.writeInt(segmentedFileState.totalVideoFragments);
	}

	@Override
	public String toString() {
		return "VirtuosoSegmentedFile:[ uuid: " + uuid + ", asset: " + assetId + ", segments: " + segmentedFileState.totalFragments + "]";
	}

	/** Kept in the "protected" column; set from HLSAssetParams.isLive (preserveContent) at creation. */
	@Override
	public void setPreserveContent(boolean preserve) {
		// Writes the same field initNew sets from downloadDrm, so whichever is set last wins.
		protectedContent = preserve;
	}

	@Override
	public boolean getPreserveContent() {
		return protectedContent;
	}

	/* ---------------- members the local playback proxy uses ---------------- */

	@Override
	public SegmentIterator openSegmentStream(Context c, int rawId, boolean rawOnly) {
		// Returns the rows whose rawParent is the given element; rawOnly keeps element rows and
		// drops media files. The MPD's rawParent is 0, its own id, so asking for 0 also returns
		// the MPD row.
		return createRequest(c, rawOnly ? "isRaw=1 AND rawParent=?" : "rawParent=?", new String[]{String.valueOf(rawId)});
	}

	@Override
	public boolean hasInitMap() {
		// Init map rows are those with fileType 7; a null context makes ctx pick the configured or
		// app context.
		return countSegments(null, "fileType=7", null) > 0;
	}

	@Override
	public boolean isInitMapDownloaded() {
		// True when no fileType 7 row is incomplete or pending, which includes an asset that has
		// no init map.
		return countSegments(null, "fileType=7 AND (errorType!=10 OR pending=1)", null) == 0;
	}

	@Override
	public boolean canOmitInit(Context c) {
		// True only when at least one init row exists and every one of them is available on disk.
		SegmentIterator it = createRequest(c, "fileType=7", null);
		if (it == null) return false;
		try {
			boolean any = false;
			while (it.hasNext()) {
				Segment seg = (Segment) it.next();
				if (seg == null) break;
				any = true;
				if (!seg.isAvailable()) return false;
			}
			return any;
		} finally {
			it.close();
		}
	}

	@Override
	public int getContentType() {
		// The subtype: 6 for assets from createHlsSegmentedFile, 8 for createSegmentedAsset.
		return subtype;
	}

	@Override
	public int getWidth() {
		return resolutionPart(0);
	}

	@Override
	public int getHeight() {
		return resolutionPart(1);
	}

	/** A part of the stored resolution ("WIDTHxHEIGHT"), -1 when it is not there. */
	public int resolutionPart(int index) {
		// "1920x1080" gives 1920 for index 0 and 1080 for index 1; an upper-case X is accepted,
		// while an empty value, a wrong number of parts or non-digits give -1.
		if (TextUtils.isEmpty(resolution)) return -1;
		String[] parts = resolution.toLowerCase(java.util.Locale.US).split("x");
		if (parts.length != 2) return -1;
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean usesLocalKeys() {
		return downloadDrm;
	}

	/**
	 * One stored segment: a row of the fragment table, belonging to a segmented asset. The local file
	 * is filePath (or, until set, the path built from the row id and the remote file name).
	 */
	/* ---------------- ad segment swap (AdRefreshWorker) ---------------- */

	@Override
	public void setSegmentCount(int count) {
		segmentedFileState.totalFragments = count;
	}

	@Override
	public int getRawSegmentCount() {
		// The raw segment count is kept in the video-fragment total.
		return segmentedFileState.totalVideoFragments;
	}

	@Override
	public void setRawSegmentCount(int count) {
		segmentedFileState.totalVideoFragments = count;
	}

	/** Inserts the segment as a new fragment row of this asset and counts it (video segments also as video). */
	@Override
	public void addSegment(Segment segment, Context c) {
		// The full form of the segment's values is used, then parentUuid is overwritten so the row
		// belongs to this asset.
		c = ctx(c);
		ContentValues cv = segment.toContentValues(false);
		cv.put("parentUuid", uuid);
		c.getContentResolver().insert(FragmentColumns.fragmentUri(CommonUtil.getClientPackage(c)), cv);
		segmentedFileState.totalFragments++;
		if (segment.getType() == 2) segmentedFileState.totalVideoFragments++;
	}

	/**
	 * One fragment-table row in memory, either a media file or a manifest element. Changes stay in
	 * memory until save or attemptRecovery updates the row by its id.
	 */
	public static class VirtuosoFileSegment implements Segment {
		public final VirtuosoSegmentedFile asset;
		/**
		 * -1 until read from a row; save and attemptRecovery skip a segment with a negative id.
		 */
		public int id = -1;
		public String parentUuid;
		public String assetUrl;
		public double expectedSize = -1;
		public double currentSize = 0;
		public String filePath;
		/**
		 * 1 for a new row, 2 once started, 10 once complete.
		 */
		public int errorType = 1;
		public long creationTime;
		public long modifyTime;
		public double completeTime;
		public long duration;
		public boolean encrypted;
		public String encMethod;
		public String encData;
		public int httpStatusCode;
		public String customHeaders;
		public boolean pending = true;
		public long contentLength = -1;
		public boolean isRaw;
		public String rawTag;
		public int fileType;
		public String mimeType;
		public String fileSubtype;
		public int pelvara;
		public int fpBitRate;
		public int segIndx;
		public int errorCount;
		public boolean contributed;
		public boolean flagged;
		/**
		 * Lives only in memory; toContentValues does not write it.
		 */
		public boolean removedFlag;
		public boolean expired;
		public double rate;
		public double speed;
		public double latitude;
		public String name;
		public int rawId;
		public int rawParent;
		public String rawAttribs;
		public String rawData;
		/** 2: an ad segment waiting to replace the current ad (set by setPendingAd), 1: an ad segment, 0: content. */
		public int containsAd;

		public VirtuosoFileSegment(VirtuosoSegmentedFile asset) {
			this.asset = asset;
			this.parentUuid = asset == null ? null : asset.uuid;
		}

		/**
		 * The cursor must be positioned on a row; only columns present in it are read, the rest
		 * keep their defaults.
		 */
		public VirtuosoFileSegment(Cursor c, VirtuosoSegmentedFile asset) {
			this(asset);
			int i;
			if ((i = c.getColumnIndex("_id")) >= 0) id = c.getInt(i);
			if ((i = c.getColumnIndex("parentUuid")) >= 0) parentUuid = c.getString(i);
			if ((i = c.getColumnIndex("assetUrl")) >= 0) assetUrl = c.getString(i);
			if ((i = c.getColumnIndex("expectedSize")) >= 0) expectedSize = c.getDouble(i);
			if ((i = c.getColumnIndex("currentSize")) >= 0) currentSize = c.getDouble(i);
			if ((i = c.getColumnIndex("filePath")) >= 0) filePath = c.getString(i);
			if ((i = c.getColumnIndex("errorType")) >= 0) errorType = c.getInt(i);
			if ((i = c.getColumnIndex("creationTime")) >= 0) creationTime = c.getLong(i);
			if ((i = c.getColumnIndex("modifyTime")) >= 0) modifyTime = c.getLong(i);
			// Stored as a long and held as a double; toContentValues writes it only when above 1.
			if ((i = c.getColumnIndex("completeTime")) >= 0) completeTime = c.getLong(i);
			if ((i = c.getColumnIndex("duration")) >= 0) duration = c.getLong(i);
			if ((i = c.getColumnIndex("enc_fragment")) >= 0) encrypted = c.getInt(i) != 0;
			if ((i = c.getColumnIndex("enc_method")) >= 0) encMethod = c.getString(i);
			if ((i = c.getColumnIndex("enc_data")) >= 0) encData = c.getString(i);
			if ((i = c.getColumnIndex("httpStatusCode")) >= 0) httpStatusCode = c.getInt(i);
			if ((i = c.getColumnIndex("customHeaders")) >= 0) customHeaders = c.getString(i);
			if ((i = c.getColumnIndex("pending")) >= 0) pending = c.getInt(i) != 0;
			if ((i = c.getColumnIndex("contentLength")) >= 0) contentLength = c.getLong(i);
			if ((i = c.getColumnIndex("isRaw")) >= 0) isRaw = c.getInt(i) != 0;
			if ((i = c.getColumnIndex("rawTag")) >= 0) rawTag = c.getString(i);
			if ((i = c.getColumnIndex("fileType")) >= 0) fileType = c.getInt(i);
			if ((i = c.getColumnIndex("mimeType")) >= 0) mimeType = c.getString(i);
			if ((i = c.getColumnIndex("fileSubtype")) >= 0) fileSubtype = c.getString(i);
			if ((i = c.getColumnIndex("pelvara")) >= 0) pelvara = c.getInt(i);
			if ((i = c.getColumnIndex("fpBitRate")) >= 0) fpBitRate = c.getInt(i);
			if ((i = c.getColumnIndex("segIndx")) >= 0) segIndx = c.getInt(i);
			if ((i = c.getColumnIndex("rawId")) >= 0) rawId = c.getInt(i);
			if ((i = c.getColumnIndex("rawParent")) >= 0) rawParent = c.getInt(i);
			if ((i = c.getColumnIndex("rawAttribs")) >= 0) rawAttribs = c.getString(i);
			if ((i = c.getColumnIndex("containsAd")) >= 0) containsAd = c.getInt(i);
			if ((i = c.getColumnIndex("rawData")) >= 0) rawData = c.getString(i);
		}

		public double getCurrentSize() {
			return currentSize;
		}

		/** The downloaded size, never above the expected size once that is known. */
		public void setCurrentSize(double size) {
			// With expectedSize 1000, a size of 1200 is stored as 1000; while the expected size is
			// unknown (-1) 1200 is kept.
			currentSize = (expectedSize > 0 && size > expectedSize) ? expectedSize : size;
		}

		public boolean isPending() {
			return pending;
		}

		public void markComplete() {
			// Sets errorType 10 and clears pending, the state the download queries treat as done.
			// A known expected size becomes the current size; otherwise the downloaded size
			// becomes the expected size.
			completeTime = System.currentTimeMillis();
			errorType = 10;
			pending = false;
			if (expectedSize > 0) currentSize = expectedSize;
			else expectedSize = currentSize;
		}

		/** The fragment-table columns; the short form leaves out the row's identity columns. */
		@Override
		public ContentValues toContentValues(boolean short_form) {
			ContentValues cv = new ContentValues();
			// The short form leaves out the columns set when the row is created, so a progress
			// update cannot change url, index or encryption data.
			if (!short_form) {
				cv.put("parentUuid", parentUuid);
				cv.put("assetUrl", assetUrl);
				cv.put("segIndx", segIndx);
				cv.put("isRaw", isRaw ? 1 : 0);
				cv.put("rawTag", rawTag);
				cv.put("duration", duration);
				cv.put("enc_fragment", encrypted ? 1 : 0);
				cv.put("enc_method", encMethod);
				cv.put("enc_data", encData);
				cv.put("customHeaders", customHeaders);
				cv.put("containsAd", containsAd);
			}
			cv.put("currentSize", currentSize);
			cv.put("expectedSize", expectedSize);
			cv.put("contentLength", contentLength);
			cv.put("errorType", errorType);
			cv.put("httpStatusCode", httpStatusCode);
			cv.put("filePath", filePath);
			cv.put("pending", pending ? 1 : 0);
			cv.put("fileType", fileType);
			cv.put("fileSubtype", fileSubtype);
			cv.put("mimeType", mimeType);
			// A time of 0 or 1 is left out so an update keeps the stored time.
			if (completeTime > 1) cv.put("completeTime", (long) completeTime);
			cv.put("pelvara", pelvara);
			cv.put("fpBitRate", fpBitRate);
			return cv;
		}

		public String localPath() {
			// A stored path wins; otherwise the path is built on each call, and generateFilePath
			// fixes it in filePath.
			if (filePath != null) return filePath;
			if (asset == null) return null;
			return buildSegmentPath(new SegmentRecord(id, assetUrl, null, errorType), asset);
		}

		// ISegment
		@Override public String getSegmentUrl() { return assetUrl; }
		/**
		 * Cast to int; when neither the expected size nor the content length is known it is -1,
		 * which verifyFile treats as not checkable.
		 */
		@Override public int getSegmentSize() { return (int) (expectedSize > 0 ? expectedSize : contentLength); }
		/**
		 * Milliseconds to seconds: 6006 gives 6.006.
		 */
		@Override public double getSegmentDuration() { return duration / 1000.0; }
		@Override public String getSegmentName() { return localPath(); }
		@Override public String getSegmentType() { return mimeType; }
		@Override public int getIndex() { return segIndx; }
		@Override public double getStartOffset() { return 0; }
		@Override public double getEndOffset() { return duration / 1000.0; }
		@Override public Bundle getSegmentExtras() { return CommonUtil.jsonToBundle(customHeaders, "headers"); }
		@Override public boolean isDownloaded() { return errorType == 10; }
		@Override public boolean isEncrypted() { return encrypted; }
		@Override public int getId() { return id; }

		// Segment
		@Override public int getIndexValue() { return segIndx; }
		@Override public void setIndex(int index) { segIndx = index; }
		@Override public void setStatus(int status) { errorType = status; }
		/**
		 * Status 2 makes isActive true and records the start time.
		 */
		@Override public void markStarted() { errorType = 2; modifyTime = System.currentTimeMillis(); }
		/**
		 * A complete segment, or any segment whose file exists, even a partial one.
		 */
		@Override public boolean isPlayable() { return errorType == 10 || (filePath != null && new File(filePath).exists()); }
		/**
		 * Needs both errorType 10 and pending cleared, as markComplete sets them.
		 */
		@Override public boolean isComplete() { return errorType == 10 && !pending; }
		@Override public boolean attemptRecovery(Context context, boolean forceSegmentRetry) {
			// Without forceSegmentRetry only a segment that is not available and was flagged (as
			// checkStorage does) is reset; true means the reset happened, and the row is updated
			// when a context and an id are present.
			if (!forceSegmentRetry && isAvailable()) return false;
			if (!forceSegmentRetry && !flagged) return false;
			reset();
			if (context != null && id >= 0) {
				Uri uri = android.content.ContentUris.withAppendedId(FragmentColumns.fragmentUri(CommonUtil.getClientPackage(context)), id);
				context.getContentResolver().update(uri, toContentValues(true), null, null);
			}
			return true;
		}
		/**
		 * Recoverable while fewer than 3 errors were counted.
		 */
		@Override public boolean isRecoverable() { return errorCount < 3; }
		@Override public boolean isValid() { return assetUrl != null && !removedFlag; }
		@Override public String getTitle() { return name != null ? name : rawTag; }
		@Override public String getChecksum() { return encData; }
		@Override public void setRemoved(boolean removed) { removedFlag = removed; }
		@Override public void setMimeType(String mime) { mimeType = mime; }
		@Override public long getDuration() { return duration; }
		@Override public void setFlagged(boolean f) { flagged = f; }
		@Override public void downloadTo(Context context, Segment segment) {
			// Only another VirtuosoFileSegment receives the state; it is changed in memory and not
			// saved.
			if (segment instanceof VirtuosoFileSegment) {
				VirtuosoFileSegment other = (VirtuosoFileSegment) segment;
				other.filePath = localPath();
				other.currentSize = currentSize;
				other.expectedSize = expectedSize;
				other.errorType = errorType;
				other.pending = pending;
				other.completeTime = completeTime;
			}
		}
		@Override public void setRate(double r) { rate = r; }
		@Override public void setExpired(boolean exp) { expired = exp; }
		/**
		 * false sets 0, which also clears an ad mark of 1.
		 */
		@Override public void setPendingAd(boolean pendingAd) { containsAd = pendingAd ? 2 : 0; }
		/**
		 * Active while started (2) or in state -1.
		 */
		@Override public boolean isActive() { return errorType == 2 || errorType == -1; }
		@Override public boolean isCached() { return isAvailable(); }
		@Override public String getContentType() { return mimeType; }
		@Override public void setKey(String keyString) { encData = keyString; }
		@Override public void setLocalPath(String path) { filePath = path; }
		@Override public String getHash() { return encData; }
		@Override public void reset() {
			// Back to the new-row state; filePath, errorCount and sizes other than the current
			// size are kept.
			errorType = 1;
			pending = true;
			currentSize = 0;
			completeTime = 0;
			contributed = false;
			flagged = false;
		}
		@Override public int getErrorCount() { return errorCount; }
		@Override public void setCompleted(boolean status) {
			// false returns the segment to the new-row state without touching sizes or
			// completeTime.
			if (status) markComplete(); else { errorType = 1; pending = true; }
		}
		@Override public String getEncodingKey() { return encMethod; }
		@Override public int getType() { return fileType; }
		@Override public SegmentState getState() { return SegmentState.fromStatus(errorType, pending); }
		@Override public int getRetryCount() { return errorCount; }
		@Override public void setSpeed(double r) { speed = r; }
		@Override public void setLatitude(double lat) { latitude = lat; }
		@Override public void setName(String n) { name = n; }
		@Override public boolean isAvailable() {
			String p = localPath();
			// Needs status 10 and a local file that exists; size is not checked here.
			return errorType == 10 && p != null && new File(p).exists();
		}
		@Override public String getUrlPath() { return assetUrl == null ? null : Uri.parse(assetUrl).getPath(); }
		@Override public String getSourceUrl() { return assetUrl; }
		@Override public String getOrigin() { return parentUuid; }

		// Members the local playback proxy uses
		@Override public String getFilePath() { return filePath; }
		@Override public void generateFilePath() { if (filePath == null) filePath = localPath(); }
		@Override public String getTagName() { return rawTag; }
		@Override public int getRawId() { return rawId; }
		@Override public int getRawParent() { return rawParent; }
		@Override public boolean isRaw() { return isRaw; }
		@Override public String getSubFolder() { return fileSubtype; }
		@Override public String getAttributes() { return rawAttribs; }
		@Override public String getTagValue() { return rawData; }
		@Override public String getRemoteUrl() { return assetUrl; }
		@Override public String getExtraData() { return encData; }
		@Override public double getExpectedSize() { return expectedSize; }
		@Override public void setExpectedSize(double size) { expectedSize = size; }
		@Override public void save(Context context, boolean all) {
			// Does nothing without a context or a row id; all writes the full form, otherwise only
			// the short form.
			if (context == null || id < 0) return;
			Uri uri = android.content.ContentUris.withAppendedId(FragmentColumns.fragmentUri(CommonUtil.getClientPackage(context)), id);
			context.getContentResolver().update(uri, toContentValues(!all), null, null);
		}
		@Override public boolean isExcluded() { return removedFlag; }
		/** pelvara 2: a fast-play segment that is not part of the stored playback. */
		@Override public boolean isSkipped() { return pelvara == 2; }
		/** A key row carries the key METHOD (enc_method) and its attributes (enc_data); media rows do not. */
		@Override public boolean isEncryptionKey() { return !TextUtils.isEmpty(encMethod); }
		@Override public String getEncryptionMethod() { return encMethod; }
		@Override public SegmentRecord toRecord() {
			// The record takes the stored filePath, which may be null, rather than the built local
			// path.
			SegmentRecord r = new SegmentRecord(id, assetUrl, filePath, errorType);
			r.mimeType = mimeType;
			r.expectedSize = expectedSize;
			return r;
		}
		/**
		 * True until the segment is both complete and no longer pending.
		 */
		@Override public boolean isPendingDownload() { return pending || errorType != 10; }
		@Override public int getDownloadStatus() { return errorType; }
	}
}
