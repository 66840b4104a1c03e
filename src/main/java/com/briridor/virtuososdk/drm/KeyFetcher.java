package com.briridor.virtuososdk.drm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import com.briridor.common.utility.SdkConfig;
import app.drm.callback.DrmInitCallback;
import app.media.ProgressiveMediaLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Provides an implementation of the key loader as required for MediaDrm
 */

public class KeyFetcher implements DrmInitCallback {

    /**
     * Callback methods for KeyFetcher
     */
    public interface Callback {
        void onKeyResult(String keysetId, byte[] licenseBlob, Exception ex, int error);

        void onProvisioned();
    }

    /**
     * drmRequest holds a MediaDrm.ProvisionRequest for code 0 or a MediaDrm.KeyRequest for code 1.
     * The no-argument form has null initData, so no key is fetched after its provisioning.
     */
    public static class KeyRequest {
        public final byte[] initData;
        public Object drmRequest;
        public final String mimeType;

        public KeyRequest() {
            this(null, null);
        }

        public KeyRequest(byte[] initData, String mimeType) {
            this.initData = initData;
            this.mimeType = mimeType;
        }
    }

    public class NullRequestException extends Exception {
        public NullRequestException(String message) {
            super(message);
        }
    }

    public class KeyResponse {

        public final KeyRequest request;
        public Object result;

        public KeyResponse(KeyRequest request) {
            this.request = request;
        }
    }

    /**
     * Runs on the response thread, so Callback methods reached from here fire on
     * "DrmResponseHandler", not on the caller's thread.
     */
    @SuppressLint("HandlerLeak")
    public class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A code of 0 is a provisioning result and 1 is a key result. RequestHandler forwards
            // the same code, so each result reaches the matching method.
            switch (msg.what) {
                case 0:
                    onProvisionResponse((KeyResponse)msg.obj);
                    break;
                case 1:
                    onKeyResponse((KeyResponse)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Runs on the request thread so the license manager's network calls stay off the caller's
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object response;
            KeyRequest request = null;
            try {
                if (msg.obj != null) {
                    request = (KeyRequest) msg.obj;
                }
                if (request == null) {
                    throw new NullRequestException("request is null.");
                }
                switch(msg.what) {
                    case 0:
                        response = licenseManager.executeProvisionRequest(drmUuid, (MediaDrm.ProvisionRequest) request.drmRequest);
                        break;
                    case 1:
                        response = licenseManager.executeKeyRequest(drmUuid, (MediaDrm.KeyRequest) request.drmRequest);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                // Any failure, including a null request or an unknown code, is passed on as the
                // result. Receivers check whether the result is an Exception rather than catching.
                response = e;
            }
            KeyResponse keyResponse = new KeyResponse(request);
            keyResponse.result = response;
            // After release the handler is null and the result is dropped.
            ResponseHandler handler = responseHandler;
            if(handler != null)
                handler.obtainMessage(msg.what, keyResponse).sendToTarget();
        }
    }

    /**
     * Holds exactly one of init data or a remote file, replayed once a pending provisioning
     * finishes.
     */
    public class PendingInit {
        public final VirtuosoDrmInitData initData;
        public final RemoteAssets.RemoteFile remoteFile;

        public PendingInit(RemoteAssets.RemoteFile file) {
            remoteFile = file;
            initData = null;
        }

        public PendingInit(VirtuosoDrmInitData data) {
            initData = data;
            remoteFile = null;
        }
    }

    public final UUID drmUuid;
    public ProgressiveMediaLoader parser = null;
    public final ILicenseManager licenseManager;
    public final HashMap<String, String> optionalParameters;
    public final Context context;
    public final Callback callback;
    public MediaDrm mediaDrm;
    public byte[] sessionId;
    public ResponseHandler responseHandler;
    public RequestHandler requestHandler;
    public final HandlerThread responseThread;
    public final HandlerThread requestThread;
    public boolean ownsSession;
    private boolean ownsMediaDrm;
    public boolean provisionInProgress;
    public boolean provisionPending;
    public PendingInit pendingInit;

    /**
     * KeyFetcher constructor
     * @param context           context
     * @param uuid              drm scheme uuid
     * @param licenseManager    manager to make keys
     * @param callback          success/fail callback
     * @param optionalParameters additional parameters passed to KeyRequest
     * @throws UnsupportedDrmException
     */
    public KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, Callback callback, HashMap<String, String> optionalParameters) throws UnsupportedDrmException {
        this(context, uuid, licenseManager, callback,optionalParameters, null, null);
    }

    /**
     * KeyFetcher constructor specifying session.
     * @param context           context
     * @param uuid              drm scheme uuid
     * @param licenseManager    manager to make keys
     * @param callback          success/fail callback
     * @param optionalParameters additional parameters passed to KeyRequest
     * @param mediaDrm          null or a MediaDrm object
     * @param sessionId         null or a sessionId acquired from MediaDrm.
     * @throws UnsupportedDrmException
     */
    public KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, Callback callback, HashMap<String, String> optionalParameters, MediaDrm mediaDrm, byte[] sessionId) throws UnsupportedDrmException {
        drmUuid = uuid;
        provisionPending = false;
        try {
            this.mediaDrm = mediaDrm;
            if (this.mediaDrm == null) {
                this.mediaDrm = new MediaDrm(drmUuid);
                SdkConfig.applyDrmProperties(this.mediaDrm);
            }
            this.sessionId = sessionId;
            // A missing session is opened here. A security level of -1 means the default, and a
            // level can only be passed from API 28.
            if (sessionId == null) {
                int l = CommonUtil.getSettingsProvider().getSettings().getDrmSecurityLevel();
                if (l != -1 && Build.VERSION.SDK_INT >= 28)
                    this.sessionId = this.mediaDrm.openSession(l);
                else
                    this.sessionId = this.mediaDrm.openSession();
            }
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(1, e);
        } catch (NotProvisionedException e2){
            provisionPending = true;
        } catch (Exception e) {
            throw new UnsupportedDrmException(2, e);
        }
        // Only a session this object opened itself is closed in release; a session passed in
        // belongs to the caller.
        ownsSession = sessionId  == null;
        ownsMediaDrm = mediaDrm == null;

        provisionInProgress = false;
        this.licenseManager = licenseManager;
        this.optionalParameters = optionalParameters;
        this.context = context;
        this.callback = callback;
        responseThread = new HandlerThread("DrmResponseHandler");
        responseThread.start();
        this.responseHandler = new ResponseHandler(responseThread.getLooper());
        requestThread = new HandlerThread("DrmRequestHandler");
        requestThread.start();
        this.requestHandler = new RequestHandler(requestThread.getLooper());
    }

    /**
     * Maps failures to the error codes passed to onKeyResult; anything not listed becomes 1.
     */
    public final int toErrorCode(Exception e) {

        if(e instanceof IOException) {
            return 3;
        } else if(e instanceof DeniedByServerException) {
            return 14;
        } else if(e instanceof NotProvisionedException) {
            return 5;
        }
        return 1;
    }

    /**
     * Sends exceptions to the fetcher's consumer.
     * @param ex exception
     */
    @Override
    public void onError(Exception ex) {

        if(callback != null)
            callback.onKeyResult(null,null,ex,toErrorCode(ex));
    }

    /**
     * If drm init data is available, it can be used to fetch the key.
     * @param drmInitData encrypted init data
     */
    @Override
    public void onInitData(VirtuosoDrmInitData drmInitData) {
        processInitData(drmInitData);
    }

    @Override
    public void onReady(){}

    public final void processInitData(VirtuosoDrmInitData drmInitData) {
        String mimeType = null;
        byte[] initData = null;
        VirtuosoDrmInitData.SchemeInitData schemeInitData = null;
        // A single scheme entry is used without checking its UUID. With several entries, the first
        // whose UUID matches drmUuid is used.
        if(drmInitData.schemeCount != 1) {
            for(int i = 0; i < drmInitData.schemeCount; i++ ) {
                if(drmInitData.get(i).matches(drmUuid)) {
                    schemeInitData = drmInitData.get(i);
                    break;
                }
            }
        } else {
            schemeInitData = drmInitData.get(0);
        }
        // No match or missing data is reported through the callback with code 100 instead of
        // throwing.
        if(schemeInitData == null) {
            CnCLogger.Log.warn( "No valid drm data for drm type uuid: "+drmUuid.toString());
            if(callback != null)
                callback.onKeyResult(null,null,new IllegalStateException("Media does not support uuid: "+drmUuid),100);
            return;
        }
        mimeType = schemeInitData.mimeType;
        initData = schemeInitData.data;
        if(initData == null) {
            if(callback != null)
                callback.onKeyResult(null,null,new IllegalStateException("Media does not support uuid: "+drmUuid),100);
            return;
        }
        requestKey((new KeyRequest(initData, mimeType)));
    }

    public final void requestKey(KeyRequest request) {
        try {
            postKeyRequest(request);
        } catch (Exception ex) {
            onError(ex);
        } 
    }

    public static String encodeToBase64(byte[] bytes) {

        // NO_WRAP keeps the id on one line; null input gives null.
        return bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : null;
    }


    public final void handleRequestError(KeyRequest request, Exception e) {
        if(e instanceof NotProvisionedException)
            requestProvisioning(request);
        else
            onError(e);
    }

    public final void onKeyResponse(KeyResponse response) {
        if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
            CnCLogger.Log.debug("onKeyResponse");
        // A not-provisioned failure starts provisioning and retries this request; other failures
        // go to the callback.
        if(response.result instanceof Exception) {
            CnCLogger.Log.error("onKeyResponse : ",((Exception)response.result));
            handleRequestError(response.request, (Exception)response.result);
        } else {
            try {
                byte[] licenseMeta = mediaDrm.provideKeyResponse(sessionId,(byte[])response.result);
                persistLicense(response.request == null ? null : response.request.initData, licenseMeta);
            } catch (Exception e) {
                handleRequestError(response.request, e);
            }

        }

    }
    public final void persistLicense(byte[] initData, byte[] licenseMeta) {
        if(isPersistAllowed()) {
            // The keyset id is the Base64 of the init data, so the same init data always maps to
            // the same stored license.
            String keysetId = encodeToBase64(initData);
            if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
                CnCLogger.Log.debug("Atom Data { " + new String(initData) + ", " + keysetId);
            licenseManager.saveLicense(context, keysetId , licenseMeta);
            if(callback != null)
                callback.onKeyResult(keysetId, licenseMeta, null, 10);
        } else {
            if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
                CnCLogger.Log.debug("License cannot be persisted");
            // If the key status does not allow persisting, nothing is stored, but the license
            // bytes still reach the callback with code 5.
            if(callback != null)
                callback.onKeyResult(null, licenseMeta, new NotProvisionedException("Could not persist license provided"), 5);
        }
    }

    public final boolean isPersistAllowed() {
        HashMap<String, String> info = mediaDrm.queryKeyStatus(sessionId);
        if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
        {
            for(Map.Entry<String, String> e: info.entrySet())
                CnCLogger.Log.debug(e.getKey() +":"+ e.getValue());
        }
        boolean allowed =false;
        // Only a PersistAllowed value of "true", in any case, allows persisting; a missing key
        // means not allowed.
        if( info.containsKey("PersistAllowed")) {
            String persistAllowed = info.get("PersistAllowed");
            allowed = !TextUtils.isEmpty(persistAllowed) && persistAllowed.equalsIgnoreCase("true");
        }
        return allowed;
    }

    public final void postKeyRequest(KeyRequest request) {
        try {
            // Offline keys are requested so the license can be stored. Building the request runs
            // on the caller's thread; only the network call is posted.
            request.drmRequest =  mediaDrm.getKeyRequest(sessionId, request.initData, request.mimeType,
                                          MediaDrm.KEY_TYPE_OFFLINE, optionalParameters);
            requestHandler.obtainMessage(1, request).sendToTarget();
        } catch (NotProvisionedException e) {
            handleRequestError(request,e);
        }
    }

    public final void onProvisionResponse(KeyResponse response) {
        // Cleared first so that a failed provisioning still allows a later attempt.
        provisionInProgress = false;
        if(response.result instanceof Exception) {
            onError((Exception) response.result);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response.result);
                // This branch handles provisioning that the constructor could not finish: the
                // session is opened now, then the work kept in pendingInit is replayed.
                if(provisionPending) {
                    provisionPending = false;
                    int l = CommonUtil.getSettingsProvider().getSettings().getDrmSecurityLevel();
                    if (l != -1 && Build.VERSION.SDK_INT >= 28)
                        sessionId = mediaDrm.openSession(l);
                    else
                        sessionId = mediaDrm.openSession();
                    if(pendingInit != null) {
                        RemoteAssets.RemoteFile remote = pendingInit.remoteFile;
                        if(remote != null)
                            prepareRemoteKeyRequests(remote);
                        else
                            handleDrmInitData(pendingInit.initData);
                    }
                }
                if(callback != null)
                    callback.onProvisioned();
                // Requests that carry init data are the ones that failed as not provisioned, so
                // they are retried now.
                if (response.request.initData != null) {
                    requestKey(response.request);
                }
            } catch (DeniedByServerException | NotProvisionedException e) {
                onError(e);
            } catch (Exception e2) {
                onError(e2);
            }
        }
    }
    public final synchronized void requestProvisioning(KeyRequest request) {
        // Only one provisioning runs at a time; a request arriving meanwhile is dropped, not
        // queued.
        if(provisionInProgress)
            return;
        provisionInProgress = true;
        request.drmRequest = mediaDrm.getProvisionRequest();
        requestHandler.obtainMessage(0, request).sendToTarget();
    }

    /**
     * Clear out the thread handlers and idle related threads and any open sessions.
     * If the key fetcher was supplied the session in the constructor, that is assumed
     * to be not-owned and will not be closed.
     */
    public void release() {
        // Queued messages are removed before the handlers are nulled, so no stale result reaches
        // onKeyResponse or onProvisionResponse afterwards.
        if(responseHandler != null)
            responseHandler.removeCallbacksAndMessages(null);
        if(requestHandler != null)
            requestHandler.removeCallbacksAndMessages(null);
        responseHandler = null;
        requestHandler = null;
        responseThread.quit();
        requestThread.quit();
        if(ownsSession && sessionId != null)
            mediaDrm.closeSession(sessionId);
        if(ownsMediaDrm)
            mediaDrm.release();
        provisionInProgress = false;
    }

    /**
     * Prepare key requests for a remote file.
     * If the session still needs provisioning, the file is kept until provisioning completes.
     * @param file remote file
     */
    public void prepareRemoteKeyRequests(RemoteAssets.RemoteFile file) {
        // The parser reports init data back through onInitData, which feeds processInitData.
        if(parser == null) {
            parser = new ProgressiveMediaLoader(this,context);
        }
        // Parsing waits until the session is provisioned and opened.
        if(provisionPending) {
            pendingInit = new PendingInit(file);
            requestProvisioning(new KeyRequest());
            if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
                CnCLogger.Log.debug("Requires provisioned session");
            return;
        }
        boolean success = true;
        try {
            success = parser.loadUrl(file.getRemotePath());
        } catch(Exception ex) {
            CnCLogger.Log.warn( "Failed to parse remote file for drm init data");
            success = false;
        }

        // A parse failure is only logged; the callback is not told.
        if(!success)
            CnCLogger.Log.warn("Failed to parse the drm protected media and create drm key requests for : "+file.getRemotePath());
    }


    /**
     * Drm init data supplied can be used to retrieve a license for playback.
     * If the session still needs provisioning, the data is kept until provisioning completes.
     * @param initData drm init data
     */
    public void handleDrmInitData(VirtuosoDrmInitData initData) {
        if(provisionPending) {
            pendingInit = new PendingInit(initData);
            requestProvisioning(new KeyRequest());
            if(CnCLogger.Log.shouldLog(CommonUtil.CnCLogLevel.DEBUG))
                CnCLogger.Log.debug("Requires provisioned session");
            return;
        }
        processInitData(initData);
    }

}
