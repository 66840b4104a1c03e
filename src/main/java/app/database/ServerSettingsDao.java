/*
 * Abstract settings store whose subclasses supply the queries and writes on Preferences rows,
 * addressed by row id or timestamp. Two concrete methods build on them. updateTimestamp and
 * registerDevice both change the Preferences object passed in before writing it, so the caller
 * sees the new values.
 */
package app.database;

import settings.Preferences;

public abstract class ServerSettingsDao 
{

	public abstract Preferences getSettings();

	public abstract void setDownloadEnabled(boolean downloadEnabled, long rowId);

	public abstract void setServerUrl(String serverUrl, long rowId);

	/**
	 * Changes the caller's settings first and then persists the whole object through
	 * updateSettings, so any other unsaved edits on it are written too.
	 */
	public final void updateTimestamp(Preferences settings, long ts)
	{
		settings.setTimestamp(ts);
		this.updateSettings(settings);
	}

	// Stores the device id and inserts the settings only when countDevicesSince reports no match.
	public final void registerDevice(Preferences settings, String devId)
	{
		// The clock is read here and again for the timestamp below, so the stored timestamp can be
		// slightly later than the value checked. On an early return, settings is left unchanged.
		if(this.countDevicesSince(devId, System.currentTimeMillis()) > 0)
			return;
		
		settings.setDeviceId(devId);
		settings.setTimestamp(System.currentTimeMillis());
		this.insertSettings(settings);
	}
	
	public abstract int countDevicesSince(String deviceId, long ts);
	
	public abstract void updateSettings(Preferences settings);
	
	public abstract void updateDownloadQuota(int usedDownQuota, long lastAuth, long rowId);

	public abstract void updateUsedQuota(int usedDownQuota, long ts);

	public abstract void setLaunchCount(int launchCount, long ts);
	
	public abstract void setLaunchTimestamp(long ts);
	
	public abstract void updateAuthentication(String publicKey, String privateKey, long ts);
	
	public abstract void updatePublicKey(String publicKey, long rowId);

	public abstract void updateLaunchInfo(long launchCount, long usageTime);

	public abstract int updateDeviceRegistration(String id, String externalDeviceId, String userId, String nickName, long auth, long rowId);

	public abstract void updateServerStatus(boolean disabled, String url, long auth, long rowId);

	public abstract void deleteOlderThan(long timestamp);

	public abstract long getLastRowId();
 
	public abstract void insertSettings(Preferences p);
	 
	public abstract kotlinx.coroutines.flow.Flow<Preferences> observeSettings();
}
