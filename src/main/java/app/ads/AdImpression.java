/*
 * Stores one pending ad-tracking hit in the impression table and resolves the url it should be
 * sent to. Each hit records a type and a target id. For types 1 and 2 the id points at an
 * ad-tracking row, for type 3 it points at a VAST ad whose error url is used, and type 4 must
 * already carry its url. loadUrl fills the url lazily from those tables and, for tracking hits,
 * schedules an AdPlayRefreshWorker refresh timed from the asset's duration and the ad's break
 * position. loadAll, save and delete move instances through the provider, keyed by dbId.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.ads.AdPlayRefreshWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import app.injection.DatabaseHolder;

import ads.store.AdTrackingContract;
import ads.store.ContentColumns;
import ads.store.ImpressionContract;
import ads.store.VastAdContract;

/**
 * Represents an individual impression to be reported to the ad server
 */
public class AdImpression
{
  /**
   * Selects how loadUrl finds the url: 1 and 2 use tracking rows, 3 uses an ad error url, and 4
   * needs a stored url; any other type cannot look one up.
   */
  public int impType;
  public int impId;
  public long sentTime;
  public String url;
  /**
   * -1 marks an impression not yet in the provider; save and delete both test for a positive id.
   */
  public int dbId = -1;

  public ContentResolver resolver;
  public String authority;

  public AdImpression(final int type, final int id, final ContentResolver resolver, final String authority)
  {
    this(resolver, authority);
    impType = type;
    impId = id;
    // sentTime comes from the database's current time and url stays null, so the first getUrl call
    // resolves it through loadUrl.
    sentTime = new DatabaseHolder().getDatabase().getCurrentTime();
    url = null;
  }

  public AdImpression(final ContentResolver resolver, final String authority)
  {
    this.resolver = resolver;
    this.authority = authority;
  }

  public AdImpression(Cursor c, final ContentResolver resolver, final String authority)
  {
    this(resolver, authority);
    dbId = c.getInt(c.getColumnIndex(BaseColumns._ID));
    impType = c.getInt(c.getColumnIndex("impType"));
    impId = c.getInt(c.getColumnIndex("impId"));
    sentTime = c.getLong(c.getColumnIndex("senttime"));
    url = c.getString(c.getColumnIndex("url"));
  }

  /**
   * Reads every stored impression and returns an empty list when the query yields no cursor or no
   * rows. The cursor is closed even if building an impression throws.
   */
  public static List<AdImpression> loadAll()
  {
    List<AdImpression> adImpList = new ArrayList<AdImpression>();

    Context context = CommonUtil.getAppContext();
    ContentResolver cr = context.getContentResolver();
    String  auth = CommonUtil.getClientPackage(context);

    Cursor c = null;
    try
    {
      c = cr.query(ImpressionContract.AdImpression.getContentUri(auth), ImpressionContract.COLUMNS, null, null, null);

      if(c != null && c.moveToFirst())
      {
        do
        {
          adImpList.add(new AdImpression(c, cr, auth));
        }
        while(c.moveToNext());
      }
    }
    finally
    {
      if(c != null && !c.isClosed())
        c.close();
    }
    return adImpList;
  }

  /**
   * Converts hr:min:sec.ms into milliseconds: "01:02:03.5" gives 3600000 + 120000 + 3500 =
   * 3723500. Anything without exactly three colon-separated parts, or with a part that fails to
   * parse, returns -1.
   */
  public long parseOffset(String offset)
  {
    long timeOffset = -1;
    String[] split = offset.split(":");
    if(split.length == 3)
    {
      // always stored as hr:min:sec.ms
      long hour, minute;
      float seconds;
      try
      {
        hour = Integer.parseInt(split[0]);
        minute = Integer.parseInt(split[1]);
        seconds = Float.parseFloat(split[2]);
      }
      catch(NumberFormatException e)
      {
        return -1;
      }
      timeOffset = hour * DateUtils.HOUR_IN_MILLIS;
      timeOffset += minute * DateUtils.MINUTE_IN_MILLIS;
      timeOffset += (long) (seconds * DateUtils.SECOND_IN_MILLIS);
    }
    return timeOffset;
  }

  /**
   * Looks up the url only when it is null or empty, and returns whether url ends up non-empty.
   */
  public final boolean loadUrl()
  {
    // Can return url or null
    // For errors the ad's error url is used
    if(TextUtils.isEmpty(url))
    {
      Uri uri;
      String name;
      switch(impType)
      {
        case 1:
        case 2:
          name = "url";
          uri = ContentUris.withAppendedId(AdTrackingContract.AdTracking.getContentUri(authority), impId);
          break;

        case 3:
          uri = ContentUris.withAppendedId(VastAdContract.VastAd.getContentUri(authority), impId);
          name = "error";
          break;

        case 4:
          Logger.warn("Server impression missing url");
          return false;

        default:
          return false;
      }
      // Column 1 is the url column chosen above and column 2 is the ad id, matching the getString
      // indexes below.
      String []projection = new String[]{"_id", name, "adid"};
      Cursor c = null;
      try
      {
        c = resolver.query(uri, projection, null, null, null);
        if(c != null && c.moveToFirst())
        {
          // Got it - check for AdPlayRefreshWorker requirement
          url = c.getString(1);
          int adDbId = -1;
          
          String adId = c.getString(2);
          // Only tracking hits with a known ad id take part in refresh scheduling; error hits just
          // take the url.
          if ((impType == 1 || impType == 2) && adId != null)
          {
            // Find AdDetails, check asset ID and expiry time
            Cursor ac = null;
            Cursor ad = null;
            try
            {
              final String[] columns = { 
                  "_id",
                  "assetid",
                  "timeOffset",
                  "startTime"
                };
        
              ac = resolver.query(VastAdContract.VastAd.getContentUri(authority), columns, "adid=?", new String[]{adId}, null);
              if (ac != null && ac.moveToFirst())
              {
                // A duplicate refresh for this ad row returns early with the url already loaded;
                // the finally blocks still close every cursor.
                adDbId = ac.getInt(0);
                int assetId = ac.getInt(1);
                
                // Work out when the ad should be refreshed
                if (AdPlayRefreshWorker.isDuplicateRefresh(adDbId))
                  return !TextUtils.isEmpty(url);
                
                String timeOffset = ac.getString(2);
                long startTime = ac.getLong(3);
                // assetId from the ad row selects the content item whose durationSeconds drives
                // the refresh time.
                Uri assetUri = ContentUris.withAppendedId(ContentColumns.ContentUris2.contentUri(authority), assetId);
                ad = resolver.query(assetUri, new String[]{"durationSeconds"}, null, null, null);
                if (ad != null && ad.moveToFirst())
                {
                  long duration = ad.getLong(0); 
                  long durationMs = duration * DateUtils.SECOND_IN_MILLIS;
                  // Fallback example: a 30-second asset gives 30000 + 60000 = 90000 ms.
                  long refreshTime = durationMs + DateUtils.MINUTE_IN_MILLIS; // one minute past the duration if the data is unusable
                  if (duration > 0)
                  {
                    // startTime wins over timeOffset. With durationMs = 30000 and startTime = 5000,
                    // refreshTime is 35000. Either result applies only while it stays positive.
                    if (!TextUtils.isEmpty(timeOffset) || startTime > 0)
                    {
	                    // Apply offset or start time to duration to get refresh time
	                    if (startTime > 0)
	                    {
	                      // Prefer the start time firstly
	                      if (durationMs - startTime > 0)
	                        refreshTime = durationMs - startTime + 10000;
	                    }
	                    else
	                    {
	                      // timeOffset is non-empty here because startTime is not positive.
	                      // "00:00:10.0" parses to 10000, so durationMs = 30000 gives 30000.
	                      if (timeOffset.contains(":"))
	                      {
	                        long offset = parseOffset(timeOffset);
	                        if (offset > 0)
	                        {
	                          // Prefer offset secondly
	                          if (durationMs - offset > 0)
	                            refreshTime = durationMs - offset + 10000;
	                        }
	                      }
	                      else
	                      {
	                        // Without a colon, an offset naming the end and not the start
	                        // refreshes after 10000 ms; any other text keeps the fallback.
	                        if (!timeOffset.contains("start") && timeOffset.contains("end"))
	                          refreshTime = 10000; // break at the end
	                      }
	                    }
                    }
                  }
                  // Scheduled whenever the asset row is found, even with a duration of zero or
                  // less, in which case refreshTime is just durationMs plus one minute.
                  AdPlayRefreshWorker.scheduleRefresh(adDbId, assetId, refreshTime);
                }
              }
            }
            catch (Exception ignored)
            {
              // failing to schedule a refresh leaves the loaded url in place
            }
            finally
            {
              if (ac != null)
                ac.close();
              if (ad != null)
                ad.close();
            }
          }
        }
      }
      catch (Exception e)
      {
        // Errors are logged and swallowed; the return below reports whatever url was set before
        // the failure.
        Logger.error("Caught exception loading url", e);
      }
      finally
      {
        if(c != null && !c.isClosed())
          c.close();
      }
    }
    return !TextUtils.isEmpty(url);
  }

  public void delete()
  {
    // Unsaved impressions are skipped, and anything other than exactly one deleted row is logged,
    // not thrown.
    if(dbId > 0)
    {
      int del = resolver.delete(ContentUris.withAppendedId(ImpressionContract.AdImpression.getContentUri(authority), dbId), null, null);
      if(del != 1)
        Logger.error("Could not delete ad impression");
    }
  }

  public ContentValues toContentValues()
  {
    ContentValues cv = new ContentValues();
    if(dbId > 0)
      cv.put(BaseColumns._ID, dbId);
    cv.put("impType", impType);
    cv.put("impId", impId);
    cv.put("senttime", sentTime);
    cv.put("url", url);
    return cv;
  }

  public int getImpressionId()
  {
    return impId;
  }

  public int getImpressionType()
  {
    return impType;
  }

  public String getUrl()
  {
    // Only null triggers a lookup here; an empty url is returned as it is.
    if(url == null)
      loadUrl();
    return url;
  }

  public void save()
  {
    if(dbId > 0)
    {
      int del = resolver.update(ContentUris.withAppendedId(ImpressionContract.AdImpression.getContentUri(authority), dbId), toContentValues(), null, null);
      // An update that touches anything other than exactly one row is logged, and dbId stays as it
      // was.
      if(del != 1)
        Logger.error("Could not update ad impression");
    }
    else
    {
      try
      {
        Uri newUri = resolver.insert(ImpressionContract.AdImpression.getContentUri(authority), toContentValues());
        if(newUri != null)
          dbId = Integer.parseInt(newUri.getPathSegments().get(1));
      }
      catch(NumberFormatException e)
      {
        Logger.error("Caught error parsing dbid from ad impression");
      }
    }
  }

}
