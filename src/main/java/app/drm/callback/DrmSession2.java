package app.drm.callback;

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

import com.briridor.common.utility.a_2;
import com.briridor.common.utility.b_2;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

import config.DrmSettings;
import download.service.Segment;
import app.media.ProgressiveMediaLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * DrmSession
 * Manages drm interactions with the MediaDRM class,
 * Handles asynchronous calls to acquire drm licenses, or provisioning calls when needed
 *
 * Note: The class includes a callback to provided results for request via {@link DrmSessionCallback}
 */
public class DrmSession2 {

    public interface DrmSessionCallback {
        void onKeyResult(String cacheId, byte[] key, byte[] sid, Segment request, Exception e, int status);
        void onProvisioned();
    }

    public final UUID drmUuid;
    public final HandlerThread responseThread;
    public final HandlerThread requestThread;
    public final ILicenseManager licenseManager;
    public final HashMap<String, String> keyRequestParams;
    public final Context context;
    public final DrmSessionCallback callback;
    public boolean ownsSession;
    public final HashSet<String> sessionKeyIds;
    public byte[] sessionId;
    public boolean provisionInProgress;
    public boolean needsProvisioning;
    public MediaDrm mediaDrm;
    public ResponseHandler responseHandler;
    public RequestHandler requestHandler;

    public PendingRequest pendingRequest;

    public List<InitDataLoader> pendingParsers = new ArrayList<>();


    /**
     * Constructor for DrmSession
     * @param drmUuid UUID for the supported DRM type
     * @param licenseManager Interface for making requests related to a valid DRM license
     * @param callback Callback to receive status updates
     * @param keyRequestParams Params to be sent when requesting drm license from content server.
     * @param context Used for creating instance of {@link ProgressiveMediaLoader}
     * @throws UnsupportedDrmException
     */
    public DrmSession2(Context context, UUID drmUuid, ILicenseManager licenseManager, DrmSessionCallback callback, HashMap<String, String> keyRequestParams) throws UnsupportedDrmException{
        this(context, drmUuid, licenseManager, callback, keyRequestParams, null, null);
    }

    /**
     * Constructor for DrmSession
     * Allows for reuse of existing crypto objects
     * @param drmUuid UUID for the supported DRM type
     * @param licenseManager Interface for making requests related to a valid DRM license
     * @param callback Callback to receive status updates
     * @param keyRequestParams Params to be sent when requesting drm license from content server.
     * @param context Used for creating instance of {@link ProgressiveMediaLoader}
     * @param mediaDrm Optional instance of {@link MediaDrm}
     * @param sid Optional session id
     * @throws UnsupportedDrmException
     */
    public DrmSession2(Context context, UUID drmUuid, ILicenseManager licenseManager, DrmSessionCallback callback, HashMap<String, String> keyRequestParams, MediaDrm mediaDrm, byte[] sid) throws UnsupportedDrmException {

        this.drmUuid = drmUuid;
        needsProvisioning = false;

        try{
            this.mediaDrm = mediaDrm;
            if(mediaDrm == null) {
                this.mediaDrm = new MediaDrm(drmUuid);
                a_2.s(this.mediaDrm);
            }

            if(sid != null) {
                sessionId = sid;
            }
            else {
                DrmSettings settings = a_2.u();
                int securityLevel = settings != null ? settings.getSecurityLevel() : -1;
                // openSession with a security level exists only from API 28. A level of -1 means
                // no setting, so the default session is opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && securityLevel != -1) {
                    sessionId = this.mediaDrm.openSession(mapSecurityLevel(securityLevel));
                } else {
                    sessionId = this.mediaDrm.openSession();
                }
            }
        }
        catch (UnsupportedSchemeException e){
            throw new UnsupportedDrmException(1, e);
        }
        catch (NotProvisionedException e) {
            //this drm must be provisioned before it can be used
            needsProvisioning = true;
        }
        catch (Exception e) {
            throw new UnsupportedDrmException(2, e);
        }

        // Only a session opened here is closed by release. A session passed in belongs to the
        // caller.
        ownsSession = sid == null;
        provisionInProgress = false;


        //license manager used for key and provisioning requests
        this.licenseManager = licenseManager;
        //optional params to send with request
        this.keyRequestParams = keyRequestParams;
        this.context = context;

        //optional callback to receive status updates
        this.callback = callback;
        this.sessionKeyIds = new HashSet<>();

        //process drm license request results
        responseThread = new HandlerThread("DrmResponseHandler");
        responseThread.start();
        responseHandler = new ResponseHandler(responseThread.getLooper());

        //process drm license requests
        requestThread = new HandlerThread("DrmRequestHandler");
        requestThread.start();
        requestHandler = new RequestHandler(requestThread.getLooper());
    }

    @SuppressLint("HandlerLeak")
    public class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            Object response = null;
            KeyRequestInfo request = null;

            try {
                Object requestObject = msg.obj;
                if (requestObject != null) {
                    request = (KeyRequestInfo) requestObject;
                }

                if (request == null) {
                    throw new NullRequestException("request is null.");
                }

                // Runs on the request thread, so the blocking license manager calls stay off the
                // caller and response threads.
                switch (msg.what) {
                    case KEY_REQUEST: {
                        MediaDrm.KeyRequest keyRequest = (MediaDrm.KeyRequest) request.keyRequest;
                        response = getLicenseManager(DrmSession2.this).d(getDrmUuid(DrmSession2.this), keyRequest);
                        break;
                    }

                    case PROVISION_REQUEST: {
                        MediaDrm.ProvisionRequest provisionRequest = (MediaDrm.ProvisionRequest) request.keyRequest;
                        response = getLicenseManager(DrmSession2.this).b(getDrmUuid(DrmSession2.this), provisionRequest);
                        break;
                    }

                    default: {
                        throw new RuntimeException();
                    }
                }
            }
            catch (Exception e) {
                // Failures are forwarded as the result object instead of thrown. A missing request
                // or an unknown message type therefore reaches the response side as an exception
                // result.
                response = e;
            }

            RequestResult result = new RequestResult(request);
            result.result = response;

            ResponseHandler handler = getResponseHandler(DrmSession2.this);
            if (handler != null) {
                // The same message type is reused so the response handler can tell provisioning
                // results from key results. The null check stops posting once release has cleared
                // the handler.
                handler.obtainMessage(msg.what, result).sendToTarget();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PROVISION_REQUEST: {
                    onProvisionMessage(DrmSession2.this, (RequestResult) msg.obj);
                    break;
                }

                case KEY_REQUEST: {
                    onKeyResponseMessage(DrmSession2.this, (RequestResult) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Closes the request and response threads and the session if this instance opened it
     */
    public void release() {
        //ensure no callbacks are sent from the handler thread
        if(responseHandler != null) {
            // Queued messages are dropped before the handlers are cleared, so nothing queued is
            // delivered after release. A message already being handled still completes.
            responseHandler.removeCallbacksAndMessages(null);
        }

        if(requestHandler != null) {
            requestHandler.removeCallbacksAndMessages(null);
        }

        responseHandler = null;
        requestHandler = null;

        //kill the threads
        responseThread.quit();
        requestThread.quit();

        if(ownsSession && sessionId != null) {
            mediaDrm.closeSession(sessionId);
        }

        provisionInProgress = false;
    }

    //
    //
    // Internal classes
    //
    //

    public class RequestResult {

        public Object result;

        /**
         * Holds the original request so the response side can recover its init data and Segment.
         */
        public final KeyRequestInfo request;

        public RequestResult(KeyRequestInfo r) {
            request = r;
        }
    }



    public static class KeyRequestInfo {

        /**
         * Holds a MediaDrm.KeyRequest for key messages or a MediaDrm.ProvisionRequest for
         * provisioning messages. It must be set before the message is sent, since the request
         * handler casts it by message type.
         */
        public Object keyRequest;
        //drm init data
        public final byte[] initData;
        //mime type of the content
        public final String mimeType;
        //request passed back with the results
        public Segment callback;


        /**
         * Used for provisioning-only requests and error reports. Its null init data means no key
         * request follows provisioning and the error carries no cache id.
         */
        public KeyRequestInfo() {
            this(null, null);
        }

        public KeyRequestInfo(byte[] initData, String mimeType) {
            this.initData = initData;
            this.mimeType = mimeType;
        }
    }

    public class NullRequestException extends Exception {
        public NullRequestException(String s) {
            super(s);
        }
    }
    //
    //
    // class private methods
    //
    //

    /**
     * Handles the result of a key request made through the ILicenseManager
     * and provides the received license data to the {@link MediaDrm} instance
     * @param requestResult
     */
    public final void handleKeyResponse(RequestResult requestResult) {
        Logger.debug("onKeyResponse");

        if(requestResult.result instanceof Exception) {
            Logger.error("onKeyResponse : ", (Exception)requestResult.result);
            handleKeyError(requestResult.request, (Exception) requestResult.result);
        }
        else {
            Segment callback = requestResult.request != null ? requestResult.request.callback : null;
            try {
                // For an offline key request this returns the key set id, and that id is what gets
                // persisted and reported as the key.
                byte[] key = mediaDrm.provideKeyResponse(sessionId, (byte[]) requestResult.result);
                persistLicense(requestResult.request != null ? requestResult.request.initData : null, key, callback);
            }
            catch (Exception e) {
                handleKeyError(requestResult.request, e);
            }
        }
    }

    /**
     * Handles the result of a provisioning request, opens a session if one is still needed
     * and resumes any pending request
     * @param requestResult
     */
    public final void handleProvisionResponse(RequestResult requestResult) {
        // Cleared before the result is checked, so a failed provisioning does not block later
        // attempts.
        provisionInProgress = false;
        KeyRequestInfo request = requestResult.request;
        Segment callback = request != null ? request.callback : null;

        if (requestResult.result instanceof Exception) {
            notifyKeyError((Exception)requestResult.result, request);
        }
        else {
            try {
                //apply the provisioning response and open a session if one is still needed
                mediaDrm.provideProvisionResponse((byte[]) requestResult.result);
                // The flag is set only when the constructor could not open a session, so a session
                // is opened here after provisioning and the single queued prepare call is replayed
                // against it.
                PendingRequest replay = null;
                synchronized (this) {
                    if (needsProvisioning) {
                        needsProvisioning = false;
                        DrmSettings settings = a_2.u();
                        int securityLevel = settings != null ? settings.getSecurityLevel() : -1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && securityLevel != -1) {
                            sessionId = mediaDrm.openSession(mapSecurityLevel(securityLevel));
                        } else {
                            sessionId = mediaDrm.openSession();
                        }
                        replay = pendingRequest;
                    }
                }
                if(replay != null) {
                    if(replay.request != null) {
                        prepareFromAsset(replay.request, replay.asset);
                    }
                    else {
                        prepareFromInitData(replay.initData);
                    }
                }
                //notify provisioning found
                if(this.callback != null) {
                    this.callback.onProvisioned();
                }
                // Init data is present only when provisioning was triggered by a key request that
                // failed as not provisioned, so that request is resent here. The empty requests
                // built by the prepare methods carry no init data and send nothing.
                if (requestResult.request.initData != null) {
                    sendKeyRequest(requestResult.request);
                }
            }
            catch (DeniedByServerException | NotProvisionedException e){
                notifyKeyError(e, requestResult.request);
            }
            catch (Exception e) {
                notifyKeyError(e, requestResult.request);
            }
        }
    }

    public final void handleKeyError(KeyRequestInfo request, Exception e) {

        // A not-provisioned failure passes the same request to provisioning, so its init data is
        // retried once provisioning succeeds.
        if (e instanceof NotProvisionedException) {

            requestProvisioning(request);
        }
        else {
            notifyKeyError(e, request);
        }
    }

    /**
     * Checks to see instance of {@link #mediaDrm} is set to allow data to be persisted to the device.
     * @return
     */
    public final boolean isPersistAllowed() {
        // A missing PersistAllowed entry, or any value other than "true" in any case, counts as
        // not allowed.
        HashMap<String, String> status = mediaDrm.queryKeyStatus(sessionId);
        for (Map.Entry<String,String> entry : status.entrySet()) {
            Logger.debug(entry.getKey() + ":" + entry.getValue());
        }
        if(status.containsKey("PersistAllowed")){
            String result = status.get("PersistAllowed");
            return !TextUtils.isEmpty(result) && "true".equalsIgnoreCase(result);
        }
        return false;
    }

    /**
     * Levels 1 to 5 map to the platform security level constants. Any other value maps to 0.
     */
    public final int mapSecurityLevel(int level) {
        switch (level){
            case 1:{
                return MediaDrm.SECURITY_LEVEL_SW_SECURE_CRYPTO;
            }
            case 2 :{
                return MediaDrm.SECURITY_LEVEL_SW_SECURE_DECODE;
            }
            case 3: {
                return MediaDrm.SECURITY_LEVEL_HW_SECURE_CRYPTO;
            }
            case 4: {
                return MediaDrm.SECURITY_LEVEL_HW_SECURE_DECODE;
            }
            case 5:{
                return MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL;
            }
            default:return 0;
        }
    }

    /**
     * Attempts to map the received exception to a known error code
     * @param e
     * @return
     */
    public final int mapErrorCode(Exception e) {
        // The returned value is passed as the status to onKeyResult. 5 is also the status
        // persistLicense reports when a license cannot be stored.
        if(e instanceof IOException) {
            return 3;
        }
        else if(e instanceof DeniedByServerException) {
            return 14;
        }
        else if(e instanceof NotProvisionedException) {
            return 5;
        }
        else {
            return 1;
        }

    }


    /**
     * Helper method to convert a byte[] to a base64 encoded string
     * @param data
     * @return
     */
    public static String toBase64(byte[] data) {
        // Null input gives a null id. NO_WRAP keeps the encoded id on a single line.
        return data != null ? Base64.encodeToString(data, Base64.NO_WRAP) : null;
    }

    /**
     * A pending request to request a license in queue until a valid drm instance exists
     */
    public class PendingRequest {
        public final VirtuosoDrmInitData initData;
        public final Segment request;
        public final ISegmentedAsset asset;

        public PendingRequest(VirtuosoDrmInitData initData){
            this.initData = initData;
            this.request = null;
            this.asset = null;
        }

        public PendingRequest(Segment request, ISegmentedAsset asset) {
            this.request = request;
            this.asset = asset;
            this.initData = null;
        }
    }

    public static class  InitDataLoader implements  DrmInitCallback{

        public final DrmSession2 drmSession;
        public final Segment request;
        public final ISegment segment;
        public final ProgressiveMediaLoader parser;

        /**
         * Without a segment, parsing always uses the request URL.
         */
        public InitDataLoader(DrmSession2 session, Segment request) {
            this(session, request, null);
        }

        public InitDataLoader(DrmSession2 session, Segment request, ISegment segment){
            this.drmSession = session;
            this.request = request;
            this.segment = segment;
            this.parser = new ProgressiveMediaLoader(this, getContext(session));
        }

        @Override
        public void onReady() {
            // Readiness removes the loader from the session list, which keeps it referenced while
            // parsing runs.
            DrmSession2.getPendingParsers(drmSession).remove(this);
        }

        @Override
        public void onError(Exception e) {
            // No init data is known here, so the error is reported with a null cache id.
            DrmSession2.KeyRequestInfo keyRequestInfo = new DrmSession2.KeyRequestInfo();
            keyRequestInfo.callback = request;
            drmSession.notifyKeyError(e, keyRequestInfo);
        }

        @Override
        public void onInitData(VirtuosoDrmInitData initData) {

            dispatchInitData(drmSession, initData, request);
        }

        public boolean parseInitData() {

            String path = request.getUrl();
            // A local path, when present, replaces the remote URL.
            if(segment != null && segment.M() != null) {
                //local file copy
                path = segment.M();
            }
            return parser.loadUrl(path);
        }
    }

    //
    //
    // static classes allowing inner class access
    //
    //

    public static void dispatchInitData(DrmSession2 session, VirtuosoDrmInitData initData, Segment request) {
        session.requestKeyFromInitData(initData, request);
    }

    public static List getPendingParsers(DrmSession2 session) {
        return session.pendingParsers;
    }

    public static UUID getDrmUuid(DrmSession2 session) {
        return session.drmUuid;
    }

    public static ILicenseManager getLicenseManager(DrmSession2 session) {
        return session.licenseManager;
    }

    public static ResponseHandler getResponseHandler(DrmSession2 session) {
        return session.responseHandler;
    }

    public static void onProvisionMessage(DrmSession2 session, RequestResult requestResult) {
        session.handleProvisionResponse(requestResult);
    }

    public static void onKeyResponseMessage(DrmSession2 session, RequestResult requestResult) {
        session.handleKeyResponse(requestResult);
    }

    public static Context getContext(DrmSession2 session) {
        return session.context;
    }

    /**
     * Selects the init data for this drm type and requests a key for it, results are passed up to the {@link DrmSessionCallback}
     * @param drmResult <code>VirtuosoDrmInitData</code> extracted from the media.
     */
    public final void requestKeyFromInitData(VirtuosoDrmInitData drmResult, Segment request) {
        VirtuosoDrmInitData.SchemeInitData initData = null;
        // check if the init data can be used for the crypto scheme
        // support multiple schemes
        if (drmResult.r == 1) {
            initData = drmResult.b(0);
        }
        else {
            for (int i = 0; i < drmResult.r; i++) {
                VirtuosoDrmInitData.SchemeInitData schemeInitData = drmResult.b(i);
                if (schemeInitData.b(drmUuid)) {
                    initData = schemeInitData;
                    break;
                }
            }
        }

        if(initData == null) {
            Logger.warn("No valid drm data for drm type uuid: " + drmUuid.toString());
            if (callback != null) {
                callback.onKeyResult(null, null, null, request,new IllegalStateException("Media does not support uuid: " + drmUuid), 100);
            }
            return;
        }



        String mimeType = initData.c;
        byte[] initDataBytes = initData.d;

        if (initDataBytes == null) {
            if(callback != null) {
                //notify no drm init data for the given drmUuid
                callback.onKeyResult(null, null, null, request,new IllegalStateException("Media does not support uuid: " + drmUuid), 100);
            }
            //no drm data present
            return;
        }

        //
        // if there is an existing key for the given init data return the key
        // rather than repeating the request
        //
        String cacheId = toBase64(initDataBytes);


        // A cached key is reused only if this session stored it and a callback exists. Otherwise
        // the request goes to the license server again.
        if(sessionKeyIds.contains(cacheId) && callback != null) {
            //recall previous instance of drm data
            byte [] key = licenseManager.c(context, cacheId);
            if(key != null) {
                Logger.debug("key already set for cacheid: "+ cacheId +" in this session not repeating request");
                //notify drm data readily available
                callback.onKeyResult(cacheId, key, sessionId, request, null, 10);
                return;
            }
        }
        KeyRequestInfo keyRequestInfo = new KeyRequestInfo(initDataBytes, mimeType);
        keyRequestInfo.callback = request;
        sendKeyRequest(keyRequestInfo);
    }

    /**
     * Sends the key request to the {@link RequestHandler}, reporting any failure to the callback
     * @param request
     */
    public final void sendKeyRequest(KeyRequestInfo request) {

        // getKeyRequest and message posting may throw. Errors other than not-provisioned are
        // reported to the callback here.
        try{
            handleKeyRequest(request);
        }
        catch (Exception e) {
            //notify key request error even if provisioned
            notifyKeyError(e, request);
        }
    }

    /**
     *
     * @param request a Segment with a drm information
     * @param asset an {@link ISegmentedAsset} instance to search for local segment copies
     */
    public void prepareFromAsset(Segment request, ISegmentedAsset asset) {
        //check if provisioning is needed for this instance of drm
        synchronized (this) {
            if(needsProvisioning) {
                // Only one pending request is kept. A second prepare call before provisioning finishes
                // replaces the first.
                pendingRequest = new PendingRequest(request, asset);
                requestProvisioning(new KeyRequestInfo());
                Logger.debug("Requires provisioned session");
                return;
            }
        }

        boolean success = false;

        //valid MediaDrm instance
        //attempt to get init data local file copy for faster parsing
        List<ISegment> keySegments = asset.m1(context, request.getUrl());
        // Only the first local segment is considered, and only when it passes these checks and its
        // file length is above zero.
        if(!keySegments.isEmpty()) {

            //use the first init segment
            ISegment localSegment = keySegments.get(0);
            if(((localSegment.H() == 10 && localSegment.j() > 0) ||
                    (localSegment.H() == 2 && localSegment.j() > 500.0)) &&
                    b_2.g(localSegment.M())  > 0L) {

                Logger.debug("Found local copy of asset, using to parse drm init data");
                try {
                    InitDataLoader loader = new InitDataLoader(this, request, localSegment);
                    // Added before parsing starts and removed again if loadUrl reports failure, so
                    // the list holds only loaders still working.
                    pendingParsers.add(loader);
                    success = loader.parseInitData();
                    if(!success) {
                        pendingParsers.remove(loader);
                    }
                } catch (Exception e) {
                    //failed to parse local file
                    Logger.warn("Failed to parse remote file for drm init data");
                }
            }
        }
        if(!success) {
            try {
                Logger.debug("Could not find local copy of asset stream, using remote url for drm init data");
                InitDataLoader loader = new InitDataLoader(this, request);
                pendingParsers.add(loader);
                success = loader.parseInitData();
                if(!success) {
                    pendingParsers.remove(loader);
                }
            } catch (Exception e) {
                //failed to parse remote file
                Logger.warn("Failed to parse remote file for drm init data");
            }
        }
        // The failure is only logged. The callback is not told about it here.
        if(!success) {
            Logger.warn("Failed to parse the drm protected media and create drm key requests for : "+ request.getUrl());
        }
    }

    /**
     * Requests a key for the given init data, provisioning first if needed
     * @param vdid {@link VirtuosoDrmInitData}
     */
    public void prepareFromInitData(VirtuosoDrmInitData vdid){
        //check if drm provisioning needed
        synchronized (this) {
            if(needsProvisioning) {
                pendingRequest = new PendingRequest(vdid);
                requestProvisioning(new KeyRequestInfo());
                Logger.debug("Requires provisioned session");
                return;
            }
        }
        this.requestKeyFromInitData(vdid, null);
    }

    /**
     * Attempt to persisted the drm data and notify the registered callback
     * @param initData
     * @param key
     * @param request
     */
    public final void persistLicense(byte[] initData, byte [] key, Segment request) {
        if(isPersistAllowed()) {
            // Uses the same id derivation as requestKeyFromInitData, so a later request for the
            // same init data finds this license.
            String cacheId = toBase64(initData);
            // Converts the init data using the platform default charset, for logging only.
            Logger.debug("Atom Data { "+ new String(initData) +", "+cacheId);

            licenseManager.e(context, cacheId, key);
            // Recording the id lets later requests in this session skip the server.
            sessionKeyIds.add(cacheId);
            if(callback != null) {
                callback.onKeyResult(cacheId, key, sessionId, request, null, 10);
            }
        }
        else {
            Logger.debug("License cannot be persisted");
            if(callback != null) {
                // The key is still passed on, but with no cache id and status 5, because it was
                // not stored.
                callback.onKeyResult(null, key, sessionId, request, new NotProvisionedException("Could not persist license provided"), 5);
            }
        }
    }

    public void notifyKeyError(Exception e, KeyRequestInfo request) {
        if (callback != null) {
            String key = null;
            if(request.initData != null) {
                key = toBase64(request.initData);
            }
            // The cache id lets the callback match an error to its init data. sessionId may still
            // be null before provisioning.
            callback.onKeyResult(key, null, sessionId, request.callback, e, mapErrorCode(e));
        }
    }

    /**
     * Utilize the {@link MediaDrm} API to create a key request and pass it to the {@link RequestHandler},
     * the response will be handled asynchronously
     * @param request
     */
    public final void handleKeyRequest(KeyRequestInfo request) {

        try {
            // Offline keys are requested so the license can be stored and reused. keyRequestParams
            // may be null.
            request.keyRequest = mediaDrm.getKeyRequest(sessionId, request.initData, request.mimeType, MediaDrm.KEY_TYPE_OFFLINE, keyRequestParams);
            requestHandler.obtainMessage(KEY_REQUEST, request).sendToTarget();
        }
        catch (NotProvisionedException e) {
            //in order to proceed drm instance needs to provision itself
            handleKeyError(request, e);
        }
    }

    /**
     * Perform device drm provisioning
     * if a request for drm provisioning is already in progress this call
     * does nothing
     * @param request
     */
    public final void requestProvisioning(KeyRequestInfo request) {
        // Only one provisioning request runs at a time. While one is in flight, a further request
        // passed here is neither resent after provisioning nor reported.
        if(provisionInProgress) return;
        provisionInProgress = true;
        // The provisioning request is built on the calling thread. Only the network exchange runs
        // on the request thread.
        request.keyRequest = mediaDrm.getProvisionRequest();
        requestHandler.obtainMessage(PROVISION_REQUEST, request).sendToTarget();
    }

    //
    //
    // names for flags that manage request types
    //
    //


    private static final int PROVISION_REQUEST = 0;
    /**
     * Both handlers switch on these message types, so the values must stay distinct.
     */
    private static final int KEY_REQUEST = 1;
}
