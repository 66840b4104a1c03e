/*
 * Drives the real startup through DartSide, which brings up the app and its activity under
 * Robolectric and plays the Dart end of the method and event channels. Each test starts its own
 * DartSide and stores it in a field so the shared teardown can finish it. The tests check which
 * channels are registered, which initial route Dart is sent to, what the plugins answer, how
 * intents become deep-link events, the lifecycle-bound enabled flag, and volume-key handling.
 */
package com.melvato.horizonx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import app.viper.core.EnabledFlag;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (JOBS.md 1.1-1.5, 2.1-B, 3.9, 3.17): the app's own HorizonApplication and MainActivity, as Android
 * starts them, with the Dart side played by DartSide.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The running test's DartSide. It stays null if a test fails before starting one, so teardown
     * must check for null first.
     */
    private DartSide dart;

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    @Test
    public void startPutsEveryPluginOnTheEngineAndDartOnTheRootRoute() {
        dart = DartSide.start(null);
        // Only containment is asserted, so the engine may register channels beyond the expected
        // list without failing.
        Set<String> channels = dart.engine.getDartExecutor().getNativeChannels().keySet();
        List<String> expected = Arrays.asList(
                // FlutterPlugins of the registrant
                "horizon_player", "horizon_ad_player", "horizon_chromecast", "horizon_ad_tracking", "horizon_analytics",
                "horizon_device_info", "com.melvato.plugins/horizon_sim_info", "horizon_display_mode", "horizon_viper",
                "com.melvato.plugins/secure_storage", "com.melvato.plugins/horizon_platform_migration",
                // MethodChannelPlugins of the Koin list, attached by MainActivity
                "com.melvato.plugins/displayResolution", "com.melvato.plugins/accessibilityInformer",
                "com.melvato.plugins/displayMetrics", "com.melvato.plugins/platformProvider",
                "com.melvato.plugins/drmSystems", "com.melvato.plugins/rootFlags",
                "com.melvato.plugins/adobeConfiguration", "com.melvato.plugins/supportHEVC",
                "horizon_deeplink_support", "com.melvato.plugins/multiWindowMode");
        for (String channel : expected) assertTrue(channel, channels.contains(channel));
        // nativeCalls records each call as channel, method and argument text. Without a launch
        // intent the route is the root "/".
        assertTrue(dart.nativeCalls.toString(), dart.nativeCalls.contains("flutter/navigation setInitialRoute /"));
    }

    @Test
    public void koinListPluginsAnswerFromTheDevice() {
        dart = DartSide.start(null);
        Point size = new Point();
        dart.activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // The expected count is the display's real width times its height, for example 320 by 470
        // gives 150400.
        assertEquals(size.x * size.y, dart.call("com.melvato.plugins/displayResolution", "displayPixelCount", null).value);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The shortest side is in density-independent units: 480 px at density 1.5 gives 320. The
        // tolerance absorbs float rounding.
        assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density,
                ((Number) dart.call("com.melvato.plugins/displayMetrics", "shortestSide", null).value).doubleValue(), 0.001);
        assertEquals(false, dart.call("com.melvato.plugins/platformProvider", "isFireTv", null).value);
        assertEquals(false, dart.call("com.melvato.plugins/supportHEVC", "isSupportFhdHevc", null).value);
        // An unknown method is reported as not implemented, not as an error.
        assertTrue(dart.call("com.melvato.plugins/displayMetrics", "noSuchMethod", null).notImplemented);
    }

    @Test
    public void browsableViewIntentsBecomeDeepLinksAndOthersAreIgnored() {
        dart = DartSide.start(null);
        // A start with no view intent yields no initial deep link.
        assertNull(dart.call("horizon_deeplink_support", "initialRoute", null).value);
        // Listening comes before the intents so their events are captured.
        dart.listen("horizon_deeplink_support/deeplink", null);
        dart.intent(Intent.ACTION_VIEW, "hgotn://home/linearplayer/c1", null);
        Intent notBrowsable = new Intent(Intent.ACTION_VIEW, Uri.parse("hgotn://home/other"));
        // This view intent is sent straight to the controller without the browsable category, and
        // the assertion below expects it to produce no event.
        dart.controller.newIntent(notBrowsable);
        // Runs pending work so events reach the recorded list before it is read.
        dart.idle();
        assertEquals(Collections.singletonList("hgotn://home/linearplayer/c1"), dart.events("horizon_deeplink_support/deeplink"));
    }

    @Test
    public void aDownloadLaunchStartsDartOnTheDownloadsRoute() {
        Intent playAsset = new Intent("ACTION_PLAY_ASSET").putExtra("EXTRA_ASSET_ID", "42");
        // The asset id extra becomes the route suffix, so "42" gives /downloads/42.
        dart = DartSide.start(null, playAsset);
        assertTrue(dart.nativeCalls.toString(), dart.nativeCalls.contains("flutter/navigation setInitialRoute /downloads/42"));
        // The first activity is torn down before the second start, and reassigning dart leaves
        // teardown only the second.
        dart.controller.pause().stop().destroy();
        dart = DartSide.start(null, new Intent("ACTION_OPEN_DOWNLOAD_PAGE"));
        assertTrue(dart.nativeCalls.toString(), dart.nativeCalls.contains("flutter/navigation setInitialRoute /downloads/page"));
    }

    @Test
    public void theAppIsEnabledWhileItsActivityIsStarted() {
        dart = DartSide.start(null);
        // Koin's lookup takes a Kotlin class, hence the conversion. The qualifier and parameters
        // are null.
        EnabledFlag flag = GlobalContext.get().getKoin().get(kotlin.jvm.JvmClassMappingKt.getKotlinClass(EnabledFlag.class), null, null);
        assertTrue(flag.getEnabled());
        dart.controller.pause().stop();
        assertFalse(flag.getEnabled());
        dart.controller.start().resume();
        assertTrue(flag.getEnabled());
    }

    @Test
    public void aVolumeKeyRaisesTheMusicLevelAndSendsItToThePlayer() {
        dart = DartSide.start(null);
        AudioManager audio = (AudioManager) dart.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Fixing the level at 6 makes one step up land on 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        dart.listen("horizon_player/volume", null);
        assertTrue(dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // the key's release is consumed too, without a second step
        assertTrue(dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        List<Object> levels = dart.events("horizon_player/volume");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The last event is the level scaled by the stream maximum: with a maximum of 15, 7/15 is
        // about 0.4667.
        assertEquals(7.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), (Double) levels.get(levels.size() - 1), 0.0001);
    }
}
