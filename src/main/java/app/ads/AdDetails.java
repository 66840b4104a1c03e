/*
 * Maps one VAST ad row to and from the ad content provider, using the client package as the
 * authority. An instance is built either empty, with dbId at -1, or filled from a cursor row. save
 * then inserts or updates depending on whether dbId is positive, and takes the new id from the
 * insert uri. Break settings live in an owned AdBreakInfo whose fields are flattened into the same
 * row.
 */
package app.ads;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.injection.DatabaseHolder;

import ads.store.VastAdContract;

/**
 * Encapsulates an AdDetails entry in the database.
 * Used internally to handle database interaction for this class.
 * 
 */

public class AdDetails
{
  /**
   * Provider row id; it stays -1 until the first successful insert, and any value of zero or less
   * makes save insert a new row.
   */
  public int dbId;
  public int assetId;
  public String adId;
  public int sequence;
  public String adSystem;
  public String title;
  public String description;
  public String url;
  /**
   * Set by updateModifyTime on the update path of save, or from a stored row; getExpiryTime counts
   * from it.
   */
  public long modifyTime;
  public long refreshTime;
  public boolean inactive;
  public AdBreakInfo breakInfo;
  
  public ContentResolver resolver;
  public String authority;


  /**
   * Binds the resolver to the app context's provider and creates an empty AdBreakInfo, so
   * readCursor can fill it without a null check.
   */
  public AdDetails()
  {
    Context context = CommonUtil.getAppContext();
    resolver = context.getContentResolver();
    authority = CommonUtil.getClientPackage(context);
    breakInfo =new AdBreakInfo();
    dbId = -1;
  }

  public AdDetails(Cursor c)
  {
    // The default constructor must run first because readCursor writes through breakInfo, which
    // has to exist already.
    this();
    readCursor(c);
  }

  public long getExpiryTime()
  {
    // An ad modified at mark 1000 expires at 1000 + 86400000, one day later.
    return modifyTime + DateUtils.DAY_IN_MILLIS;
  }

  public String getAdId()
  {
    return adId;
  }

  public AdBreakInfo getBreakInfo()
  {
    return breakInfo;
  }

  public ContentValues toContentValues()
  {
    ContentValues cv = new ContentValues();
    // _id is left out for unsaved ads so the provider assigns one on insert.
    if(dbId > 0)
        cv.put(BaseColumns._ID, dbId);
    cv.put("adid", adId);
    cv.put("assetid", assetId);
    cv.put("seq", sequence);
    cv.put("adsystem", adSystem);
    cv.put("title", title);
    cv.put("descript", description);
    cv.put("url", url);
    cv.put("modifyTime", modifyTime);
    cv.put("refreshTime", refreshTime);
    cv.put("inactive", inactive ? 1 : 0);
    // With a null breakInfo, the break columns are left out of the values entirely.
    if(breakInfo != null)
    {
        cv.put("timeOffset", breakInfo.getTimeOffset());
        cv.put("breakType", breakInfo.getBreakType());
        cv.put("breakId", breakInfo.getBreakId());
        cv.put("repeatAfter", breakInfo.getRepeatAfter());
        cv.put("sourceId", breakInfo.getSourceId());
        // The two flags go in as booleans; readCursor reads them back as integers and treats only
        // 1 as true.
        cv.put("allowMulti", breakInfo.isAllowMulti());
        cv.put("followRedirects", breakInfo.isFollowRedirects());
        cv.put("vmapTracking", breakInfo.getVmapTracking());
    }
    return cv;
  }

  public int getDbId()
  {
    return dbId;
  }

  public long getRefreshTime()
  {
    return refreshTime;
  }

  public void save()
  {
    if(getDbId() > 0)
    {
      // Only updates refresh modifyTime; a first insert keeps whatever modifyTime was set before.
      updateModifyTime();
      int del = resolver.update(ContentUris.withAppendedId(VastAdContract.VastAd.getContentUri(authority), getDbId()), toContentValues(), null, null);
      if(del <= 0)
        Logger.error("Could not update advert details");
    }
    else
    {
      Uri newUri = resolver.insert(VastAdContract.VastAd.getContentUri(authority), toContentValues());
      
      if(newUri != null)
      {
        if (Logger.isLoggable(Log.DEBUG))
          Logger.debug("insert " + newUri);
        // The second path segment of the returned uri is taken as the new row id, so later saves
        // update that row instead of inserting again.
        setDbId(Integer.parseInt(newUri.getPathSegments().get(1)));
      }
    }
  }

  public void readCursor(Cursor c)
  {
    // The cursor must include every column read below, including all the break columns.
    dbId = c.getInt(c.getColumnIndex(BaseColumns._ID));
    assetId = c.getInt(c.getColumnIndex("assetid"));
    adId = c.getString(c.getColumnIndex("adid"));
    sequence = c.getInt(c.getColumnIndex("seq"));
    adSystem = c.getString(c.getColumnIndex("adsystem"));
    title = c.getString(c.getColumnIndex("title"));
    description = c.getString(c.getColumnIndex("descript"));
    url = c.getString(c.getColumnIndex("url"));
    modifyTime = c.getLong(c.getColumnIndex("modifyTime"));
    refreshTime = c.getLong(c.getColumnIndex("refreshTime"));
    inactive = c.getInt(c.getColumnIndex("inactive")) == 1;
    breakInfo.setTimeOffset(c.getString(c.getColumnIndex("timeOffset")));
    breakInfo.setBreakType(c.getString(c.getColumnIndex("breakType")));
    breakInfo.setBreakId(c.getString(c.getColumnIndex("breakId")));
    breakInfo.setRepeatAfter(c.getString(c.getColumnIndex("repeatAfter")));
    breakInfo.setSourceId(c.getString(c.getColumnIndex("sourceId")));
    breakInfo.setAllowMulti(c.getInt(c.getColumnIndex("allowMulti")) == 1);
    breakInfo.setFollowRedirects(c.getInt(c.getColumnIndex("followRedirects")) == 1);
    breakInfo.setVmapTracking(c.getString(c.getColumnIndex("vmapTracking")));
  }
  
  public void setBreakInfo(AdBreakInfo info)
  {
    breakInfo = info;
  }

  public void setDbId(int dbId)
  {
    this.dbId = dbId;
  }

  public void setInactive(boolean inactive)
  {
    this.inactive = inactive;
  }

  public void updateModifyTime()
  {
    // A new DatabaseHolder is created on each call to reach the database's mark.
    this.modifyTime = new DatabaseHolder().getDatabase().getMark();
  }

  public void setRefreshTime(long refresh)
  {
    this.refreshTime = refresh;
  }	
}
