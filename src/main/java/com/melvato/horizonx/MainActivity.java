/*
 * Hosts the Flutter UI and a native media3 PlayerView placed beneath it, and wires both to objects
 * resolved lazily from the Koin root scope. The constructor only creates lazies, the listener list
 * and the plugin handler list. onCreate registers receivers and lifecycle observers, and inflates
 * the player view when not embedded. configureFlutterEngine then connects plugins, method channels
 * and volume listeners, and cleanUpFlutterEngine undoes that. The launch intent may be rewritten
 * by rewritePlayAssetIntent, and each new intent goes through routeIntent. Volume key presses go
 * to the Player settings object and are fanned out to every listener through the observable
 * volumeLevel property.
 */
package com.melvato.horizonx;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.media3.ui.PlayerView;

import plugin.EngineAttachment;
import audio.HdmiAudioReceiver;

import be.telenet.tv.R;

import app.cast3.CastPlugin2;
import app.cast3.ChromecastPlugin;

import app.accessibility.DeepLinkPlugin;
import app.accessibility.MethodChannelPlugin;
import app.accessibility.MultiWindowModePlugin;

import device.DeviceUtils;

import in.EngineListener;

import app.offline.VirtuosoFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import pip.PipManager;

import app.player2.PlayerPlugin;
import app.player2.PlayerType;
import app.player2.PlayerViewHolder;

import screen.DisplayUtilsKt;

import app.securestorage.SecureStoragePlugin;

import player.events.ActivityVisibilityCallbacks;

import app.volume2.Player;

public final class MainActivity extends FlutterActivity implements KoinComponent, PlayerViewHolder {
    /**
     * Each Lazy field resolves its object from the Koin root scope through the matching factory on
     * first getValue. downloadManager yields the MultiWindowModePlugin and engineHelper yields the
     * EngineAttachment.
     */
    public final Lazy playerSettings;
    public final Lazy urlRouter;
    public final Lazy downloadManager;
    public final Lazy engineHelper;
    public final Lazy pipManager;

    /**
     * Functions that receive each new volume level from VolumeObserver. The list is filled from
     * the player plugin and the Chromecast controller in configureFlutterEngine and emptied in
     * cleanUpFlutterEngine, so a later engine does not add duplicates.
     */
    public final List<Function1<Double, Unit>> volumeListeners;


    /**
     * Set in onCreate only when not embedded, and null if the inflated layout lacks
     * player_content_view. getPlayerView requires it to be non-null, while setListener and
     * PlayerVisibleProvider tolerate null.
     */
    public PlayerView playerView;

    /**
     * Delegate behind the volumeLevel property described by volumeLevelProperties[0]. It starts at
     * 0.0 and calls the listeners on every set.
     */
    public final ReadWriteProperty volumeLevelObservable;
    public final Lazy embeddedFlag;

    /**
     * Resolved eagerly in the constructor as a List from the root scope. Each element must be a
     * MethodChannelPlugin, because the attach and dispose loops cast them.
     */
    public final List<MethodChannelPlugin> pluginHandlers;
    /**
     * Registered in onCreate and unregistered in onDestroy under the same supportsHdmiAudio check.
     * Its mute callback is installed in configureFlutterEngine.
     */
    public final HdmiAudioReceiver hdmiAudioReceiver;

    /**
     * Opens PIPActivity when the pip start broadcast arrives. It is registered in onCreate with a
     * filter for that single action and unregistered in onDestroy.
     */
    public final BroadcastReceiver pipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Does nothing below API 26 (above N_MR1). A null intent or any other action is also
            // ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null,
                        "com.melvato.horizonx.pip.start")) {

                    startActivity(new Intent(MainActivity.this, PIPActivity.class));
                }
            }
        }
    };

    // Keeps the screen on and makes the embedded player view visible.
    @Override
    public PlayerView getPlayerView() {
        // The screen stays on while the player is shown, and setListener clears this flag when the
        // main player goes away.
        DisplayUtilsKt.keepScreenOn(this);
        FrameLayout container = playerView;
        Intrinsics.checkNotNull(container);
        // This method requires playerView to have been found in onCreate;
        // checkNotNull throws otherwise.
        if (container.getVisibility() != View.VISIBLE) {
            PlayerView hidden = playerView;
            Intrinsics.checkNotNull(hidden);
            hidden.setVisibility(View.VISIBLE);
        }
        PlayerView view = playerView;
        Intrinsics.checkNotNull(view);
        return view;
    }

    @Override
    public RenderMode getRenderMode() {
        // Texture rendering lets the Flutter view be drawn with transparency, so the player view
        // beneath it can show through when the background is transparent.
        return RenderMode.texture;
    }

    @Override
    public BackgroundMode getBackgroundMode() {
        // Embedded mode keeps the superclass's background. Otherwise the background is
        // transparent, so the PlayerView inserted at index 0 in onCreate stays visible under
        // Flutter.
        if (isEmbedded()) {
            BackgroundMode backgroundColor = super.getBackgroundMode();
            Intrinsics.checkNotNull(backgroundColor);
            return backgroundColor;
        } else {
            return BackgroundMode.transparent;
        }
    }

    /**
     * Turns a download action into a VIEW intent whose data URI ends in /downloads/ plus the asset
     * id, or /downloads/page when no id applies. Afterwards hasDownloadAction is false for this
     * intent.
     */
    public final void rewritePlayAssetIntent() {
        if (hasDownloadAction()) {
            String assetId = Intrinsics.areEqual(getIntent().getAction(), "ACTION_PLAY_ASSET") ?
                    getIntent().getStringExtra("EXTRA_ASSET_ID") : null;
            // Example: ACTION_PLAY_ASSET with EXTRA_ASSET_ID "42" gives a path ending in
            // /downloads/42. ACTION_OPEN_DOWNLOAD_PAGE, or a play action without the extra, gives
            // /downloads/page.
            String param = assetId == null ? "page" : assetId;
            getIntent().setAction("android.intent.action.VIEW");
            getIntent().setData(Uri.parse("http://media.example/downloads/" + param));
        }
    }

    /**
     * Sends a download action to VirtuosoFlutterPlugin.handleIntent, and a browsable VIEW intent
     * with non-empty data to the deep-link router. Any other intent is left alone. It reads
     * getIntent, so callers must set the intent first.
     */
    public final void routeIntent() {

        if (hasDownloadAction()) {
            FlutterEngine engine = getFlutterEngine();
            FlutterPlugin downloadPlg = null;
            if (engine != null) {
                PluginRegistry plugins = engine.getPlugins();
                if (plugins != null) {
                    downloadPlg = plugins.get(VirtuosoFlutterPlugin.class);
                }
            }
            // Without an engine or a registered VirtuosoFlutterPlugin, the download intent is
            // dropped.
            VirtuosoFlutterPlugin plugin = downloadPlg instanceof VirtuosoFlutterPlugin ? (VirtuosoFlutterPlugin) downloadPlg : null;
            if (plugin != null) {
                Intent intent = getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
                plugin.handleIntent(intent);
            }
        } else {
            Intent intent = getIntent();
            String dataString = intent.getDataString();
            // A rewritten download intent only passes here if it also carries the BROWSABLE
            // category, since rewritePlayAssetIntent does not add one.
            if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW") && intent.hasCategory("android.intent.category.BROWSABLE") &&
                    dataString != null && dataString.length() > 0) {

                this.getUrlRouter().sendDeepLink(dataString);
            }
        }
    }

    public final DeepLinkPlugin getUrlRouter() {
        return (DeepLinkPlugin) this.urlRouter.getValue();
    }

    public final MultiWindowModePlugin getMultiWindowController() {
        return (MultiWindowModePlugin) this.downloadManager.getValue();
    }

    public MainActivity() {

        // The field initialisers call getKoin, so Koin must already be started when the activity
        // is constructed. SettingsFactory also receives ParametersFactory's parameter set, which
        // holds one null value.
        this.playerSettings = LazyKt.lazy(new SettingsFactory(this.getKoin().getRootScope(), null, ParametersFactory.INSTANCE));

        Scope rootScope = this.getKoin().getRootScope();

        this.urlRouter = LazyKt.lazy(new UrlRouterFactory(rootScope, null, null));

        rootScope = this.getKoin().getRootScope();
        this.downloadManager = LazyKt.lazy(new DownloadManagerFactory(rootScope, null, null));
        rootScope = this.getKoin().getRootScope();

        this.engineHelper = LazyKt.lazy(new EngineHelperFactory(rootScope, null, null));

        rootScope = this.getKoin().getRootScope();

        this.pipManager = LazyKt.lazy(new PipManagerFactory(rootScope, null, null));
        this.volumeListeners = new ArrayList();

        // Listeners hear nothing until the first setVolumeLevel call, because constructing the
        // delegate does not trigger afterChange.
        Double initialVolume = 0.0;

        this.volumeLevelObservable = new VolumeObserver(initialVolume, this);
        this.embeddedFlag = LazyKt.lazy(TrueProvider.INSTANCE);
        // Unlike the lazies, this lookup happens immediately, so a missing List binding makes
        // construction fail.
        this.pluginHandlers = (List) ComponentCallbackExtKt.getKoin(this).getRootScope().get(Reflection.getOrCreateKotlinClass(List.class), (Qualifier) null, (Function0) null);

        this.hdmiAudioReceiver = new HdmiAudioReceiver(null);
    }

    public final Player getPlayerSettings() {
        return (Player)this.playerSettings.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        PlayerPlugin playerPlg;
        ChromecastPlugin controller;
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");

        // Generated plugins are registered first so the plugins.get lookups below can find
        // PlayerPlugin and CastPlugin2.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Paired with onDetachedFromEngine in cleanUpFlutterEngine.
        this.getEngineHelper().onAttachedToEngine(flutterEngine);
        Object object = flutterEngine.getPlugins().get(PlayerPlugin.class);

        playerPlg = object instanceof PlayerPlugin ? (PlayerPlugin) object : null;
        if (playerPlg != null) {

            //Add volume observers
            this.volumeListeners.addAll(playerPlg.getVolumeListeners());
            // Only in non-embedded mode does the activity register as the player's view holder and
            // receive HDMI mute changes.
            if (!isEmbedded()) {
                playerPlg.addListener(this);

                // Applies HDMI mute changes to the player on the UI thread.
                final class MuteCallback extends Lambda implements Function1 {

                    public MuteCallback() {
                        super(1);
                    }

                    /**
                     * Applies the given mute state to the player plugin captured from
                     * configureFlutterEngine.
                     */
                    private void applyMute(PlayerPlugin playerPlugin, boolean isMuted) {
                        Intrinsics.checkNotNullParameter(playerPlugin, "$playerPlugin");
                        playerPlugin.setMuted(isMuted);
                    }

                    public final void onMuteChanged(boolean isMuted) {
                        // Posting keeps setMuted on the UI thread, whatever thread invokes the
                        // callback.
                        MainActivity.this.runOnUiThread(() -> {
                            applyMute(playerPlg, isMuted);
                        });
                    }

                    @Override
                    public Object invoke(Object value) {
                        // A null value would throw here when it is unboxed.
                        this.onMuteChanged((Boolean) value);
                        return Unit.INSTANCE;
                    }
                }
                hdmiAudioReceiver.setMuteCallback(new MuteCallback());
            }
        }

        // Every plugin handler attaches to the same engine messenger. cleanUpFlutterEngine
        // disposes each one, so attach and dispose stay paired per engine.
        for (Object element : this.pluginHandlers) {
            MethodChannelPlugin handler = (MethodChannelPlugin)element;
            BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            Intrinsics.checkNotNullExpressionValue(messenger, "getBinaryMessenger(...)");
            handler.attach(messenger);
        }

        // The widget config handler (Koin-bound) answers Dart on "widgets"; its start-up hook
        // records once whether a "Popular now" widget is placed.
        MethodChannel.MethodCallHandler widgetHandler = (MethodChannel.MethodCallHandler) this.getKoin().getRootScope().get(Reflection.getOrCreateKotlinClass(MethodChannel.MethodCallHandler.class), (Qualifier) null, (Function0) null);
        // The bound handler must also implement EngineListener, or the cast after this line throws
        // and the cast-plugin setup below never runs.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "widgets").setMethodCallHandler(widgetHandler);
        ((EngineListener) widgetHandler).checkWidgetAddedAndInitPrefs();

        object = flutterEngine.getPlugins().get(CastPlugin2.class);

        CastPlugin2 castPlugin;
        if (object instanceof CastPlugin2) {

            castPlugin = (CastPlugin2)object;

        } else {

            castPlugin = null;
        }

        // Cast volume wiring happens only when CastPlugin2 is registered and its controller is a
        // ChromecastPlugin.
        if (castPlugin != null) {

            ChromecastPlugin castController = castPlugin.getController();
            controller = null;
            if (castController instanceof ChromecastPlugin) {

                controller = castController;
            }

            if (controller != null) {
                // The controller takes the Player settings' mute and volume-change listeners. Its
                // own volume listener joins volumeListeners, so it hears each level set by key
                // presses.
                controller.setActiveSessionListener(getPlayerSettings().getMuteListener());
                controller.setActiveVolumeListener(getPlayerSettings().getVolumeChangeListener());
                this.volumeListeners.add(controller.getVolumeListener());
            }
        }
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.cleanUpFlutterEngine(flutterEngine);
        this.getEngineHelper().onDetachedFromEngine();
        // Clearing the list stops levels being pushed to plugins of the detached engine.
        this.volumeListeners.clear();
        Iterable handlers = this.pluginHandlers;

        // Disposes the handlers attached in configureFlutterEngine. The list itself is kept, so a
        // new engine re-attaches the same objects.
        for (Object element : handlers) {
            MethodChannelPlugin handler = (MethodChannelPlugin)element;
            handler.dispose();
        }
    }

    public final boolean isEmbedded() {
        // The flag comes from TrueProvider, so this returns true, and every non-embedded branch
        // depends on it.
        return (Boolean)this.embeddedFlag.getValue();
    }

    public final void setVolumeLevel(double level) {
        // Writing through the delegate stores the level and runs VolumeObserver.afterChange, which
        // calls every listener even when the level is unchanged.
        this.volumeLevelObservable.setValue(this, volumeLevelProperties[0], level);
    }

    public final boolean hasDownloadAction() {
        // Compares the current intent's action, so for new intents it depends on setIntent having
        // run first.
        return Intrinsics.areEqual(getIntent().getAction(), "ACTION_OPEN_DOWNLOAD_PAGE") || Intrinsics.areEqual(getIntent().getAction(), "ACTION_PLAY_ASSET");
    }

    public final EngineAttachment getEngineHelper() {
        return (EngineAttachment)this.engineHelper.getValue();
    }

    public final PipManager getPipManager() {
        return (PipManager)this.pipManager.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The HDMI receiver is only registered on devices that report HDMI audio support. If no
        // HDMI audio is connected at creation, the PipManager is started for this activity.
        if (DeviceUtils.supportsHdmiAudio(this)) {

            DeviceUtils.registerReceiver(this, this.hdmiAudioReceiver, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
            if (!DeviceUtils.isHdmiAudioConnected(this)) {

                this.getPipManager().start(this);
            }
        }

        if (DeviceUtils.isOfflineEnabled(this)) {
            // Asks for the notification permission on Android 13 and later.
            final class NotificationPermissionRequest extends Lambda implements Function0 {

                public NotificationPermissionRequest() {
                    super(0);
                }

                public final void requestPermission() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Request code 111 identifies this permission request, and nothing is
                        // asked below API 33.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 111);
                    }
                }

                @Override
                public Object invoke() {
                    requestPermission();
                    return Unit.INSTANCE;
                }
            }
            NotificationPermissionRequest requestPermissionsDelegate = new NotificationPermissionRequest();

            // Not stored, because the observer adds itself to this activity's lifecycle in its
            // constructor.
            new OfflineLifecycleObserver(this, requestPermissionsDelegate);
        }

        new AppLifecycleObserver(this);
        // Registered on every create and unregistered on every destroy, so the two calls stay
        // balanced.
        DeviceUtils.registerReceiver(this, this.pipReceiver, new IntentFilter("com.melvato.horizonx.pip.start"));

        // Only a fresh launch is rewritten; a recreation from saved state skips it.
        if (savedInstanceState == null) {

            this.rewritePlayAssetIntent();
        }

        if (!isEmbedded()) {
            View rootView = this.getWindow().getDecorView().getRootView();
            ViewGroup group = (ViewGroup)(rootView instanceof ViewGroup ? rootView : null);
            if (group != null) {

                // Index 0 places the player layout beneath the Flutter content in the window's
                // root view.
                group.addView(LayoutInflater.from(this).inflate(R.layout.view_exo_player, null), 0);
            }

            // The id lives in the inflated view_exo_player layout. If the root was not a
            // ViewGroup, nothing was added and this may be null.
            this.playerView = this.findViewById(R.id.player_content_view);

            Application application = this.getApplication();

            if (application != null) {
                // Reports whether the player view is currently visible.
                final class PlayerVisibleProvider extends Lambda<Boolean> implements Function0<Boolean> {

                    public PlayerVisibleProvider() {
                        super(0);
                    }

                    @Override
                    public final Boolean invoke() {
                        FrameLayout layout = playerView;
                        // Read on each call, so the callbacks see the current visibility, and a
                        // missing view counts as not visible.
                        return layout != null && layout.getVisibility() == View.VISIBLE;
                    }
                }
                // Registered on the Application, so ActivityVisibilityCallbacks receives lifecycle
                // events for all activities, not just this one.
                application.registerActivityLifecycleCallbacks(new ActivityVisibilityCallbacks(new PlayerVisibleProvider()));
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so these calls must keep
        // matching the conditions used in onCreate.
        this.unregisterReceiver(this.pipReceiver);
        if (DeviceUtils.supportsHdmiAudio(this)) {

            this.unregisterReceiver(this.hdmiAudioReceiver);
        }

        // Limiting the broadcast to this package keeps other apps from receiving the exit signal.
        Intent intent = (new Intent("com.melvato.horizonx.pip.app_exit"))
                .setPackage(this.getPackageName());
        this.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FlutterEngine engine = this.getFlutterEngine();
        FlutterPlugin registered = null;
        if (engine != null) {
            PluginRegistry registry = engine.getPlugins();
            if (registry != null) {
                registered = registry.get(SecureStoragePlugin.class);
            }
        }
        SecureStoragePlugin plugin;
        if (registered instanceof SecureStoragePlugin) {

            plugin = (SecureStoragePlugin)registered;
        } else {

            plugin =  null;
        }

        // For codes 12 and 13 the result is dropped if
        // SecureStoragePlugin is not registered; code 400 is forwarded by broadcast either way.
        switch (requestCode) {
            // Code 12 reports RESULT_OK as true and any other result as false.
            case 12: {
                if (resultCode == RESULT_OK) {
                    if (plugin != null)
                        plugin.notifyPromptToStoreResult(true);
                } else {
                    if (plugin != null)
                        plugin.notifyPromptToStoreResult(false);
                }
                break;
            }
            case 13: {
                if (resultCode == RESULT_OK) {
                    if (plugin != null) {

                        // On success the credential parcelable is passed first, or null when no
                        // data came back, and then the result flag.
                        plugin.onCredentialRetrieved(data != null ? (Parcelable)data.getParcelableExtra("com.google.android.gms.credentials.Credential") : null);
                        plugin.notifyPrefilledResult(true);
                    }
                } else if (plugin != null) {

                    plugin.onCredentialRetrieved(null);
                    plugin.notifyPrefilledResult(false);
                }
                break;
            }
            // Code 400 forwards the raw result code in a package-limited broadcast and does not
            // use the plugin lookup.
            case 400: {
                Intent intent = (new Intent("com.melvato.secure_storage.systemAuthentication.ACTION_AUTHENTICATION_FALLBACK"))
                        .putExtra("ACTION_AUTHENTICATION_FALLBACK_RESULT_CODE", resultCode)
                        .setPackage(this.getPackageName());
                this.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent must come before routeIntent, because routeIntent reads getIntent rather than
        // its argument.
        this.setIntent(intent);
        this.routeIntent();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Forwards every mode change to the MultiWindowModePlugin.
        this.getMultiWindowController().sendMultiWindowMode(isInMultiWindowMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resends the current mode on each resume; isInMultiWindowMode needs API 24.
            this.getMultiWindowController().sendMultiWindowMode(this.isInMultiWindowMode() == true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The volume up and down keys are consumed here instead of passed to
        // the system, and the resulting level is pushed to all listeners.
        if (event.getAction() != KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Volume events that are not key-down end here, so one press changes the level once,
            // on its ACTION_DOWN event.
            return true;
        }
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.getPlayerSettings().volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.getPlayerSettings().volumeDown();
                break;
            default:
                return super.dispatchKeyEvent(event);
        }

        // The level is read back from Player instead of being computed here, so Player alone
        // decides the step size and any limit.
        this.setVolumeLevel(this.getPlayerSettings().getVolume());
        return true;
    }


    /**
     * Reverses getPlayerView() for the main player only: the view is set to GONE and the
     * screen may turn off. Other player types are ignored.
     */
    @Override
    public void setListener(PlayerType playerType) {
        Intrinsics.checkNotNullParameter(playerType, "playerType");
        if (playerType == PlayerType.MAIN) {

            PlayerView view = playerView;
            if (view != null) {

                view.setVisibility(View.GONE);
            }

            DisplayUtilsKt.clearKeepScreenOn(this);
        }
    }

    /**
     * Metadata for the volumeLevel property, handed to the delegate on each setValue call in
     * setVolumeLevel.
     */
    public static final KProperty[] volumeLevelProperties =
            new KProperty[]{Reflection.mutableProperty1((MutablePropertyReference1)(new MutablePropertyReference1Impl(MainActivity.class,
            "volumeLevel", "getVolumeLevel()D", 0)))};


}
