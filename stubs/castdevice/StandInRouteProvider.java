/*
 * Stand-in for the Cast media route provider that Google Play services runs (not the vendor's code;
 * written for this project). It publishes each StandInCastDevice on the network as a remote media
 * route of androidx mediarouter, whose control filter holds the Cast categories that the app's
 * discovery requests ask for (CastMediaControlIntent.categoryForCast of its receiver id), as a
 * Cast device answers for any receiver application.
 */
package castdevice;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StandInRouteProvider extends MediaRouteProvider {

    /** The start of every category that CastMediaControlIntent.categoryForCast gives. */
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static final String EXTRA_DEVICE_ID = "castdevice.DEVICE_ID";

    private static StandInRouteProvider installed;
    private final Set<String> categories = new LinkedHashSet<>();
    /** The device whose route the app has selected (a Cast route reports itself connected then). */
    private String selectedDeviceId;
    private final Runnable publisher = this::publish;

    private StandInRouteProvider(Context context) {
        super(context);
    }

    /** Adds the provider to the app's media router once (main thread, as MediaRouter requires). */
    public static synchronized void install(Context context) {
        MediaRouter router = MediaRouter.getInstance(context);
        if (installed != null && router.getProviders().stream().anyMatch(p -> p.getProviderInstance() == installed)) {
            return;
        }
        if (installed != null) {
            StandInCastDevice.unwatch(installed.publisher);
        }
        installed = new StandInRouteProvider(context.getApplicationContext());
        StandInCastDevice.watch(installed.publisher);
        router.addProvider(installed);
    }

    /** The id of the device a route of this provider stands for, or null for another provider's route. */
    public static String deviceIdOf(MediaRouter.RouteInfo route) {
        if (installed == null || route.getProvider().getProviderInstance() != installed) {
            return null;
        }
        return route.getExtras() != null ? route.getExtras().getString(EXTRA_DEVICE_ID) : null;
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        categories.clear();
        if (request != null) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith(CATEGORY_CAST)) {
                    categories.add(category);
                }
            }
        }
        publish();
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (StandInCastDevice.find(routeId) == null) return null;
        return new RouteController() {
            @Override
            public void onSelect() {
                selectedDeviceId = routeId;
                publish();
            }

            @Override
            public void onUnselect(int reason) {
                if (routeId.equals(selectedDeviceId)) selectedDeviceId = null;
                publish();
            }
        };
    }

    private void publish() {
        MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
        if (!categories.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String category : categories) {
                filter.addCategory(category);
            }
            for (StandInCastDevice device : StandInCastDevice.all()) {
                Bundle extras = new Bundle();
                extras.putString(EXTRA_DEVICE_ID, device.id);
                descriptor.addRoute(new MediaRouteDescriptor.Builder(device.id, device.friendlyName)
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                        .setVolumeMax(20)
                        .setVolume((int) Math.round(device.getVolume() * 20))
                        .setExtras(extras)
                        .setConnectionState(device.id.equals(selectedDeviceId)
                                ? MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED
                                : MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                        .setEnabled(true)
                        .build());
            }
        }
        setDescriptor(descriptor.build());
    }
}
