/*
 * Holds one ad break's settings as public fields with plain getters and setters and no checks, so
 * any field may be null. AdDetails copies every field into its database row and reads them back
 * into the instance it owns.
 */
package app.ads;

/**
 * Contains VAST ad break information
 */

public class AdBreakInfo
{
  /**
   * Read back by AdImpression.loadUrl in one of two ways: as an hr:min:sec offset when it contains
   * a colon, or otherwise as text checked for start and end.
   */
  public String timeOffset;
  public String breakType;
  public String breakId;
  public String repeatAfter;
  public String sourceId;
  public boolean allowMulti;
  public boolean followRedirects;
  public String vmapTracking;

  
  public String getTimeOffset()
  {
    return timeOffset;
  }

  public String getBreakType()
  {
    return breakType;
  }

  public String getBreakId()
  {
    return breakId;
  }

  public String getRepeatAfter()
  {
    return repeatAfter;
  }
  
  public String getSourceId() {
	return sourceId;
  }
  
  public String getVmapTracking() { return vmapTracking;}

  public boolean isAllowMulti()
  {
    return allowMulti;
  }

  public boolean isFollowRedirects()
  {
    return followRedirects;
  }

  public void setSourceId(String _sourceId){
	  this.sourceId = _sourceId;
  }
  
  public void setAllowMulti(boolean am) {
	 this.allowMulti = am;  
  }
  
  public void setBreakId(String _breakId) {
	  this.breakId = _breakId;	  
  }
  
  public void setBreakType(String _breakType) {
	  this.breakType = _breakType;
  }
  
  public void setFollowRedirects(boolean fr) {
	  this.followRedirects = fr;  
  }
  
  public void setRepeatAfter(String rpa) {
	  this.repeatAfter = rpa;
  }
  
  public void setTimeOffset(String off) {
	  this.timeOffset = off;
  }
  
  public void setVmapTracking(String vmapTrackingUrl) { vmapTracking = vmapTrackingUrl;}
}
