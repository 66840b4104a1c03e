/*
 * Drives the ad-tracking plugin over its method channel inside a Robolectric-started app and
 * checks what the recording ad session receives. Setup places a player frame, a Flutter image
 * layer and an overlay frame in the FlutterView. Each test first calls om_startup to create a
 * per-instance session. It then sends track and update calls and ends with om_shutdown. Sessions
 * are read from the plugin's private instances map by reflection. The expected event lists show
 * the required order: view registration and obstructions come before start, loaded and the media
 * events, and finish comes last.
 */
package adtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import io.flutter.embedding.android.FlutterImageView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.plugin.platform.PlatformView;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * horizon_ad_tracking: one OM ad session per player instance, with the main player's view (which
 * MainActivity hands to the plugin) and the EmptyOverlayView overlays above it. The OM SDK is the
 * recording stand-in in stubs/vi, stubs/wi.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingPluginTest {

    private static final String CHANNEL = "horizon_ad_tracking";
    private DartSide dart;
    private Context context;
    private AdTrackingPlugin plugin;
    private FlutterView flutterView;
    private View playerView;

    /** The activity's FlutterView, laid out with the player's frame, a Flutter layer, then the overlay's frame. */
    @Before
    public void startWithPlayerAndOverlay() {
        // Every test begins from a freshly started app, and finish() tears it down, so no plugin
        // instance state carries over between tests.
        dart = DartSide.start(null);
        context = dart.activity;
        plugin = (AdTrackingPlugin) dart.engine.getPlugins().get(AdTrackingPlugin.class);
        // The content root's first child is taken to be the FlutterView; the cast throws if the
        // activity lays it out differently.
        flutterView = (FlutterView) ((ViewGroup) dart.activity.findViewById(android.R.id.content)).getChildAt(0);
        // Created through the platform views controller with id 1 so that the plugin can find this
        // exact view object; the first test checks for it with assertSame.
        playerView = dart.engine.getPlatformViewsController().createView(context, "AndroidPlayer", 1, null).getView();
        FlutterMutatorView playerFrame = new FlutterMutatorView(context);
        playerFrame.addView(playerView);
        flutterView.addView(playerFrame);
        // This layer sits directly after the player's frame, and the expected events count it as
        // one of the two VIDEO_CONTROLS obstructions.
        flutterView.addView(new FlutterImageView(context));
        // Overlay id 7 is the view whose ColorDrawable background the first test checks before any
        // session exists.
        PlatformView overlay = dart.engine.getPlatformViewsController().createView(context, "EmptyOverlayView", 7, null);
        FlutterMutatorView overlayFrame = new FlutterMutatorView(context);
        overlayFrame.addView(overlay.getView());
        flutterView.addView(overlayFrame);
    }

    @After
    public void finish() {
        // The null check keeps teardown from throwing when setup failed before dart was assigned.
        if (dart != null) dart.finish();
    }

    /**
     * Returns the raw Reply with no assertions, so tests can check error codes, messages and
     * notImplemented themselves.
     */
    private Reply call(String method, Map<String, Object> args) {
        return dart.call(CHANNEL, method, args);
    }

    /**
     * Builds the complete om_startup argument set. Tests remove single keys from it to provoke
     * "Missing argument" errors. The position is passed in its given case, and both "preroll" and
     * "MIDROLL" are expected to be accepted.
     */
    private static Map<String, Object> startup(String instanceId, String position) {
        Map<String, Object> args = new HashMap<>();
        args.put("instanceId", instanceId);
        args.put("vendorId", "vendor");
        args.put("jsResourceUri", "http://127.0.0.1/verify.js");
        args.put("verificationParams", "p=1");
        args.put("omidJsServiceContent", "/* omid */");
        args.put("partnerName", "Partner");
        args.put("partnerSdkOrAppVersion", "1.0");
        args.put("adPosition", position);
        return args;
    }

    /**
     * om_shutdown reuses this with a null event, because only instanceId matters there.
     */
    private static Map<String, Object> event(String instanceId, String event) {
        Map<String, Object> args = new HashMap<>();
        args.put("instanceId", instanceId);
        args.put("event", event);
        return args;
    }

    @SuppressWarnings("unchecked")
    private vi.b_2 session(String instanceId) throws Exception {
        // Reaches into the private field named "instances", so renaming that field breaks every
        // session lookup here.
        Field f = AdTrackingPlugin.class.getDeclaredField("instances");
        f.setAccessible(true);
        AdTrackingPlugin.InstanceState state = ((Map<String, AdTrackingPlugin.InstanceState>) f.get(plugin)).get(instanceId);
        // Returns null when no state is stored for the id, which is how tests assert that a failed
        // startup or a shutdown left nothing behind.
        return state == null ? null : state.getAdSession();
    }

    @Test
    public void aSessionRunsFromStartupToShutdown() throws Exception {
        assertTrue(dart.engine.getPlatformViewsController().getPlatformViewById(7).getView().getBackground() instanceof ColorDrawable);

        assertNull(call("om_startup", startup("p1", "preroll")).errorCode);
        vi.b_2 session = session("p1");
        // The session must hold the very player view created in setup, not a copy or a wrapper.
        assertSame(playerView, session.getAdView());
        assertEquals("Partner", session.context.partner.name);
        assertEquals("http://127.0.0.1/verify.js", session.context.verificationScriptResources.get(0).resourceUrl.toString());
        assertEquals(vi.f_2.VIDEO, session.configuration.creativeType);

        // Duration 30.5 and integer volume 1 are expected to be recorded as
        // "media:start:30.5:1.0", so the volume reaches the session as a floating-point value.
        Map<String, Object> start = event("p1", "start");
        start.put("duration", 30.5);
        start.put("volume", 1);
        assertNull(call("om_track_event", event("p1", "impression")).errorCode);
        assertNull(call("om_track_event", start).errorCode);
        assertNull(call("om_track_event", event("p1", "click")).errorCode);
        // Called with null arguments; it accounts for the second "registerAdView" in the expected
        // list.
        assertNull(call("om_update_player_view", null).errorCode);
        Reply shutdown = call("om_shutdown", event("p1", null));
        assertTrue(shutdown.done);
        assertNull(shutdown.errorCode);

        // the Flutter layer right after the player and the overlay's frame are the video controls
        assertEquals(Arrays.asList(
                "registerAdView",
                "addFriendlyObstruction:VIDEO_CONTROLS",
                "addFriendlyObstruction:VIDEO_CONTROLS",
                "start",
                "loaded:PREROLL,autoPlay=true",
                "impression",
                "media:start:30.5:1.0",
                "media:adUserInteraction:click",
                "registerAdView",
                "finish"), session.getEvents());
        // After shutdown the session is finished and its state is removed, so a later event for
        // "p1" fails with OM_ERROR.
        assertTrue(session.isFinished());
        assertNull(session("p1"));
        assertEquals("OM_ERROR", call("om_track_event", event("p1", "pause")).errorCode);
    }

    @Test
    public void badCallsFailWithoutSideEffectsAndOverlaysAddedLaterAreRegistered() throws Exception {
        // An unknown position is rejected before any state is stored, as the null session lookup
        // that follows confirms.
        Reply position = call("om_startup", startup("p1", "sideroll"));
        assertEquals("OM_ERROR", position.errorCode);
        assertEquals("Unknown ad position: sideroll", position.errorMessage);
        assertNull(session("p1"));

        Map<String, Object> noUri = startup("p1", "MIDROLL");
        noUri.remove("jsResourceUri");
        assertEquals("Missing argument: jsResourceUri", call("om_startup", noUri).errorMessage);

        assertNull(call("om_startup", startup("p1", "MIDROLL")).errorCode);
        vi.b_2 session = session("p1");
        // A duplicate startup fails and keeps the first session object in place.
        Reply again = call("om_startup", startup("p1", "postroll"));
        assertEquals("OM plugin instance already in use: p1", again.errorMessage);
        assertSame(session, session("p1"));
        assertEquals("Unknown OM event: rewind", call("om_track_event", event("p1", "rewind")).errorMessage);
        // The message is matched exactly, including the space before the colon.
        assertEquals("Unknown OM plugin instance : p2", call("om_track_event", event("p2", "pause")).errorMessage);
        assertTrue(call("om_seek", null).notImplemented);

        // a second overlay placed later is registered too; the player's own frame never is
        FlutterMutatorView later = new FlutterMutatorView(context);
        // This frame holds a plain View, not a platform view.
        later.addView(new View(context));
        flutterView.addView(later);
        // the change rescans the container: the two of the first scan again, and the new one
        assertEquals(5, session.getEvents().stream().filter(e -> e.startsWith("addFriendlyObstruction")).count());
        assertFalse(session.getEvents().contains("media:pause"));
        // Index 4 follows registerAdView, the two obstructions and start, which confirms that the
        // upper-case position was parsed as MIDROLL.
        assertEquals("loaded:MIDROLL,autoPlay=true", session.getEvents().get(4));
    }
}
