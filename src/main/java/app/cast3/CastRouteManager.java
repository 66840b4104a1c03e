/*
 * Discovers cast receivers through the AndroidX MediaRouter and keeps them as ChromeCastDevice
 * entries. start() builds a selector from the receiver app id, then on the main looper loads the
 * current routes and registers RouterCallback, whose add, change and remove events update the map.
 * Each insert, replace or removal is followed by notifyListeners. mediaRouter and
 * mediaRouteSelector are set only inside that posted task, so updateRoute and reloadRoutes must
 * not run before it has executed.
 */
package app.cast3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cast.ChromeCastDevice;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Tracks cast routes as devices keyed by route.getId() and pushes the device list to listeners after
 * each change.
 */
public final class CastRouteManager {
    private final Context context;
    /**
     * Insertion-ordered set: adding the same listener twice keeps one entry, and listeners are
     * notified in the order they were added.
     */
    private final Set<AudioTracksListener> listeners = new LinkedHashSet<AudioTracksListener>();
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private final RouterCallback routerCallback = new RouterCallback();
    /**
     * MediaRouter work is posted here because MediaRouter must be used from the main thread;
     * posting also runs start and stop tasks in the order they were called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by route.getId(), so a route reported again replaces its entry and keeps its first
     * insertion position.
     */
    private final Map<String, ChromeCastDevice> devices = new LinkedHashMap<String, ChromeCastDevice>();

    public CastRouteManager(final Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public void addListener(final AudioTracksListener listener) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.add(listener);
    }

    /**
     * Returns a new list on each call, so receivers can keep it while the map goes on changing.
     */
    public List<ChromeCastDevice> getDeviceList() {
        final Collection<ChromeCastDevice> values = this.devices.values();
        return kotlin.collections.CollectionsKt.toList(values);
    }

    /**
     * Each listener gets its own snapshot, taken at the moment of its call.
     */
    public final void notifyListeners() {
        for (final AudioTracksListener listener : this.listeners) {
            listener.onDevicesChanged(this.getDeviceList());
        }
    }

    /**
     * A null route is ignored, and a route that does not match the selector is neither added nor
     * removed. Example: a route with id r1 reported twice, first unselected and then selected,
     * leaves one entry for r1 with isSelected true, and listeners are notified twice.
     */
    public final void updateRoute(final MediaRouter.RouteInfo route) {
        if (route != null) {
            MediaRouteSelector mediaRouteSelector = this.mediaRouteSelector;
            if (mediaRouteSelector == null) {
                // Reached only when this runs before start's task has set the selector; the throw
                // ends the method.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mediaRouteSelector");
                mediaRouteSelector = null;
            }
            // Only routes matching the cast receiver selector are tracked as devices
            if (route.matchesSelector(mediaRouteSelector)) {
                this.devices.put(route.getId(), new ChromeCastDevice(route.getId(), route.getName(), route.isSelected()));
                this.notifyListeners();
            }
        }
    }

    /**
     * Only re-sends the stored devices; no routes are queried.
     */
    public void onRoutesChanged() {
        this.notifyListeners();
    }

    public void start(final String receiverAppId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiverAppId, "receiverAppId");
        // An empty id leaves discovery off: no selector or router is set up, so later updateRoute
        // or reloadRoutes calls would throw.
        if (receiverAppId.length() == 0) {
            return;
        }
        final String category;
        try {
            category = CastMediaControlIntent.categoryForCast(receiverAppId);
        } catch (final IllegalArgumentException invalidId) {
            // An id that Cast rejects (the "CAST_RECEIVER_APP_ID" placeholder) leaves discovery off, as an empty one does.
            return;
        }
        // The selector and router fields are first assigned inside this task, which runs after
        // start has returned.
        this.handler.post(() -> {
            final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mediaRouteSelector, "build(...)");
            this.mediaRouteSelector = mediaRouteSelector;
            final MediaRouter router = MediaRouter.getInstance(this.context);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(router, "getInstance(...)");
            this.mediaRouter = router;
            // Existing routes are loaded before the callback is added, so routes already present
            // at start are recorded even if no add event follows for them.
            this.reloadRoutes();
            MediaRouter mediaRouter = this.mediaRouter;
            if (mediaRouter == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mediaRouter");
                mediaRouter = null;
            }
            final MediaRouteSelector mediaRouteSelector2 = this.mediaRouteSelector;
            MediaRouteSelector mediaRouteSelector3;
            if (mediaRouteSelector2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mediaRouteSelector");
                mediaRouteSelector3 = null;
            }
            else {
                mediaRouteSelector3 = mediaRouteSelector2;
            }
            mediaRouter.addCallback(mediaRouteSelector3, this.routerCallback, 1);
        });
    }

    public void stop() {
        // Runs on the main looper after any earlier posted start task; if start never set up a
        // router, mediaRouter is null and nothing is removed. The devices map is left as it is.
        this.handler.post(() -> {
            if (this.mediaRouter != null) {
                this.mediaRouter.removeCallback(this.routerCallback);
            }
        });
    }

    public final void reloadRoutes() {
        // Emptied first so that routes which are gone or no longer match are dropped; listeners
        // are then notified once for each matching route that is re-added.
        this.devices.clear();
        MediaRouter mediaRouter = this.mediaRouter;
        if (mediaRouter == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mediaRouter");
            mediaRouter = null;
        }
        final Iterable routes = mediaRouter.getRoutes();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(routes, "getRoutes(...)");
        for (final MediaRouter.RouteInfo route : (Iterable<MediaRouter.RouteInfo>) routes) {
            this.updateRoute(route);
        }
    }

    /**
     * Added and changed routes both go through updateRoute, so either event inserts or replaces
     * the entry keyed by route id.
     */
    public final class RouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(final MediaRouter router, final MediaRouter.RouteInfo route) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(router, "router");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(route, "route");
            CastRouteManager.this.updateRoute(route);
        }

        @Override
        public void onRouteChanged(final MediaRouter router, final MediaRouter.RouteInfo route) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(router, "router");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(route, "route");
            CastRouteManager.this.updateRoute(route);
        }

        @Override
        public void onRouteRemoved(final MediaRouter router, final MediaRouter.RouteInfo route) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(router, "router");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(route, "route");
            // Removal is by id with no selector check, and listeners are notified even when that
            // id was never stored.
            CastRouteManager.this.devices.remove(route.getId());
            CastRouteManager.this.notifyListeners();
        }
    }
}
