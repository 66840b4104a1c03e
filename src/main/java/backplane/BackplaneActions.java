/*
 * Sends the device's backplane requests (register, deregister, unregister, device lookup and
 * update, sync, heartbeat, push-token and log-event upload) and applies the server's answers to
 * local state. Most calls build a request object, run it with executeServerRequest, and treat the
 * call as successful only when the request is OK and the error payload's response code is 0.
 * Results go to the DownloadManager data store and credentials, the DownloadStore, the Monitor and
 * the DeviceRecordSource, and then out as package broadcasts carrying did_fail, failure codes and
 * a backplane_callback_type. syncBackplane and registerDevice can call each other: a sync answered
 * with code -5 re-registers the device, and a successful registration runs a sync.
 * handleSyncResponse copies the server's limits and license data into the preferences.
 */
package backplane;

import android.util.Log;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.download3.DownloadManager;
import app.download3.DownloadStore;

import backplane2.DeregisterRequest;
import backplane2.DeviceRequest;
import backplane2.HeartbeatRequest;
import backplane2.LogEventsRequest;
import backplane2.PushRegistrationRequest;
import backplane2.PushUnregisterRequest;
import backplane2.RegisterRequest;
import backplane2.ServerResponse;
import backplane2.StatsTrackingRequest;
import backplane2.SyncRequest;

import kotlin.collections.CollectionsKt;

import com.briridor.common.comms.PushRegistrationData;
import com.briridor.common.comms.RequestWorker;
import com.briridor.common.comms.data.DeviceResponse;
import com.briridor.common.comms.data.DownloadSettingsRequestInfo;
import com.briridor.common.comms.data.LogEventResponseItem;
import com.briridor.common.comms.data.LogEventsResponse;
import com.briridor.common.comms.data.RegisterResponse;
import com.briridor.common.comms.data.ServerErrorPayload;
import com.briridor.common.comms.data.ServerErrorResponse;
import com.briridor.common.comms.data.SyncResponse;
import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.utility.LicenseCheckFactory;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.common.utility.VirtuosoClock;
import com.briridor.virtuososdk.client.IDownloadDevice;

import device.DeviceRecordSource;

import devices.DownloadDeviceImpl;

import download.LicenseChecker;
import download.service.Monitor;
import download.service.PushRegistrar;

import events.EventRecord;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

import settings.Preferences;

import kotlin.text.StringsKt;

/**
 * Handles backplane request actions.
 *
 */
public final class BackplaneActions {

	public static final BackplaneActions INSTANCE = new BackplaneActions();

	/**
	 * Deregisters the device with the given external id from the Virtuoso
	 * backend services and broadcasts the results
	 *
	 * @param context
	 *            the calling context
	 * @param externalDeviceId
	 *            the external id of the device to deregister
	 * @param receivers
	 *            (Optional) explicit receivers for the broadcast intent
	 */
	public static void deregisterDevice(Context context, String externalDeviceId, Class<? extends BroadcastReceiver>... receivers) {

		// The request is sent synchronously on the calling thread, so this method must not run
		// where blocking network I/O is disallowed.
		DeregisterRequest request = new DeregisterRequest(externalDeviceId);
		ServerResponse response = request.executeServerRequest(context);
		Bundle extraBundle = new Bundle();
		boolean succeeded = false;
		// All four checks must pass for success; a missing error object or payload counts as
		// failure just as a non-zero response code does.
		if (response.isRequestOk() && response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0) {
			succeeded = true;
		}
		extraBundle.putBoolean("did_fail", !succeeded);
		String responseBody = response.getResponseBody();
		// The failure code, reason and callback type are added only when the body parses as a
		// DeviceResponse, so receivers may get a bundle holding only did_fail.
		if (responseBody != null) {
			DeviceResponse deviceResponse = DeviceResponse.Companion.fromJson(responseBody);
			if (deviceResponse != null) {
				extraBundle.putInt("failure_reason_code", deviceResponse.getHeader().getCode());
				extraBundle.putString("failure_reason", deviceResponse.getHeader().getResponse());
				extraBundle.putInt("backplane_callback_type", 7);
				if (succeeded) {
					Logger.INSTANCE.debug("Backplane deregdevice Response: " + response);
					// On success the device list from the response goes into the broadcast, and
					// the device info is compared with the stored device id so a change in
					// download state or nickname can be scheduled.
					extraBundle.putParcelableArray("backplane_device_array", INSTANCE.toDownloadDevices(deviceResponse.getDevices()));
					INSTANCE.storeDeviceInfo(context, deviceResponse.getDeviceInfo());
				} else {
					Logger.INSTANCE.error("Deregistration failed. Error : " + ((null != response.getServerError() && null != response.getServerError().getResponseData()) ? response.getServerError().getResponseData().getMessage() : null));
				}
			}
		}
		// The broadcast is sent whatever the outcome, so receivers always hear about the
		// deregistration attempt.
		SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED", extraBundle, receivers);
	}

	public static ServerResponse requestDeviceSettings(Context context, Integer tag) throws IOException,
			InterruptedException, InvalidKeyException, NoSuchAlgorithmException {
		// Unlike the other requests here, checked exceptions from signing or I/O reach the caller
		// instead of being turned into a ServerResponse.
		return new StatsTrackingRequest(tag).postSignedRequest(context);
	}

	/**
	 *
	 * Registers the device with the Virtuoso backend services.
	 * <p>
	 * A completion action will be broadcast that will notify all receivers if
	 * device registration was successful. On success a backplane sync follows.
	 *
	 * @param context Valid context
	 * @param receivers (Optional) explicit receivers for the broadcast intent
	 * @return the response of the following sync, or {@code null} if the registration failed
	 */
	public static ServerResponse registerDevice(Context context, Class<? extends BroadcastReceiver>... receivers) {
		// Push data goes into the registration only when the registrar already holds a non-empty
		// token; otherwise null is sent and the server gets no push details.
		final PushRegistrar registrar = PushRegistrar.HOLDER.getInstance(context);
		String token = registrar.getRegistrationId();
		PushRegistrationData pushData = null;
		if (token != null && !TextUtils.isEmpty(token))  {
			pushData = new PushRegistrationData(String.valueOf(registrar.getSenderId()), token);
		}

		RegisterRequest request = new RegisterRequest(true, pushData);
		ServerResponse response = request.executeServerRequest(context);
		Bundle extras = new Bundle();
		// -10000 is the fallback code used when the response carries no error payload, so
		// broadcast receivers always get an int.
		int code = -10000;
		if (response.getServerError() != null && response.getServerError().getResponseData() != null) {
			code = response.getServerError().getResponseData().getResponseCode();
		}
		extras.putInt("failure_reason_code", code);
		extras.putInt("backplane_callback_type", 2);
		boolean unregistered = false;
		// Success needs an OK request and a payload code of 0; the device info from the body is
		// stored only if the body parses and holds device info.
		if (response.isRequestOk() && response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0) {
			extras.putBoolean("did_fail", false);

			String responseBody = response.getResponseBody();
            if (responseBody != null) {
            	RegisterResponse registerResponse = RegisterResponse.Companion.fromJson(responseBody);
            	if (registerResponse != null) {
            	    ResponseDeviceInfo deviceInfo = registerResponse.getDeviceInfo();
            	    if (deviceInfo != null) {
                        INSTANCE.storeDeviceInfo(context, deviceInfo);
					}
				}
            }
            
            // After a successful registration the limit is set to 1, together with the mark from
            // the Monitor's previous record.
            DownloadManager.Companion.getInstance(context).setLimit(1, Monitor.getInstance(context).getPrevious().getMark());
			unregistered = true;
		} else {
			extras.putBoolean("did_fail", true);
			Logger.INSTANCE.error("Registration failed. Error : " + ((null != response.getServerError() && null != response.getServerError().getResponseData()) ? response.getServerError().getResponseData().getMessage() : null));
		}

		// The registration result is broadcast before the sync starts, so receivers hear about
		// registration first and the sync outcome later.
		SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.DEVICE_REGISTRATION", extras, receivers);
		// The flag is true only after a successful registration; in that case the return value is
		// the sync response, not the registration response.
		if (unregistered) {
			return syncBackplane(context, receivers);
		}
		return null;
	}

	/**
	 *
	 * This call requests the device infirmation from the Virtuoso backend
	 * services.
	 * <p>
	 * If the request completes successfully, the method will return
	 * information regarding those devices assigned to the account
	 * <p>
	 *
	 * @param context
	 *            the calling context
	 *
	 */
	public static IDownloadDevice[] getDevices(Context context) {

		// Null nickname and null request info make this a plain lookup, not an update.
		DeviceRequest request = new DeviceRequest(null, null);
		ServerResponse response = request.executeServerRequest(context);
		DeviceResponse deviceResponse = null;
		if (null != response.getResponseBody()) {
			deviceResponse = DeviceResponse.Companion.fromJson(response.getResponseBody());
		}
		// The device list is returned even when the header code is non-zero, but the device info
		// is stored only when it is 0. Null is returned only when there is no body or it does not
		// parse.
		if (null != deviceResponse) {
			if (deviceResponse.getHeader().getCode() == 0) {
				INSTANCE.storeDeviceInfo(context, deviceResponse.getDeviceInfo());
			}
			return INSTANCE.toDownloadDevices(deviceResponse.getDevices());
		}
		return null;
	}
	
	/**
	 * Performs a backplane device request action and broadcasts the
	 * results
	 * 
	 * @param context
	 *            the calling context
	 * @param nickName
	 *            the device nick name
	 * @param deviceRequestInfo
	 *            the additional information to send with the request
	 * @param actionToPerform
	 *            the command code for backplane to return
	 */
	public static void handleDeviceRequest(Context context,
								String nickName,
								DownloadSettingsRequestInfo deviceRequestInfo,
								Integer actionToPerform,
								Class<? extends BroadcastReceiver>... receivers) {

		// The same DeviceRequest serves both nickname changes and download enabling;
		// actionToPerform only picks which broadcast follows.
		DeviceRequest request = new DeviceRequest(nickName, deviceRequestInfo);
		ServerResponse response = request.executeServerRequest(context);
		String action = null;
		IDownloadDevice dev = null;
		DeviceResponse deviceResponse = null;
		List<ResponseDeviceInfo> devs = null;
		ResponseDeviceInfo devInfo = null;
		Bundle extraBundle = new Bundle();
		// Starts as failed and is cleared only by a fully OK response, so a missing payload is
		// reported as a failure.
		boolean didFail = true;
		if (response.isRequestOk() && response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0) {
			didFail = false;
		}
		extraBundle.putBoolean("did_fail", didFail);
		// devs and devInfo are filled only on success, so on failure the enable broadcast carries
		// a null array and the nickname broadcast a null device.
		if (null != response.getResponseBody()) {
			deviceResponse = DeviceResponse.Companion.fromJson(response.getResponseBody());
			if (deviceResponse != null) {
				extraBundle.putInt("failure_reason_code", deviceResponse.getHeader().getCode());
				extraBundle.putString("failure_reason", deviceResponse.getHeader().getResponse());
				if (!didFail) {
					Logger.INSTANCE.debug("Backplane device Response: " + response);
					devs = deviceResponse.getDevices();
					devInfo = deviceResponse.getDeviceInfo();
					INSTANCE.storeDeviceInfo(context, deviceResponse.getDeviceInfo());
				} else {
					Logger.INSTANCE.error("Device Request failed. Error : " + ((null != response.getServerError() && null != response.getServerError().getResponseData()) ? response.getServerError().getResponseData().getMessage() : null));
				}
			}
		}
		// Only actionToPerform 1 (enable download) and 0 (nickname) pick a broadcast action; any
		// other value, or null, leaves action null.
		if (null != actionToPerform) {
			if (actionToPerform == 1) {
				action = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE";
				extraBundle.putInt("backplane_callback_type", 6);
				IDownloadDevice[] devices = null;
				if (null != devs) {
					devices = INSTANCE.toDownloadDevices(devs);
				}
				extraBundle.putParcelableArray("backplane_device_array", devices);
			} else if (actionToPerform == 0) {
				action = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE";
				extraBundle.putInt("backplane_callback_type", 5);
				dev = INSTANCE.toDownloadDevice(devInfo);
				extraBundle.putParcelable("backplane_device", dev);
			}
		}
		// Throws NullPointerException when no action was chosen above, so nothing is broadcast for
		// an unsupported actionToPerform. The server request has already been sent and any device
		// info stored by then.
		Objects.requireNonNull(action);
		SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, action, extraBundle, receivers);
	}

	/**
	 * Unregisters the device from the Virtuoso backend services and
	 * broadcasts the results
	 * 
	 * @param context
	 *            the calling context
	 * @param remote
	 *            whether the unregistration is a remote wipe
	 * @param receivers
	 *            (Optional) explicit receivers for the broadcast intent
	 * @return {@code true} if the device was unregistered, {@code false} otherwise
	 */
	public static boolean unregisterDevice(Context context, final boolean remote, Class<? extends BroadcastReceiver>... receivers) {

		// A RegisterRequest with false and no push data asks the server to unregister the device,
		// reusing the registration endpoint.
		RegisterRequest request = new RegisterRequest(false, null);
		ServerResponse response = request.executeServerRequest(context);
		Bundle extraBundle = new Bundle();
		// The remote flag goes into the bundle under this key on both broadcast paths, so
		// receivers of either action can tell a remote wipe from a local unregister.
		extraBundle.putBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote", remote);
		extraBundle.putInt("backplane_callback_type", 4);

		boolean unregistered = false;

		// Local cleanup runs only after the server confirms. It clears the pending record source,
		// sets a retry count that differs for remote (-1) and local (-2), drops the stat_auth
		// credential, resets cell_quota_used to "0" and clears the whole download store.
		if (response.isRequestOk() && response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0) {
			extraBundle.putBoolean("did_fail", false);
			DeviceRecordSource source = SdkConfig.delegate.getDeviceRecordSource();
			if (source != null)
				source.clear();
			DownloadManager.Companion.getInstance(context).setRetryCount(remote ? -1 : -2);
			DownloadManager.Companion.getInstance(context).setCredentials("stat_auth", null);
			DownloadManager.Companion.getInstance(context).setCredentials("cell_quota_used", "0");
			DownloadStore.StoreHolder.getInstance(context).clearAll();
			unregistered = true;
		} else {
			extraBundle.putBoolean("did_fail", true);
		}
		// A broadcast is sent on both success and failure; the remote flag only picks REMOTE_KILL
		// or DEVICE_UNREGISTRATION.
		if (remote) {
			SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.REMOTE_KILL", extraBundle, receivers);
		} else {
			SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.DEVICE_UNREGISTRATION", extraBundle, receivers);
		}
		// True only when the server confirmed and the local state was cleared.
		return unregistered;
	}

	/**
	 * Send a backplane Heartbeat command and update the clock from the
	 * server time.
	 * 
	 * @param context
	 *            the calling context
	 * @param clock
	 *             {@link VirtuosoClock clock} interface to support adjustments from master clock
	 * @return {@code true} if the clock was updated from the server time, {@code false} otherwise
	 */
	public static boolean syncClock(Context context, VirtuosoClock clock) {

		// The wall-clock time is read once, before the request; the elapsed-realtime readings
		// around the call give a round-trip time that later changes to the wall clock cannot
		// affect.
		HeartbeatRequest request = new HeartbeatRequest();
		long start = System.currentTimeMillis();
		long startSys = SystemClock.elapsedRealtime();
		Response response = request.executeHeartbeat(context);
		long endSys = SystemClock.elapsedRealtime();
		// Estimated wall-clock time when the response came back. For example, start 1,000,000,
		// startSys 5,000 and endSys 5,300 give 1,000,300.
		long time = start + endSys - startSys;
		
		if (null != response) {
			String date = response.header("date");
			if (null != date) {
				long serverTime = SdkConfig.delegate.parseHttpDate(date);
				if (serverTime > 0L) {
					Logger.INSTANCE.debug("Updating virtuoso clock from server time");
					// The clock is adjusted only when the response has a Date header that parses
					// to a positive time; a missing response, header or unparseable date leaves it
					// unchanged and returns false.
					clock.applyExternalTime(start, time, endSys, serverTime);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Send a backplane Log Events command.
	 *
	 * @param  context
	 *             the application context
	 * @return {@code true} if successful, {@code false} otherwise
	 */
    public synchronized static boolean uploadLogEvents(Context context) {

		// The method is static synchronized, so it holds the class lock and only one upload runs
		// at a time, including the one started from handleSyncResponse on a remote wipe.
		DownloadStore store = DownloadStore.StoreHolder.getInstance(context);
		DownloadManager mgr = DownloadManager.Companion.getInstance(context);
        // The first query passes -1; each later query passes the id of the last record in the
        // previous batch, so the loop walks the stored events until a query returns null or an
        // empty list.
        List<EventRecord> list = store.queryAssetsInRange(100, -1);
        while (null != list && !list.isEmpty()) {
            // The last record's id is captured before the request, because it is both the delete
            // bound after a successful send and the starting point of the next query.
            int lastRowId = CollectionsKt.last(list).getId();
            LogEventsRequest request = new LogEventsRequest(list, context);
            ServerResponse response = request.executeServerRequest(context);
            // A response without an error object skips this check and goes on to delete the batch;
            // a response with one must carry a payload, since a null code makes requireNonNull
            // throw.
            if (response.getServerError() != null) {
                ServerErrorPayload payload = response.getServerError().getResponseData();
                Integer code = payload != null ? payload.getResponseCode() : null;
                // A negative code ends the upload with false before reportFailedEvents runs, so
                // this batch and any later ones stay stored for a later try.
                if (Objects.requireNonNull(code) < 0) {
                    Logger.INSTANCE.error("Error sending log events.  Error code:  " + (null != response.getServerError().getResponseData()  ? response.getServerError().getResponseData().getResponseCode() : null)  + " Message: " + (null != response.getServerError().getResponseData()  ? response.getServerError().getResponseData().getMessage() : null));
                    return false; //be sure not to delete events that weren't sent.
                }
            }
            String responseBody = response.getResponseBody();
            if (responseBody != null) {
                LogEventsResponse responseItem = LogEventsResponse.Companion.fromJson(responseBody);
                if (responseItem != null) {
                	// Deletion happens only when the body parses as a LogEventsResponse; otherwise
                	// the batch stays stored, although the loop still moves past it.
                	INSTANCE.reportFailedEvents(responseItem, lastRowId, store);
                }
            }
            // The next batch is read from after lastRowId, so the loop advances whether or not
            // this batch was deleted.
            list = store.queryAssetsInRange(100, lastRowId);
        }
		// Only a completed loop records the current time through setTimeout and schedules the
		// RequestWorker; the early false return does neither.
		mgr.setTimeout(System.currentTimeMillis());
		RequestWorker.schedule(context);
        return true;
    }
	
    /**
     * Runs a full sync: builds the request from local state, sends it, and routes the response to
     * handleSyncResponse or to error handling. Only failures are broadcast here; a parsed success
     * is broadcast by handleSyncResponse.
     */
    public static ServerResponse syncBackplane(Context context, Class<? extends BroadcastReceiver>... receivers) {
        DownloadManager manager = DownloadManager.Companion.getInstance(context);
        Monitor m = Monitor.getInstance(context);
        String stat_auth_credential = manager.getCredentials("stat_auth");
        boolean error = false;
        int errorCode = -10000;
        String errorDesc = "";

        // Only the part before the first "-" of the trimmed credential is kept, and only when that
        // part is non-empty. For example, "Unauthorized-123" becomes "Unauthorized", while "-x" is
        // left unchanged.
        if (stat_auth_credential != null) {
            CharSequence token = StringsKt.trim((CharSequence) stat_auth_credential);
            if (token.length() != 0) {
                List<String> credentials = StringsKt.split(token, new String[] {"-"}, false, 0);
                if (!(credentials.get(0).length() == 0)) {
                    stat_auth_credential = credentials.get(0);
                }
            }
        }

        // An unauthorized credential (matched ignoring case) skips the network entirely. The limit
        // is set to 0 with the Monitor's current mark, and a built-in response with code 0, "ok"
        // and status 200 is returned without any broadcast.
        if (stat_auth_credential != null && stat_auth_credential.length() != 0 && StringsKt.equals(stat_auth_credential, "unauthorized", true)) {
            if (StringsKt.equals(stat_auth_credential, "unauthorized", true)) {
                manager.setLimit(0, m.getMark());
            }
            ServerErrorResponse error_response = ServerErrorResponse.Companion.create(0, "ok", 200);
            ServerResponse response = new ServerResponse(null, null, false, false, false, true, error_response, 0, 0, 0, null);
            return response;
        }
        boolean paused = false;

        // get downloader state. present and set to paused, mark submit as paused.
        String downloader_state = manager.getCredentials("downloader_init_state");
        // The stored state must be a decimal integer string, or parseInt throws; only the value 2
        // marks the sync as paused.
        if (downloader_state != null) {
            int s = Integer.parseInt(downloader_state);
            if (s == 2) {
                paused = true;
            }
        }

        List<String> assets = null;
        List<String> sent = null;

        // With no record source both lists are empty, so the sync still runs and reports no
        // pending or sent items.
        DeviceRecordSource source = SdkConfig.delegate.getDeviceRecordSource();
        if (source != null)
            assets = source.getPendingItems();
        if (assets == null) {
			assets = CollectionsKt.emptyList();
		}

        if (source != null)
            sent = source.getItems();
        if (sent == null) {
			sent = CollectionsKt.emptyList();
		}
		
		// As in registerDevice, push data is sent only when the registrar holds a non-empty token.
		final PushRegistrar registrar = PushRegistrar.HOLDER.getInstance(context);
		PushRegistrationData pushData = null;
		String token = registrar.getRegistrationId();
		if (token != null && !TextUtils.isEmpty(token)) {
			pushData = new PushRegistrationData(String.valueOf(registrar.getSenderId()), token);
		}

		SyncRequest request = new SyncRequest(assets, sent, pushData, paused);
		ServerResponse serverResponse = request.executeServerRequest(context);
		Logger.Companion logger = Logger.INSTANCE;
		// If the error object or its payload is missing, the code stays -10000, which is negative
		// and so takes the error branch below.
		int responseCode = -10000;
		if (serverResponse.getServerError() != null && serverResponse.getServerError().getResponseData() != null) {
			responseCode = serverResponse.getServerError().getResponseData().getResponseCode();
		}
        // Any negative code is a sync failure. Its code and message (or "" when there is none) are
        // what the failure broadcast below carries.
        if (responseCode < 0) {
            errorCode = responseCode;
            error = true;
            if (serverResponse.getServerError() != null && serverResponse.getServerError().getResponseData() != null) {
                errorDesc = serverResponse.getServerError().getResponseData().getMessage();
            }
            if (errorDesc == null) {
                errorDesc = "";
            }

            if (logger.isLoggable(Log.DEBUG)) {
                if (!serverResponse.isCancelled()) {
                    Logger.INSTANCE.debug("Request handled error for [" + request.getEndpoint() + "] code: " + (serverResponse.getServerError() != null ? ((serverResponse.getServerError().getResponseData() != null) ? serverResponse.getServerError().getResponseData().getResponseCode() : -10000) : -10000) + " message: " + ((serverResponse.getServerError() != null && serverResponse.getServerError().getResponseData() != null && serverResponse.getServerError().getResponseData().getMessage() != null) ? serverResponse.getServerError().getResponseData().getMessage() : "Unavailable"));
                }
            }
            if (serverResponse.isUntrustedClock()) {
                m.getCurrent();
            }
            // Code -5 triggers registerDevice. On success that runs a nested syncBackplane, whose
            // response is what regResponse holds, so a code of 0 here means the nested sync
            // succeeded.
            if (serverResponse.getServerError() != null && serverResponse.getServerError().getResponseData() != null && serverResponse.getServerError().getResponseData().getResponseCode() == -5) {
                logger.info("Sync failed as unregistered. Attempting re-registration");
                ServerResponse regResponse = registerDevice(context, receivers);
                if (regResponse != null && regResponse.getServerError() != null && regResponse.getServerError().getResponseData() != null) {
                	ServerErrorPayload data = regResponse.getServerError().getResponseData();
                	if (data.getResponseCode() == 0) {
                		Logger.INSTANCE.info("re-registration complete");
                	} else {
                		Logger.INSTANCE.warn("re-registration failure: " + data.getResponseCode() + ", " + data.getMessage());
                	}
                } else {
					Logger.INSTANCE.warn("re-registration failure");
				}
            }
        } else {
            // A non-negative code with no body falls through with error still false, so no failure
            // broadcast is sent and the raw response is returned.
            String resp = serverResponse.getResponseBody();
            if (resp != null) {
            	SyncResponse response = SyncResponse.Companion.fromJson(resp);
            	if (response != null) {
					serverResponse.setParsedResponse(response);
					INSTANCE.handleSyncResponse(request, response, context, receivers);
				}
                // A null parsed response means the body did not parse as a SyncResponse;
                // handleSyncResponse was then never called, so no success broadcast was sent.
                if (serverResponse.getParsedResponse() == null) {
                    errorCode = -10000;
                    error = true;
                    errorDesc = "Failed to parse response";
                    // The rebuilt response keeps every field of the original but replaces the
                    // error with -10000 and "Failed to parse response", keeping the original
                    // status code or 200 when none is set, and has a null parsed response.
                    serverResponse = new ServerResponse(serverResponse.getResponse(), serverResponse.getResponseBody(), serverResponse.isUntrustedClock(),
                            serverResponse.isCancelled(), serverResponse.isNotStartedUp(), serverResponse.isRequestOk(), ServerErrorResponse.Companion.create(errorCode, errorDesc, ((serverResponse.getServerError() != null && serverResponse.getServerError().getResponseData() != null && serverResponse.getServerError().getResponseData().getStatusCode() != null) ? serverResponse.getServerError().getResponseData().getStatusCode() : 200)),
                            serverResponse.getRequestTime(), serverResponse.getResponseTime(), serverResponse.getReceiveTicks(), null);
                }
            }
        }

        // One failure broadcast is sent on the same action that handleSyncResponse uses for
        // success, so receivers see exactly one sync-complete broadcast for each sync.
        if (error) {
            // broadcast the sync failure
            Bundle b = new Bundle();
            b.putInt("backplane_callback_type", 1);
            b.putBoolean("did_fail", true);
            b.putInt("failure_reason_code", errorCode);
            b.putString("failure_reason", errorDesc);
            SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE", b, receivers);
        }
        return serverResponse;
    }

	/**
	 * Applies a parsed sync response. A remote wipe uploads the pending log events and then
	 * unregisters the device as remote, which sends REMOTE_KILL instead of a sync-complete
	 * broadcast.
	 */
	public final void handleSyncResponse(SyncRequest request, SyncResponse response, Context context, Class<? extends BroadcastReceiver>... receivers) {
		DownloadManager manager = DownloadManager.Companion.getInstance(context);
		Monitor m = Monitor.getInstance(context);
		
		Boolean wipe = response.getRemoteWipe();
		if (Boolean.TRUE.equals(wipe)) {
            uploadLogEvents(context);
			unregisterDevice(context, true, receivers);
		} else {
			// The Monitor window is set from the request's send, receive and duration times and
			// the server header timestamp before the code is checked, so it is updated even when
			// the sync result is a failure.
			Bundle b = new Bundle();
			b.putInt("backplane_callback_type", 1);
			b.putInt("failure_reason_code", response.getHeader().getCode());
			b.putString("failure_reason", response.getHeader().getResponse());
			// set the new window
			m.setWindow(request.getReceivedTime(), request.getDuration(), request.getSentTime(), response.getHeader().getTimestamp());
			
			// Local state changes only for header code 0; any other code just broadcasts a failure
			// with the server's code and reason.
			if (response.getHeader().getCode() == 0) {
				b.putBoolean("did_fail", false);
                storeDeviceInfo(context, response.getDeviceInfo());
				// hand the deleted asset ids to the record source
				List<String> list = response.getDeletedAssetUuids();
				// Deleted asset ids are handed to the record source only when the list is
				// non-empty; setItems is not called with an empty or null list.
				if (list == null || list.isEmpty()) {
					// do nothing
				} else {
                    DeviceRecordSource source = SdkConfig.delegate.getDeviceRecordSource();
                    if (source != null)
                        source.setItems(list);
				}


				// Push-token problems are caught and logged inside syncPushToken, so they cannot
				// stop the preferences update or the broadcast that follow.
				syncPushToken(context, response);

				Preferences p = manager.getDataStore();

				// update any license code, signature information
				manager.setHeader(response.getLicenseKey(), response.getLicenseSignature());

				// check the license enforcement status and update failed state
				LicenseChecker.LicenseError error = new LicenseCheckFactory().create().getLicenseError();

				// The Monitor's previous mark becomes the stored last-sync value in the copy
				// below.
				long lastSyncMark = m.getPrevious().getMark();

				// The data store is read again after setHeader, so the copy starts from the store
				// as it is after that call.
				p = manager.getDataStore();

				boolean requestPermissionOnQueue = response.getRequestPermissionOnQueue();

				// if we haven't had a subsequent sync yet then we need to pull that from the monitor record.
				long sync = p.getSyncTimestamp();
				// A stored sync timestamp of zero or less means none was saved yet, so the
				// Monitor's previous mark is used instead.
				if (sync <= 0) {
					sync = m.getPrevious().getMark();
				}

				// The license state stored below is 1 when the license check found no error and 3
				// otherwise.
				int license_state = error.getCode() == 0 ? 1 : 3;
				
				// The copy takes limits, license data, event settings and playback-assurance
				// settings from the response, and keeps device identity, keys, server URL,
				// download flag and launch counters from p. Device info must be non-null here; its
				// userCreated value is used when present, otherwise created.
				int appLaunch = response.getAppLaunchFrequency();
				// the fields read from p keep their current values
				manager.setDataStore(p.copy(p.getId(), response.getMaxDownloadDevices(),
						response.getMaxOfflineTime(), response.getExpireAfterPlay(),
						response.getExpireAferDownload(), response.getUsedMddQuota(),
						p.getDownloadEnabled(), p.getDeviceId(), p.getExternalDeviceId(), p.getDeviceUserId(), p.getDeviceNickname(), p.getDeviceNotificationToken(),
						license_state, lastSyncMark, p.getPublicKey(), p.getPrivateKey(), p.getServerUrl(),
						p.getServerDisabled(), response.getMaxDownloads(), response.getMaxDownloadsAccount(),
						response.getMaxAssetDownload(), sync, requestPermissionOnQueue,
						response.getLicenseKey(), response.getLicenseSignature(), response.getMaxCopiesAsset(),
						appLaunch, p.getAppLaunchCount(), p.getAppLaunchLastTimestamp(), response.getPlaybackMetricsCollectOptOut(),
						response.getPlayAssureABPlaybackPct(),
						response.getPlayAssureLookaheadMaxSegmentCount(),
						response.getPlayAssureLookaheadBackupLevel(),
						response.getPlayAssurePlayerBackupLevel(),
						response.getPlayAssureProcessingMode(),
						response.getEventMaxDefer(),
						response.getEventMaxBuffer(),
						p.getModifiedAt(), p.getLastEventTimestamp(), p.getDeviceCreated(),
						response.getDeviceInfo().getUserCreated() != null ? response.getDeviceInfo().getUserCreated() : response.getDeviceInfo().getCreated()));
				Logger.INSTANCE.debug("Sync response settings: " + response);

				// on a license error report the sync as failed
				if (error.getCode() != 0) {
					// A license error still leaves the new settings stored above, but the
					// broadcast is changed to a failure with code 5, "invalid license" and the
					// license error code.
					StringBuilder message = new StringBuilder();
                    message.append("INVALIDATING LICENSE WITH ");
                    message.append(error.getDescription());
					Logger.INSTANCE.error(message.toString());
					b.putBoolean("did_fail", true);
					b.putInt("failure_reason_code", 5);
					b.putString("failure_reason", "invalid license");
					b.putInt("license_failure_reason", error.getCode());
				}

				// The lsync credential gets the current time as a decimal string after every
				// code-0 sync, license error or not.
				manager.setCredentials("lsync", String.valueOf(System.currentTimeMillis()));
			} else  {
                b.putBoolean("did_fail", true);
            }
			SdkConfig.BroadcastHelper.INSTANCE.sendPackageBroadcast(context, "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE", b, receivers);
		}
	}

	/**
	 * Compares the locally stored push token with the one the server holds and sends a
	 * registration or an unregister request to resolve a mismatch. Any exception is caught and
	 * logged so the sync can go on.
	 */
	public final void syncPushToken(Context context, SyncResponse response) {
		try {
			String pushToken = response.getDeviceInfo().getPushToken();

			String senderId;
			// A missing local token is treated as an empty string, so the checks below only have
			// to tell empty from non-empty.
			String registrationId = DownloadManager.Companion.getInstance(context).getDataStore().getPushToken();
			if (registrationId == null)
				registrationId = "";

			senderId = String.valueOf(PushRegistrar.HOLDER.getInstance(context).getSenderId());

			// A non-empty local token that differs from the server's is re-registered with it. For
			// example, local "abc" against server "xyz" sends "abc"; equal tokens, or both empty,
			// send nothing.
			if (!TextUtils.isEmpty(registrationId) && !registrationId.equals(pushToken)) {
				PushRegistrationData pushData = new PushRegistrationData(senderId, registrationId);
				PushRegistrationRequest sr = new PushRegistrationRequest(pushData);
				ServerResponse r = sr.executeServerRequest(context);
				if (r.isRequestOk() && r.getServerError() != null && r.getServerError().getResponseData() != null && r.getServerError().getResponseData().getResponseCode() == 0) {
					Logger.INSTANCE.info("Registration ID successfully delivered to server");
				} else {
					Logger.INSTANCE.error("Registration ID cannot be delivered to server -- retry later : " + ((null != r.getServerError() && null != r.getServerError().getResponseData()) ? r.getServerError().getResponseData().getMessage() : null));
				}
			} else if (TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(pushToken)) {
				// Reached when the local token is empty but the server still holds one, for
				// example local "" and server "abc"; the server-side token is then unregistered.
				Logger.INSTANCE.warn("Push token comparison failed. Current internal token empty.");
				PushUnregisterRequest unregister = new PushUnregisterRequest();
				ServerResponse response1 = unregister.executeServerRequest(context);
				if (response1.isRequestOk() && response1.getServerError() != null && response1.getServerError().getResponseData() != null && response1.getServerError().getResponseData().getResponseCode() == 0) {
					try {
						Logger.INSTANCE.debug("Backplane unregisterPush Response : " + response1);

					} catch (Exception e) {
						Logger.INSTANCE.error("Json Issue in request response", e);
					}
				} else {
					Logger.INSTANCE.warn("Token unregistration cannot be delivered to server -- retry later");
				}
			}
		} catch (Exception exception){
			// Catching Exception here also covers a response without device info, which throws
			// when its push token is read.
			Logger.INSTANCE.error("Caught Exception " + exception.getClass().getSimpleName() + "handled but logged for tracking.", exception);
		}
	}

	/**
	 * Sends the stored token even when it is empty, unlike registerDevice and syncBackplane, which
	 * leave push data out when the token is empty.
	 */
	public static ServerResponse registerPush(Context context) {
		String token = DownloadManager.Companion.getInstance(context).getDataStore().getPushToken();
		if (null == token) {
			token = "";
		}
		final PushRegistrar registrar = PushRegistrar.HOLDER.getInstance(context);
		String senderId = String.valueOf(registrar.getSenderId());
		final PushRegistrationData pushData = new PushRegistrationData(senderId, token);
		PushRegistrationRequest request = new PushRegistrationRequest(pushData);
		return request.executeServerRequest(context);
	}

	/**
	 * A thin wrapper; the caller gets the raw ServerResponse and must check the response code
	 * itself.
	 */
	public static ServerResponse unregisterPush(Context context) {
		PushUnregisterRequest request = new PushUnregisterRequest();
		return request.executeServerRequest(context);
	}

	/**
	 * The DownloadManager is fetched without a context here, and its stored device id is passed
	 * with each device so DownloadDeviceImpl receives the id of this device.
	 */
	public final IDownloadDevice toDownloadDevice(ResponseDeviceInfo infoDeviceItem) {
		DownloadManager mgr = DownloadManager.Companion.getInstance();
		// A null device info gives a null device, which is how a failed nickname request ends up
		// broadcasting a null device.
		if (null == infoDeviceItem) {
			return null;
		} else {
			return new DownloadDeviceImpl(infoDeviceItem, mgr.getDataStore().getDeviceId());
		}
	}

	/**
	 * An empty list gives a zero-length array, never null. The list itself must be non-null, and a
	 * null element becomes a null entry in the array.
	 */
	public final IDownloadDevice[] toDownloadDevices(List<ResponseDeviceInfo> devices) {
		if (!devices.isEmpty()) {
			IDownloadDevice[] deviceArray = new IDownloadDevice[devices.size()];
			for (int i = 0; i < deviceArray.length; i++) {
				deviceArray[i] = toDownloadDevice(devices.get(i));
			}
			return deviceArray;
		}
		return new IDownloadDevice[0];
	}
	
	public final void reportFailedEvents(LogEventsResponse response, int deleteBefore, DownloadStore store) {
        // The delete runs before the errors are looked at, so events the server rejected are
        // removed along with the accepted ones.
        store.deleteByStatus(deleteBefore);
        // Rejected events are only logged, and only at debug level.
        List<LogEventResponseItem> errors = response.getErrors();
        if (null != errors) {
        	Logger.Companion logger = Logger.INSTANCE;
        	if (logger.isLoggable(Log.DEBUG)) {
        		logger.debug("Failed to send " + errors.size() + " events");
        		for (LogEventResponseItem item : errors) {
        			Logger.INSTANCE.debug("Error on " + item.getEventUuid() + " : " + item.getErrorReason());
        		}
        	}
        }
	}

    /**
     * Acts only when the reported device is this device. A download-enabled or nickname change
     * schedules an update with the new values. The device info must be non-null, since it is read
     * without a check.
     */
    public final void storeDeviceInfo(Context context, ResponseDeviceInfo infoDeviceItem) {
        DownloadManager manager = DownloadManager.Companion.getInstance(context);
		Preferences p = manager.getDataStore();
        // A missing local id becomes "", which matches the reported id only if that id is also "".
        String id = p.getDeviceId();
        if (id == null)
            id = "";
        // response id matches our device id - we can store nick name from response
        if (id.equals(infoDeviceItem.getDeviceId())) {
            // The nickname comparison uses Objects.equals, so two null nicknames count as
            // unchanged while null against a value counts as a change.
            if (infoDeviceItem.getDownloadEnabled() != p.getDownloadEnabled() || !Objects.equals(p.getNickName(), infoDeviceItem.getNickName())) {
            	manager.scheduleDownload(infoDeviceItem.getDownloadEnabled(), infoDeviceItem.getNickName(), infoDeviceItem.getCreated());
            }
        }
    }
}
