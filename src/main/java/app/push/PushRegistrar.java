/*
 * Picks a push service once, in the constructor, by checking which client classes can be loaded,
 * and stores the choice in mode. The register, getRegistrationId, getSenderId and unregister
 * methods all branch on that mode. The token is cached in the default DownloadManager's data
 * store. getRegistrationId reads that cache first and asks ADM or FCM only when it is empty, then
 * writes any non-empty result back through setRegistrationId. unregister clears the cache on a
 * background thread. deliverRegistrationId reports whether the server accepted the registration,
 * and it does so only by logging.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.FirebaseMessaging;
import com.briridor.common.comms.data.ServerErrorPayload;
import com.briridor.common.comms.data.ServerErrorResponse;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backplane.BackplaneActions;

import backplane2.ServerResponse;

import app.download3.CacheManager;
import app.download3.DownloadManager;


import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Registers with the push service available on the device (ADM or FCM) and delivers
 * the registration to the server.
 */
public final class PushRegistrar implements download.service.PushRegistrar {

    public final Context context;
    // zero for no push service, 1 for ADM and 2 for FCM
    public int mode;

    /**
     * ADM takes priority: when its class loads, Firebase is never checked, even if it is also
     * present.
     */
    public PushRegistrar(Context context) {
        this.context = context;
        int push = 0;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            push = 1;
        } catch (ClassNotFoundException e) {
            // The inner catch expects NoClassDefFoundError, an Error rather than an Exception,
            // which is what the JVM raises when a referenced class is missing at run time.
            try {
                // touching the Firebase classes fails when they are not available
                Class<?> managerClass = FirebaseMessaging.class;
                int v = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                push = 2;
            } catch (NoClassDefFoundError firebaseNotFoundException) {
                push = 0;
            }
        }

        mode = push;
        Logger.INSTANCE.debug("Setting Manager as type as : " + (mode == 2 ? "FCM" : mode == 1 ? "ADM" : "NONE"));

    }

    /**
     * Register with the device specific push notification system.
     */
    @Override
    public int register(IPushRegistrationObserver observer) {
        // The code stays 0 for a supported ADM device whether or not it was already registered.
        // Mode 0, any unknown mode and unsupported ADM give -1, and FCM returns the Play services
        // availability status.
        int code = 0;
        switch (this.mode) {
            default:
                Logger.INSTANCE.debug("no registration process " + mode);
                code = -1;
                break;
            case 1:
                ADM m = new ADM(this.context);
                if (m.isSupported()) {
                    // startRegister is called only when there is no id yet, and the new id is not
                    // awaited or read here.
                    if (m.getRegistrationId() == null) {
                        Logger.INSTANCE.debug("Registering with ADM");
                        m.startRegister();
                    }
                } else {
                    code = -1;
                }
                break;
            case 2:
                Logger.INSTANCE.debug("Registering with FCM");
                // This only checks Play services availability; the FCM token itself is fetched in
                // getRegistrationId.
                code = this.registerFcm();
                break;
        }
        // The observer gets the mode and code on every path, including mode 0, before the code is
        // returned.
        observer.onRegistrationResult(this.mode, code);
        return code;
    }

    /**
     * Return the registration token/id if any 
     *
     */
    @Override
    public String getRegistrationId() {
        // A stored token wins, and a service is asked only when the stored token is null or empty.
        String token = DownloadManager.Companion.getDefault().getDataStore().getPushToken();
        if (TextUtils.isEmpty(token)) {
            switch(this.mode){
                case 0:
                    token = null;
                    break;
                case 1:
                    ADM m = new ADM(this.context);
                    // When ADM has no id yet, registration is started and null is returned for
                    // now; the later emptiness check then skips storing anything.
                    if(m.isSupported()){
                        token = m.getRegistrationId();
                        if (token == null) {
                            Logger.INSTANCE.debug("no registration token for ADM attempting to register");
                            m.startRegister();
                        }
                    }
                    break;
                case 2:
                    // FirebaseApp.getInstance throws IllegalStateException when the default app is
                    // missing in this process, which leads to a manual start from the CacheManager
                    // context's resources.
                    try {
                        FirebaseApp.getInstance();
                    } catch (IllegalStateException ie) {
                        Logger.INSTANCE.debug("Firebase not initialised in process attempting initialization");
                        try {
                            FirebaseOptions options = FirebaseOptions.fromResource(CacheManager.Companion.getInstance().getContext());
                            if(options != null) {
                                FirebaseApp.initializeApp(this.context, options);
                            }
                        } catch (Exception e) {
                            // A failed start is only logged together with the apps that do exist,
                            // and the token fetch below is still attempted.
                            Logger.INSTANCE.error("Could not initialize firebase trying list", e);
                            List<FirebaseApp> apps = FirebaseApp.getApps(this.context);
                            for(FirebaseApp app: apps){
                                Logger.INSTANCE.error("Found app " + app.getName());
                            }
                        }
                    }
                    // wait up to four seconds for the FCM token on a separate thread
                    ExecutorService executor = null;
                    try {
                        executor = Executors.newFixedThreadPool(1);
                        final CountDownLatch latch = new CountDownLatch(1);
                        Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                        // The listener runs on the single-thread executor and only releases the
                        // latch; the result is read afterwards on the calling thread.
                        tokenTask.addOnCompleteListener(executor, t -> latch.countDown());
                        // The wait ends after at most four seconds. Its return value is ignored
                        // and tokenTask.isSuccessful() decides whether the token is read.
                        latch.await(4, TimeUnit.SECONDS);
                        if (tokenTask.isSuccessful()) {
                            token = (String) tokenTask.getResult();
                        } else {
                            Logger.INSTANCE.error("FCM Push token task timed out. Is firebase correctly configured in your application?");
                            // A failed or unfinished task returns null at once, so the stored
                            // token is left as it was.
                            return null;
                        }
                    } catch (IllegalStateException ie) {
                        Logger.INSTANCE.error("Could not initialize FCM. Is firebase correctly configured in your application?");
                        return null;
                    } catch (InterruptedException e) {
                        Logger.INSTANCE.error("FCM Push token task failed. Is firebase correctly configured in your application?");
                        return null;
                    } finally {
                        // The executor is shut down on every path, including the early returns, so
                        // its worker thread does not outlive the call.
                        if (executor != null) {
                            executor.shutdown();
                        }
                    }
                    break;
                default:
                    // Reachable only if the public mode field was set after construction to a
                    // value other than 0, 1 or 2.
                    throw new IllegalStateException("Unexpected value: " + mode);
            }
            // Only a non-empty new token is stored, so a null ADM id leaves the store unchanged.
            if (!TextUtils.isEmpty(token)){
                this.setRegistrationId(token);
            }
        }
        // Mode 0 returns null even when the store already holds a token from earlier.
        return (this.mode != 0 ? token : null);
    }

    @Override
    public void setRegistrationId(String token) {
        DownloadManager manager = DownloadManager.Companion.getDefault();
        // A null token is ignored but an empty string is stored, which is how unregister clears
        // the saved token.
        if (token != null) {
            manager.setPushToken(token);
        }
    }

    @Override
    public String getSenderId() {
        // Mode 2 reports "gcm" rather than "fcm", mode 1 gives "adm", and every other mode gives
        // null.
        return this.mode == 2 ? "gcm" : this.mode == 1 ? "adm" : null;
    }

    @Override
    public void unregister() {
        // Runs the unregistration on a new thread and returns at once, so the push service call
        // blocks only that thread.
        new Thread(() -> {
            // mode is read when the thread runs, not when unregister is called.
            if (mode == 1) {
                ADM m = new ADM(context);
                if (m.isSupported()) {
                    m.startUnregister();
                }
            } else if (mode == 2) {
                try {
                    // The task that deleteToken returns is not awaited, so the stored token is
                    // cleared whether or not the deletion succeeds.
                    FirebaseMessaging.getInstance().deleteToken();
                } catch (IllegalStateException ie) {
                    Logger.INSTANCE.error("Could not unregister from FCM. Is firebase correctly configured in your application?");
                }
            }
            // This runs for every mode, including 0 and the case where the ADM device is
            // unsupported.
            setRegistrationId("");
        }).start();
    }

    /**
     * Returns the Play services status code from GoogleApiAvailability, where
     * ConnectionResult.SUCCESS is 0; register passes this value on as its code for FCM.
     */
    public final int registerFcm() {
        GoogleApiAvailability manager = GoogleApiAvailability.getInstance();
        return manager.isGooglePlayServicesAvailable(this.context);
    }

    /**
     * Sends the registration to the server and logs whether it was delivered.
     */
    private static void deliverRegistrationId(PushRegistrar registrar){
        // Success needs a request that went through plus an error payload whose response code is
        // 0. Every other case, including an OK request with no error object, falls through to the
        // warning.
        ServerResponse response = BackplaneActions.registerPush(registrar.context);
        if(response.isRequestOk()){
            ServerErrorResponse err = response.getServerError();
            if(err != null) {
                ServerErrorPayload payload = err.getResponseData();
                if(payload != null && payload.getResponseCode() == 0){
                    Logger.INSTANCE.info("Registration ID successfully delivered to server");
                    return;
                }
            }
        }
        ServerErrorResponse err = response.getServerError();
        // The warning shows the payload message when there is one, and otherwise the text null.
        ServerErrorPayload payload = err != null ? err.getResponseData() : null;
        Logger.INSTANCE.warn("Registration ID cannot be delivered to server -- retry later : " + (payload != null ? payload.getMessage() : null));
    }

}
