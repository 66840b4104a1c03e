package app.cast3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cast.ChromeCastDevice;

import h4.h_2;
import h4.i_2;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oc.f_2;

/**
 * Tracks cast routes as devices keyed by route.k() and pushes the device list to listeners after
 * each change.
 */
public final class CastRouteManager {
    private final Context context;
    private final Set<AudioTracksListener> listeners = new LinkedHashSet<AudioTracksListener>();
    private i_2 mediaRouter;
    private h_2 mediaRouteSelector;
    /**
     * start does its router setup through this handler, so that work runs on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by route.k(), so a route reported again replaces its entry and keeps its first
     * insertion position.
     */
    private final Map<String, ChromeCastDevice> devices = new LinkedHashMap<String, ChromeCastDevice>();

    public CastRouteManager(final Context context) {
        qu.k_2.f(context, "context");
        this.context = context;
    }

    public void addListener(final AudioTracksListener listener) {

        qu.k_2.f(listener, "listener");
        this.listeners.add(listener);
    }

    public List<ChromeCastDevice> getDeviceList() {
        final Collection<ChromeCastDevice> values = this.devices.values();
        return du.w_2.a0(values);
    }

    /**
     * Builds the device list once per listener.
     */
    public final void notifyListeners() {
        for (final AudioTracksListener listener : this.listeners) {
            listener.onAudioTracksChanged(this.getDeviceList());
        }
    }

    public final void updateRoute(final i_2.h_2 route) {
        if (route != null) {
            // Assigned only inside the task that start posts, so an update before that task has
            // run finds it unset.
            h_2 mediaRouteSelector = this.mediaRouteSelector;
            if (mediaRouteSelector == null) {
                qu.k_2.t("mediaRouteSelector");
                mediaRouteSelector = null;
            }
            // Only routes matching the cast receiver selector are tracked as devices
            if (route.E(mediaRouteSelector)) {
                this.devices.put(route.k(), new ChromeCastDevice(route.k(), route.m(), route.C()));
                this.notifyListeners();
            }
        }
    }

    public void onRoutesChanged() {
        this.notifyListeners();
    }

    public void start(final String text) {
        qu.k_2.f(text, "receiverAppId");
        // An empty receiverAppId returns here: nothing is posted, and the router and selector are
        // never assigned.
        final int n = (text.length() == 0) ? 1 : 0;
        if (n != 0) {
            return;
        }
        this.handler.post(() -> {
            final h_2 mediaRouteSelector = new h_2.a_2().b(f_2.a(text)).d();
            qu.k_2.e(mediaRouteSelector, "build(...)");
            this.mediaRouteSelector = mediaRouteSelector;
            final i_2 router = i_2.j(this.context);
            qu.k_2.e(router, "getInstance(...)");
            this.mediaRouter = router;
            // Existing routes are loaded before the callback is registered, so matching routes
            // present at start are listed without waiting for a callback.
            this.reloadRoutes();
            i_2 mediaRouter = this.mediaRouter;
            if (mediaRouter == null) {
                qu.k_2.t("mediaRouter");
                mediaRouter = null;
            }
            final h_2 mediaRouteSelector2 = this.mediaRouteSelector;
            h_2 mediaRouteSelector3;
            if (mediaRouteSelector2 == null) {
                qu.k_2.t("mediaRouteSelector");
                mediaRouteSelector3 = null;
            }
            else {
                mediaRouteSelector3 = mediaRouteSelector2;
            }
            mediaRouter.b(mediaRouteSelector3, new RouterCallback(), 1);
        });
    }

    public final void reloadRoutes() {
        // The map is cleared first. Listeners are only notified for each matching route, so when
        // none match no notification follows the clear.
        this.devices.clear();
        i_2 mediaRouter = this.mediaRouter;
        if (mediaRouter == null) {
            qu.k_2.t("mediaRouter");
            mediaRouter = null;
        }
        final Iterable routes = mediaRouter.m();
        qu.k_2.e(routes, "getRoutes(...)");
        for (final i_2.h_2 route : (Iterable<i_2.h_2>) routes) {
            this.updateRoute(route);
        }
    }

    public final class RouterCallback extends i_2.a_2 {
        @Override
        public void d(final i_2 router, final i_2.h_2 route) {
            qu.k_2.f(router, "router");
            qu.k_2.f(route, "route");
            CastRouteManager.this.updateRoute(route);
        }

        /**
         * Handled the same way as d: the route is re-checked against the selector and replaces its
         * entry.
         */
        @Override
        public void e(final i_2 router, final i_2.h_2 route) {
            qu.k_2.f(router, "router");
            qu.k_2.f(route, "route");
            CastRouteManager.this.updateRoute(route);
        }

        @Override
        public void g(final i_2 router, final i_2.h_2 route) {
            qu.k_2.f(router, "router");
            qu.k_2.f(route, "route");
            // Listeners are notified even when no device had this key.
            CastRouteManager.this.devices.remove(route.k());
            CastRouteManager.this.notifyListeners();
        }
    }
}
