/*
 * Stand-in for the Cast framework's CastContext (play-services-cast-framework; not the vendor's
 * code; written for this project). The served one needs Google Play services, which are not here.
 * Like it, this one reads the OptionsProvider named by the application's meta-data
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME, takes the receiver
 * application id from its CastOptions, and starts a session on the Cast device whose media route
 * the app selects (ending it when the route is unselected). The devices are the stand-ins of
 * castdevice.StandInCastDevice, published as routes by castdevice.StandInRouteProvider.
 * Only the members that the project calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import castdevice.StandInCastDevice;
import castdevice.StandInRouteProvider;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastStatusCodes;

public class CastContext {

    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    // CastReasonCodes values (the class is the framework's; these are its documented numbers).
    private static final int UNKNOWN_REASON = 0;
    private static final int CAST_INTERNAL_ERROR = 1;
    private static final int CASTING_STOPPED = 2;
    private static final int RECEIVER_APP_NOT_RUNNING = 3;
    private static final int CAST_TIMEOUT = 7;
    private static final int NETWORK_ERROR = 8;

    private static CastContext shared;

    private final Context context;
    private final SessionManager sessionManager;
    /** Held here: MediaRouter keeps its per-context instances, and their callbacks, weakly. */
    private final MediaRouter router;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.sessionManager = new SessionManager(context);
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId()))
                .build();
        StandInRouteProvider.install(context);
        this.router = MediaRouter.getInstance(context);
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                String deviceId = StandInRouteProvider.deviceIdOf(route);
                StandInCastDevice device = deviceId != null ? StandInCastDevice.find(deviceId) : null;
                if (device != null) {
                    sessionManager.startSession(device, route);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                sessionManager.onRouteUnselected(route, reason == MediaRouter.UNSELECT_REASON_STOPPED);
            }
        });
    }

    /**
     * The application's one CastContext, made on first use; it throws IllegalStateException when
     * the application names no OptionsProvider, and the provider's or the receiver id's failure
     * (an id that CastMediaControlIntent rejects) as it comes.
     */
    public static synchronized CastContext getSharedInstance(Context context) throws IllegalStateException {
        Context application = context.getApplicationContext();
        if (shared == null || shared.context != application) {
            shared = new CastContext(application, optionsProvider(application).getCastOptions(application));
        }
        return shared;
    }

    private static OptionsProvider optionsProvider(Context context) {
        String name = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            name = metaData != null ? metaData.getString(OPTIONS_PROVIDER_KEY) : null;
        } catch (PackageManager.NameNotFoundException ignored) {
            // handled below
        }
        if (name == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public SessionManager getSessionManager() throws IllegalStateException {
        return sessionManager;
    }

    /**
     * The CastReasonCodes value for a Cast status code with which a session ended. This stand-in
     * knows the codes that its devices end sessions with.
     */
    public int getCastReasonCodeForCastStatusCode(int statusCode) {
        switch (statusCode) {
            case CastStatusCodes.CANCELED:
                return CASTING_STOPPED;
            case CastStatusCodes.APPLICATION_NOT_RUNNING:
                return RECEIVER_APP_NOT_RUNNING;
            case CastStatusCodes.NETWORK_ERROR:
                return NETWORK_ERROR;
            case CastStatusCodes.TIMEOUT:
                return CAST_TIMEOUT;
            case CastStatusCodes.INTERNAL_ERROR:
                return CAST_INTERNAL_ERROR;
            default:
                return UNKNOWN_REASON;
        }
    }
}
