/*
 * Extends the stored ad record with DAI timing and delivery fields, writing them as extra columns
 * and reading them back from a cursor. The constructor takes manifest times in seconds and keeps
 * milliseconds. Package-level values such as the break id, error and offsets are copied in later
 * by setDeliveryDetails.
 */
package dai.cue;

import android.util.Log;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.briridor.common.utility.Logger;

import ads.store.VastAdContract.VastAd;
import app.ads.AdDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAd extends AdDetails {

    public long startTime;
    public long duration;
    public long contentOffset;
    public long totalOffset;
    public String breakId;
    public String error;
    public boolean allowMulti;
    public String sourceId;

    public ServerAd() {
        super();
    }

    public ServerAd(Cursor cursor) {
        this();
        this.readCursor(cursor);
    }

    public ServerAd(String adId, int sequence, String adSystem, String title, String description, String url,
                    String sourceId, String breakId, double startTime, double duration) {
        this();
        this.adId = adId;
        this.sequence = sequence;
        this.adSystem = adSystem;
        this.title = title;
        this.description = description;
        this.url = url;
        this.sourceId = sourceId;
        // The ad's own break id goes to breakInfo; the breakId field is left for the package-level
        // id.
        this.breakInfo.setBreakId(breakId);
        // convert to milliseconds
        this.startTime = Math.round(startTime * 1000);
        // Both values are rounded, so 12.3456 s becomes 12346 ms.
        this.duration = Math.round(duration * 1000);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("startTime", startTime);
        values.put("duration", duration);
        values.put("breakId", breakId);
        values.put("error", error);
        values.put("allowMulti", allowMulti);
        values.put("sourceId", sourceId);

        // Both offsets share one timeOffset column as JSON such as {"total":5000,"content":2000};
        // if encoding fails, that column is left out.
        try {
            JSONObject timings = new JSONObject();
            timings.put("total", totalOffset);
            timings.put("content", contentOffset);
            values.put("timeOffset", timings.toString());
        } catch (JSONException e) {
            Logger.warning("Could not encode dai document details for server ad: " + e.getMessage());
        }

        return values;
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);
        startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
        breakId = cursor.getString(cursor.getColumnIndex("breakId"));
        error = cursor.getString(cursor.getColumnIndex("error"));
        // allowMulti is written as a boolean and read back as an int that counts as true only when
        // it is 1.
        allowMulti = cursor.getInt(cursor.getColumnIndex("allowMulti")) == 1;
        sourceId = cursor.getString(cursor.getColumnIndex("sourceId"));
        String offsets = cursor.getString(cursor.getColumnIndex("timeOffset"));
        // A timeOffset value that cannot be parsed leaves both offsets unchanged, which is 0 on a
        // fresh object; a missing key also reads as 0.
        try {
            JSONObject timings = new JSONObject(offsets);
            totalOffset = timings.optLong("total", 0);
            contentOffset = timings.optLong("content", 0);
        } catch (JSONException e) {
            Logger.warning("Could not fetch dai document details from server ad: " + e.getMessage());
        }
    }

    /**
     * Only an ad with a database id above 0 is deleted, so an unsaved ad is ignored; any
     * deleted-row count other than one is logged.
     */
    public void deleteRow() {
        if (this.getDbId() > 0) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Deleting id " + this.getDbId());
            }
            Uri uri = ContentUris.withAppendedId(VastAd.getContentUri(authority), this.getDbId());
            int rows = resolver.delete(uri, null, null);
            if (rows != 1) {
                Logger.warning("Deleted " + rows + " rows");
            }
        }
    }

    public long getContentOffset() {
        return contentOffset;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The content id is the stream url given at construction.
     */
    public String getContentId() {
        return url;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getBreakId() {
        return breakId;
    }

    public long getTotalOffset() {
        return totalOffset;
    }

    public String getError() {
        return error;
    }

    public boolean isAllowMulti() {
        return allowMulti;
    }

    /**
     * Writes assetId, not sequence; DaiPackage.refresh passes the cue set id here.
     */
    public void setSequence(int sequence) {
        this.assetId = sequence;
    }

    /**
     * DaiPackage.refresh calls this for every active ad, so each saved row repeats the package's
     * values.
     */
    public void setDeliveryDetails(String breakId, String error, long totalTime, long contentTime, boolean allowMulti) {
        this.breakId = breakId;
        this.error = error;
        this.totalOffset = totalTime;
        this.contentOffset = contentTime;
        this.allowMulti = allowMulti;
    }
}
