package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.internal.impl.ResponseCodeMap;
import com.briridor.virtuososdk.utility.CommonUtil;
import download.service.DownloadAsset;
import download.LicenseChecker.DownloadStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Abstract base for assets; holds the common download attributes and writes them to / reads them from a Parcel.
 */
abstract class VirtuosoAsset extends VirtuosoIdentifier implements DownloadAsset{
  /**
   * Default constructor.
   */
  public VirtuosoAsset() {}

  /**
   * Constructor passing the key and entity id on to {@link VirtuosoIdentifier}.
   * @param aKey  An int for the key
   * @param aEntityId An int identifier for the entity
   */
  public VirtuosoAsset(int aKey, int aEntityId) {
    super(aKey, aEntityId);
  }

  /*
   * Common attributes
   */

  /**
   * The unique id of the asset.
   */
  public String assetId;

  /**
   * The asset uri.
   */
  public String assetUrl;

  /**
   * The title for this asset
   */
  public String title;
  /**
   * The expected size of the asset.
   */
  public double expectedSize = 0.0;

  /**
   * Fallback size estimate used when the expected size is not known.
   */
  public double estimatedRate = -1.0;

  /**
   * The current downloaded size.
   */
  public CommonUtil.AtomicDouble currentSize = new CommonUtil.AtomicDouble(0.0);

  /**
   * The error count.
   */
  public long errorCount;

  /**
   * With windowStart at 0 and windowEnd at Long.MAX_VALUE, a new asset starts with an unbounded
   * window.
   */
  public long windowStart = 0L;

  /**
   * The end of the download window.
   */
  public long windowEnd = Long.MAX_VALUE;

  /**
   * -1 marks an unset value; setDownloadTime turns any negative input into -1.
   */
  public long playbackStart = -1L;

  /**
   * Completion flag.
   */
  public boolean complete = false;

  /**
   * Indicates if the asset is suspended
   */
  public boolean suspended = false;

  /**
   * Serialized header information
   */
  public String headers;

  public int priority = -1;

  public int progress = 0;

  /**
   * the entitlement permission for the assets
   */
  public IAssetPermission permission;

  public int flags = -1;

  public boolean prepared = false;

  /**
   * Indicates whether the asset has been stopped
   */
  public boolean stopped = false;

  /**
   * Indicates if the asset is enabled
   */
  public boolean enabled = true;

  public long downloadOffset;

  public long startTime;

  public String fileName = null;

  public int state = 0;

  public int kind = 0;

  public boolean deletable = true;

  public long lastModified;

  public int retries = 0;

  public int maxRetries = 0;

  /**
   * -1 marks an unset value; setExpiryTime turns any negative input into -1.
   */
  public long playbackEnd = -1L;

  /**
   * Sets the stopped state.
   * @param aStopped
   * @hide
   */
  public void setStopped(boolean aStopped)
  {
    this.stopped = aStopped;
  }

  /**
   * Sets the suspended state.
   * @hide
   * @param aSuspended
   */
  public void setSuspended(boolean aSuspended)
  {
    this.suspended = aSuspended;
  }

  /**
   * @hide
   */
  public boolean isSuspended() {
    return suspended;
  }

  @Override
  public boolean isDownloadable() {
    return !this.isPaused();
  }

  @Override
  public int getState() {
    return progress;
  }

  @Override
  public void setErrorCode(int aErrorCode) {
    this.priority = aErrorCode;
  }

  @Override
  public void setRetries(int aState) {
    // Map and validate the requested state transition
    int mappedCode = ResponseCodeMap.mapCode(this.state, aState);
    // When ResponseCodeMap rejects the transition, the state stays unchanged and the request is
    // dropped with only a warning.
    if (mappedCode == ResponseCodeMap.NO_VALUE){
      Logger.warn("Prevented attempt to transition asset from " + DownloadStatus.describeStatus(this.state) + " to " + DownloadStatus.describeStatus(aState));
      return;
    }
    // The mapper may substitute another state, and the substitute is stored instead of the
    // requested one.
    if (mappedCode != aState)
      Logger.warn("Altering attempt to transition asset from " + DownloadStatus.describeStatus(this.state) + " to " + DownloadStatus.describeStatus(aState) + " replacing with " + mappedCode);
    this.state = mappedCode;
  }

  @Override
  public void setMaxRetries(int aCount) {
    this.retries = aCount;
  }

  public boolean isExpired() {
    // Either condition on its own counts as expired; setStartTime relies on this to block window
    // changes.
    return (this.state == 11 ||  this.kind  == 3);
  }

  @Override
  public long getLastUpdate() {
    return windowStart;
  }

  @Override
  public int getFlags() {
    return state;
  }

  public String getHeaders(){ return headers;}

  public int getRetries() {
    return retries;
  }

  @Override
  public int getKind() {
    return kind;
  }

  @Override
  public String getFileName(){return fileName; }

  /**
   * The update is silently ignored unless the SDK settings enable status updates.
   */
  @Override
  public void setStatus(int aState) {    if (CommonUtil.getSdkSettings().adSupportEnabled)
    this.progress = aState;
  }

  @Override
  public long getDownloadedBytes() {
    return startTime;
  }

  @Override
  public void setDownloadedBytes(long aBytes) {
    this.windowStart = aBytes;
  }

  @Override
  public String getDescription() {
    return this.title;
  }

  @Override
  public double getProgress() {
    return this.estimatedRate;
  }

  @Override
  public long getStartTime() {
    return downloadOffset;
  }

  @Override
  public void setTitle(String aTitle) {
    this.title = aTitle;
  }

  @Override
  public long getExpiryTime() {
    return this.lastModified;
  }

  @Override
  public void setFilePath(String aFilename){this.fileName = aFilename;}

  @Override
  public long getDownloadTime() {
    return this.errorCount;
  }

  @Override
  public void setStartCount(int aNewState) {
    this.state = aNewState;
  }

  @Override
  public boolean isPaused()
  {
    return prepared;
  }

  @Override
  public void setProgress(int aProgress) {
    this.kind = aProgress;
  }

  @Override
  public void setTimeStamp(long aTimeStamp)
  {
    this.lastModified = aTimeStamp;
  }

  @Override
  public void setExpiryTime(long aExpireTime) {
    // Every negative value collapses to the single sentinel -1, so -5 is stored as -1.
    this.playbackEnd = (aExpireTime < 0)?-1:aExpireTime;
  }

  @Override
  public void setDownloadTime(long aDownloadTime)
  {
    this.playbackStart = (aDownloadTime < 0)?-1:aDownloadTime;
  }

  @Override
  public IAssetPermission getPermission() {
    return this.permission;
  }

  @Override
  public int getRetryCount() {
    return flags;
  }

  @Override
  public void setFlags(int aFlags) {
    this.flags = aFlags;
  }

  @Override
  public void setDeleted(boolean aDeleted) {
    deletable = aDeleted;
  }

  @Override
  public String getLocalPath() {
    return assetUrl;
  }

  @Override
  public int getHttpStatus() {
    return this.priority;
  }

  @Override
  public String getMimeType() {
    return this.assetId;
  }

  /**
   * @hide
   * @param aEnabled
   */
  @Override
  public void setPaused(boolean aEnabled) {
    this.prepared = aEnabled;
  }

  @Override
  public long getEndTime()
  {
    return playbackStart;
  }

  @Override
  public double getDuration() {
    return this.expectedSize;
  }

  @Override
  public void setDownloadCount(int aCount) {
    this.maxRetries = aCount;
  }

  @Override
  public long getPriority() {
    return windowEnd;
  }

  @Override
  public double getDownloadRate() {
    double cdownloadRate = currentSize.get();
    // A negative stored value is reported as 0 and never returned as negative.
    if (cdownloadRate < 0) {
      cdownloadRate = 0;
    }
    return cdownloadRate;
  }

  @Override
  public long getSize() {
    return this.playbackEnd;
  }

  @Override
  public void setSize(long aSize) {
    this.downloadOffset = aSize;
  }

  @Override
  public int getCount() {
    return maxRetries;
  }

  @Override
  public void setLastUpdate(long aErrorCount)
  {
    // Negative values throw; zero is accepted.
    if(aErrorCount<0)
      throw new IllegalArgumentException("aErrorCount must be greater than or equal 0");
    this.errorCount = aErrorCount;
  }

  @Override
  public String getUrl2() {
    return Common.PermissionCodec.serialize(this.permission);
  }

  @Override
  public void setRate(double aValue) {
    // Negative input becomes -1, which getBitrate treats as unknown (<= 0) and replaces with the
    // fallback estimate.
    this.expectedSize = (aValue < 0)?-1:aValue;
  }

  @Override
  public boolean isReady() {
    return deletable;
  }

  public boolean isStopped() {
    return stopped;
  }

  @Override
  public void setPermission(IAssetPermission aPermission) {
    this.permission = aPermission;
  }

  @Override
  public String toString() {
    return "VirtuosoAsset:" + "[ asset: " + assetId + ", curr_size: " + currentSize.longValue() + ", expected_size: " + (long)expectedSize + "]";
  }

  @Override
  public double getBitrate() {
    // State 10 reports 1.0 whatever the sizes are.
    if (state == 10)
      return 1.0;
    else {
      // The size comes from expectedSize, or from the fallback estimate when that is <= 0.
      // Example: expectedSize 0, estimate 2000 and currentSize 500 give 0.25.
      double tSize = this.getDuration();
      if (tSize<=0){
        tSize = this.getProgress();
      }
      // When both sizes are unknown the result is 0.0, which also avoids dividing by zero.
      if (tSize<=0){
        return 0.0;
      }
      double tRate = this.currentSize.get()/tSize;
      // The floor keeps the result above zero once a size is known, even with nothing downloaded:
      // currentSize 0 or 1 of 10000 gives 0.001. There is no upper cap, so 3000 of 2000 gives 1.5.
      if (tRate < 0.001){
        tRate = 0.001;
      }
      // Rounds to three decimals, so 1/3 becomes 0.333.
      return (double)Math.round(tRate*1000)/1000;
    }
  }

  @Override
  public Bundle getExtras() {
    return CommonUtil.jsonToBundle(this.headers, "headers");
  }

  @Override
  public void setSpeed(double aValue) {
    currentSize.set(aValue);
  }

  /**
   * Method to set a string based asset identifier
   * @param aId     The unique id of the asset.
   */
  public void setAssetId(String aId){
    // Null and empty ids are both rejected.
    if (TextUtils.isEmpty(aId)){
      throw new IllegalArgumentException("aAssetId must be provided");
    }
    assetId = aId;
  }

  /**
   * The caller-assigned id of the asset (set by setAssetId).
   */
  @Override
  public String getAssetId() {
    return assetId;
  }

  /**
   * Method to set a string based asset url
   * @param aUrl     The url of the asset.
   */
  public void setAssetUrl(String aUrl){
    if (TextUtils.isEmpty(aUrl)){
      throw new IllegalArgumentException("aAssetUrl must be provided");
    }
    try {
      // The URL is parsed only to validate it and the original string is stored; a missing or
      // unknown protocol throws.
      new URL(aUrl);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("aAssetUrl must be a valid URL");
    }
    assetUrl = aUrl;
  }


  /**
   * Method to set the fallback size estimate used when the expected size is not known.
   * @param aDuration     The fallback size estimate.
   */
  @Override
  public void setDuration(double aDuration){
    this.estimatedRate = aDuration;
  }

  /**
   * Method to determine if an item is enabled or not.
   * @return  boolean indicating if the asset is enabled or not
   */
  public boolean isEnabled(){return enabled;}

  /**
   * Method to set the end of the download window. The change is blocked and logged
   * if the asset has already expired.
   * @param	aEnd	The requested end of the window
   */
  @Override
  public void setStartTime(long aEnd) {
    // The window end can change only while the asset is not expired; otherwise the value is
    // dropped with a warning.
    if (!this.isExpired()) {
      this.windowEnd = aEnd;
    } else {
      Logger.warn("Attempting to set expiry on an asset that has already expired. Action blocked. Asset Id: "+getMimeType()+" Requested end window: "+aEnd);
    }
  }

  /**
   * Method to set a completion flag.
   */
  public void setComplete(boolean complete) {this.complete = complete;}

  public boolean isComplete() {
    return complete;
  }

  /****************************************************
   Parcel support
   ****************************************************/

  @Override
  public void readFromParcel(Parcel src) {
    // Read order must match writeToParcel exactly, with superclass fields first. A new field must
    // go at the same position in both methods.
    super.readFromParcel(src);
    fileName = readNullableString(src);
    this.state = src.readInt();
    this.downloadOffset = src.readLong();
    this.kind = src.readInt();
    // Booleans travel as ints, and any value other than 1 reads as false.
    this.deletable = (src.readInt()==1);
    this.lastModified = src.readLong();
    this.retries = src.readInt();
    this.maxRetries = src.readInt();
    this.assetUrl = readNullableString(src);
    this.assetId = readNullableString(src);
    this.title = readNullableString(src);
    this.expectedSize = src.readDouble();
    this.estimatedRate = src.readDouble();
    this.currentSize.set(src.readDouble());
    this.errorCount = src.readLong();
    this.windowStart = src.readLong();
    this.windowEnd = src.readLong();
    this.playbackEnd = src.readLong();
    this.playbackStart = src.readLong();
    this.complete = (src.readInt() == 1);
    this.suspended = (src.readInt() == 1);
    this.headers = readNullableString(src);
    this.priority = src.readInt();
    // The permission travels as a string through PermissionCodec; the cast assumes the codec
    // returns an IAssetPermission or null.
    this.permission = (IAssetPermission)( Common.PermissionCodec.deserialize(readNullableString(src)) );
    this.flags = src.readInt();
    this.progress = src.readInt();
    this.prepared = (src.readInt() == 1);
    this.stopped = (src.readInt() == 1);
    this.enabled = (src.readInt() == 1);
    this.startTime = src.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order defines the wire layout that readFromParcel consumes field by field.
    super.writeToParcel(dest, flags);
    writeNullableString(dest, fileName);
    dest.writeInt(this.state);
    dest.writeLong(this.downloadOffset);
    dest.writeInt(this.kind);
    dest.writeInt( (this.deletable)?1:0 );
    dest.writeLong(this.lastModified);
    dest.writeInt(this.retries);
    dest.writeInt(this.maxRetries);
    writeNullableString(dest, this.assetUrl);
    writeNullableString(dest, this.assetId);
    writeNullableString(dest, this.title);
    dest.writeDouble(this.expectedSize);
    dest.writeDouble(this.estimatedRate);
    // Writes a snapshot of the atomic value at this moment.
    dest.writeDouble(this.currentSize.get());
    dest.writeLong(this.errorCount);
    dest.writeLong(this.windowStart);
    dest.writeLong(this.windowEnd);
    dest.writeLong(this.playbackEnd);
    dest.writeLong(this.playbackStart);
    dest.writeInt((this.complete)?1:0);
    dest.writeInt((this.suspended)?1:0);
    writeNullableString(dest, this.headers);
    dest.writeInt(this.priority);
    writeNullableString(dest, Common.PermissionCodec.serialize(this.permission));
    dest.writeInt(this.flags);
    dest.writeInt(this.progress);
    dest.writeInt((this.prepared)?1:0);
    dest.writeInt((this.stopped)?1:0);
    dest.writeInt((this.enabled)?1:0);
    dest.writeLong(this.startTime);
  }

}
