/*
 * Enqueues one-time background jobs as uniquely named WorkManager requests: downloads, ad cleanup,
 * asset deletion, license checks and permission resets. The constructor picks one of two managers,
 * local or remote, and each enqueue method uses the local one when it is present, otherwise the
 * remote one. Download jobs are gated by canDownloadInBackground, which needs the app to be in the
 * background or ForegroundState running, plus some queued work. Both onStartup and
 * scheduleAllWorkers lead into scheduleBackgroundDownload.
 */
package app.work;

import android.util.Log;
import android.content.Context;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.autodownload.PlaylistWorker;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.drm.DrmRefreshWorker;
import com.briridor.virtuososdk.internal.impl.workmanager.AdCleanupWorker;
import com.briridor.virtuososdk.internal.impl.workmanager.AssetDeleteWorker;
import com.briridor.virtuososdk.internal.impl.workmanager.DownloadWorker;
import com.briridor.virtuososdk.internal.impl.workmanager.LicenseVerificationWorker;
import com.briridor.virtuososdk.internal.impl.workmanager.PermissionResetWorker;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import androidx.work.Data;

import androidx.work.OneTimeWorkRequest;

import fs.AssetStore;

import ns.ForegroundState;

import androidx.work.multiprocess.RemoteWorkManager;

import app.injection.SdkSettings;

import java.util.concurrent.TimeUnit;

public class WorkScheduler {

	/**
	 * Both flags are read once from the manifest config in the constructor and are final
	 * afterwards.
	 */
	public final boolean playlistsEnabled;
	public final boolean adsEnabled;
	public final Context context;
	public final androidx.work.WorkManager workManager;
	public final SdkSettings virtuoso;
	public final RemoteWorkManager fallbackManager;

	public WorkScheduler() {
		this(false);
	}

	/**
	 * When firebase is true only fallbackManager is set, otherwise only workManager, so exactly
	 * one of the two is non-null.
	 */
	public WorkScheduler(boolean firebase) {
		virtuoso = CommonUtil.getServiceHelper();
		context = virtuoso.getContext();

		if (firebase) {
			workManager = null;
			fallbackManager = RemoteWorkManager.getInstance(virtuoso.getContext());
		} else {
			workManager = androidx.work.WorkManager.getInstance(virtuoso.getContext());
			fallbackManager = null;
		}

		CommonUtil.SdkManifestConfig config = CommonUtil.getSdkSettings();
		playlistsEnabled = config.autoDownloadEnabled;
		adsEnabled = config.adSupportEnabled;
	}

	/**
	 * Runs on the handler from onStartup; the queue reset comes first so the download check that
	 * follows reads the queue after it.
	 */
	private void resetAndSchedule() {
		AssetStore store = CommonUtil.getServiceHelper().getStorageMonitor();

		store.getAssetQueueSource().resetPerm();
		scheduleBackgroundDownload();
	}

	public final boolean canDownloadInBackground() {

		// Only proceeds when the app is in the background or ForegroundState reports running; a
		// foreground app without it returns false.
		if (!CommonUtil.isAppInBackground(context) && !ForegroundState.isRunning()) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("app in foreground, not scheduling workmanager download");
			return false;
		}

		AssetStore store = virtuoso.getStorageMonitor();

		// The size check is a second chance when getFirst returns null; with ads enabled, items
		// counted by countPelvaRaNotReady can also make the result true.
		boolean found = store.getAssetQueueSource().getFirst() != null;
		if (!found) {
			found = store.getAssetQueueSource().size() > 0;
		}

		// Reads adSupportEnabled fresh from settings here, not from the adsEnabled field.
		if (!found && CommonUtil.getSdkSettings().adSupportEnabled) {
			found = store.countPelvaRaNotReady() > 0;
		}

		return found;
	}

	public void enqueueDownload(boolean delay) {
		if (!canDownloadInBackground())
			return;

		androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
				.setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
				.build();

		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DownloadWorker.class)
				.setConstraints(constraints)
				.setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.addTag("download");

		// A delayed request waits 30 minutes before it becomes eligible, and the network
		// constraint still applies after that.
		if (delay) {
			requestBuilder.setInitialDelay(30, TimeUnit.MINUTES);
		}

		OneTimeWorkRequest work = requestBuilder.build();

		if (workManager != null) {
			// APPEND_OR_REPLACE chains this after pending work of the same name, or starts a new
			// chain if that work failed or was cancelled, unlike the KEEP policy in
			// scheduleBackgroundDownload.
			workManager.enqueueUniqueWork("download_work", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
		} else if (fallbackManager != null) {
			fallbackManager.enqueueUniqueWork("download_work", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
		}
	}

	public void enqueueAdCleanup() {
		if (!adsEnabled)
			return;

		OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(AdCleanupWorker.class)
				.build();

		if (workManager != null) {
			// KEEP ignores this request while a cleanup job of the same name is pending or
			// running.
			workManager.enqueueUniqueWork("VirtuosoAdsCleanup", androidx.work.ExistingWorkPolicy.KEEP, work);
		} else if (fallbackManager != null){
			fallbackManager.enqueueUniqueWork("VirtuosoAdsCleanup", androidx.work.ExistingWorkPolicy.KEEP, work);
		}
	}

	public void enqueueAssetDelete() {
		OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(AssetDeleteWorker.class)
				.build();

		if (workManager != null) {
			// APPEND chains delete jobs under one shared name so they run in order;
			// enqueueDeleteAsset uses the same name and joins the same chain.
			workManager.enqueueUniqueWork("VirtuosoDeleteWorker", androidx.work.ExistingWorkPolicy.APPEND, work);
		} else if (fallbackManager != null) {
			fallbackManager.enqueueUniqueWork("VirtuosoDeleteWorker", androidx.work.ExistingWorkPolicy.APPEND, work);
		}
	}

	public void enqueueDeleteAsset(int dbId, String uuidId, String assetId, String path, int state, boolean delay) {
		// Each argument is stored under a key equal to its parameter name.
		Data data = new Data.Builder()
				.putInt("dbId", dbId)
				.putString("uuidId", uuidId)
				.putString("assetId", assetId)
				.putString("path", path)
				.putInt("state", state)
				.build();

		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AssetDeleteWorker.class)
				.setInputData(data);

		// A delayed delete waits 10 minutes before it becomes eligible.
		if (delay) {
			requestBuilder.setInitialDelay(10, TimeUnit.MINUTES);
		}

		OneTimeWorkRequest work = requestBuilder.build();

		if (workManager != null) {
			workManager.enqueueUniqueWork("VirtuosoDeleteWorker", androidx.work.ExistingWorkPolicy.APPEND, work);
		} else if (fallbackManager != null) {
			fallbackManager.enqueueUniqueWork("VirtuosoDeleteWorker", androidx.work.ExistingWorkPolicy.APPEND, work);
		}
	}

	public void scheduleBackgroundDownload() {
		if (canDownloadInBackground()) {
			if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Scheduling workmanager download in background");

			androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
					.setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
					.build();

			OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DownloadWorker.class)
					.setConstraints(constraints)
					.setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
					.addTag("download")
					.build();

			if (workManager != null) {
				// KEEP lets an already pending or running download of the same name win, so
				// repeated calls here add nothing while one is queued.
				workManager.enqueueUniqueWork("download_work", androidx.work.ExistingWorkPolicy.KEEP, work);
			} else if (fallbackManager != null) {
				fallbackManager.enqueueUniqueWork("download_work", androidx.work.ExistingWorkPolicy.KEEP, work);
			}
		}
	}

	public void handleLicenseError(int err) {
		if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Handling the license error: " + err);
		// Codes 1 to 10 schedule a verification job, 0 means the license is fine, and any other
		// value is only logged. Example: err 4 queues a job with input error = 4 that runs no
		// earlier than 60 seconds later and only with a network connection.
		switch (err) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:{
				androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
						.setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
						.build();

				Data data = new Data.Builder()
						.putInt("error", err)
						.build();

				OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(LicenseVerificationWorker.class)
						.setConstraints(constraints)
						.setInitialDelay(60, TimeUnit.SECONDS)
						.setInputData(data)
						.build();

				if (workManager != null) {
					// APPEND_OR_REPLACE lets a new error follow a pending check instead of being
					// dropped.
					workManager.enqueueUniqueWork("VirtuosoLicenseWorker", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
				} else if (fallbackManager != null) {
					fallbackManager.enqueueUniqueWork("VirtuosoLicenseWorker", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
				}
			}
			break;
			case 0:
				if (Logger.isLoggable(Log.DEBUG))
					Logger.debug("License verifier scheduled but license ok, taking no action");
				break;
			default:
				Logger.warn("SDK cannot handle license error: " + err);
		}
	}

	public void resetPermissions() {
		OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PermissionResetWorker.class)
				.setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.build();

		// Goes through workManager, or fallbackManager when workManager is null.
		if (workManager != null) {
			workManager.enqueueUniqueWork("VirtuosoPermReset", androidx.work.ExistingWorkPolicy.APPEND, work);
		} else if (fallbackManager != null) {
			fallbackManager.enqueueUniqueWork("VirtuosoPermReset", androidx.work.ExistingWorkPolicy.APPEND, work);
		}
	}

	/**
	 * Example: flags 0x41 has bit 0x40 set and schedules a job carrying the whole value 0x41;
	 * flags 0x01 sets none of the four bits, so nothing is queued.
	 */
	public void resetPermissionsWithFlags(int flags) {
		// only schedule when one of the handled permission flags is set
		if ((flags & 0x80) > 0 ||
				(flags & 0x40) > 0 ||
				(flags & 0x200) > 0 ||
				(flags & 0x100) > 0) {

			Data data = new Data.Builder()
					.putBoolean("withFlags", true)
					.putInt("flags", flags)
					.build();

			OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PermissionResetWorker.class)
					.setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
					.setInputData(data)
					.build();

			if (workManager != null) {
				// resetPermissions appends under the same name, so plain and flagged resets share
				// one chain.
				workManager.enqueueUniqueWork("VirtuosoPermReset", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
			} else if (fallbackManager != null) {
				fallbackManager.enqueueUniqueWork("VirtuosoPermReset", androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE, work);
			}
		}
	}

	/**
	 * Unlike onStartup, this sets the playlist startup flag to true and schedules the download
	 * directly instead of posting it to the handler.
	 */
	public void scheduleAllWorkers() {
		ScheduledRequestWorker.runSyncNow(context, false, 60);
		ExpiryWorker.runExpiryForProcess(context);
		DrmRefreshWorker.rescheduleDrmRefresh(context);

		if (adsEnabled) {
			AdRefreshWorker.rescheduleRefresh(context);
			AdRefreshWorker.scheduleCleanupNow(context);
		}

		if (playlistsEnabled) {
			PlaylistWorker.updateStartupFlag(context, true);
		}

		scheduleBackgroundDownload();
	}

	/**
	 * Called on startup. Posts the queue reset and background download scheduling to the handler,
	 * then optionally queues the ad cleanup and updates the playlist startup flag.
	 */
	public void onStartup(boolean adStartup) {
		// The queue reset and download scheduling run on the handler rather than inline, so this
		// method does not wait for them.
		CommonUtil.postOnHandler(this::resetAndSchedule);

		if (adStartup) {
			enqueueAdCleanup();
		}

		if (playlistsEnabled) {
			PlaylistWorker.updateStartupFlag(context, false);
		}
	}

}
