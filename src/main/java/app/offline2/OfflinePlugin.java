package app.offline2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briridor.virtuososdk.client.IServer;
import com.briridor.virtuososdk.client.Virtuoso;

import app.cast.CastPlayer;
import app.notification.AssetLicenseStatesCallHandler;
import app.notification.LastDownloadedNotifier;
import app.notification.BriridorStatesCallHandler;
import app.notification.RemoveOfflineLicensesCallHandler;
import app.notifications.NotificationStringCallHandler;
import app.notifications.NotificationStringsPreferences;
import app.offline.DebugInfo;
import app.offline.callhandlers.CleanUpCallHandler;
import app.offline.callhandlers.DeleteFromAllDevicesCallHandler;
import app.offline.callhandlers.DeviceNameCallHandler;
import app.offline.callhandlers.DiagnosticStreamHandler;
import app.offline.callhandlers.DownloadStartCallHandler;
import app.offline.callhandlers.EngineStateStreamHandler;
import app.offline.callhandlers.ErrorStreamHandler;
import app.offline.callhandlers.ListOfAssetsStreamHandler;
import app.offline.callhandlers.MobileDownloadingCallHandler;
import app.offline.callhandlers.RenewLicenseCallHandler;
import app.offline.callhandlers.SpaceStreamHandler;
import app.offline.callhandlers.StartPlaybackCallHandler;
import app.offline.callhandlers.StartUpCallHandler;
import app.offline.callhandlers.StopPlaybackCallHandler;
import app.offline.callhandlers.ValidateLicenseCallHandler;
import app.expiry.AssetRemoveCallHandler;
import app.expiry.AssetStateStreamHandler;
import app.expiry.GetAssetStateCallHandler;
import app.expiry.GetListOfShortAssetsCallHandler;
import app.expiry.MarkAssetAsNotAvailableCallHandler;
import app.expiry.UpdateAssetInfoCallHandler;
import app.viper.core.LaunchConfig;
import app.di2.CoroutineScopeHolder;
import app.preferences.OfflinePreferences;
import java.util.Iterator;
import java.util.List;

/**
 * Bridges the offline download engine to Flutter through one method channel and six event
 * channels. Field names don't always match what they hold; the getters show the types. For
 * example, assetRepository holds the ErrorStreamHandler, diagnosticsProvider the
 * EngineStateStreamHandler and diagnosticsListener the CastConfig.
 */
public final class OfflinePlugin implements TitleCardView, yv.c_2 {
    public final Context context;
    /**
     * Null until onAttachedToEngine runs; handleIntent checks for that and drops the intent while
     * it is null.
     */
    public pt.j_2 channel;
    public pt.d_2 assetStateChannel;
    public pt.d_2 engineStateChannel;
    public pt.d_2 errorChannel;
    /**
     * Set through showDialog and invoked by requestNotificationPermission; while it is null, the
     * permission step does nothing.
     */
    public pu.a_2<cu.q_2> engineReadyCallback;
    public pt.d_2 diagnosticChannel;
    public pt.d_2 listOfAssetsChannel;
    public pt.d_2 spaceChannel;
    public final cu.f_2 notificationHelper;
    public final cu.f_2 engineHolder;
    public final cu.f_2 engineListener;
    public final cu.f_2 downloadController;
    public final cu.f_2 diagnosticsHandler;
    public final cu.f_2 playbackController;
    public final cu.f_2 diagnosticsProvider;
    public final cu.f_2 assetRepository;
    public final cu.f_2 listOfAssetsHandler;
    public final cu.f_2 engineEventListener;
    public final cu.f_2 notificationBuilder;
    public final cu.f_2 assetSync;
    public final cu.f_2 resumeHandlers;
    public final cu.f_2 spaceProvider;
    public final cu.f_2 diagnosticsListener;
    public final cu.f_2 virtuosoSession;
    public final cu.f_2 settingsStore;

    /**
     * Each Koin-backed field resolves from its own scope taken from getKoin(). The local provider
     * classes below reach sibling fields through the static access helpers.
     */
    public OfflinePlugin(Context context) {
        qu.k_2.f(context, "applicationContext");
        this.context = context;


        hw.a_2 scope = getKoin().b();
        this.notificationHelper = cu.g_2.b(new LaunchConfigProvider(scope, null, null));
        hw.a_2 scope2 = getKoin().b();

        this.engineHolder = cu.g_2.b(new AssetIdHolderProvider(scope2, null, null));

        hw.a_2 scope3 = getKoin().b();

        this.settingsStore = cu.g_2.b(new CoroutineScopeHolderProvider(scope3, null, null));

        hw.a_2 scope4 = getKoin().b();

        this.playbackController = cu.g_2.b(new CastPlayerProvider(scope4, null, null));

        hw.a_2 scope5 = getKoin().b();

        this.assetSync = cu.g_2.b(new OfflinePreferencesProvider(scope5, null, null));

        hw.a_2 scope6 = getKoin().b();

        this.notificationBuilder = cu.g_2.b(new NotificationStringsPreferencesProvider(scope6, null, null));

        hw.a_2 scope7 = getKoin().b();

        this.downloadController = cu.g_2.b(new AssetStateStreamHandlerProvider(scope7, null, null));

        hw.a_2 scope8 = getKoin().b();

        this.virtuosoSession = cu.g_2.b(new VirtuosoSessionProvider(scope8, null, null));
        // Reads listOfAssetsHandler and spaceProvider, which are assigned later in this
        // constructor, so this must not run before the constructor ends. The list order is the
        // order in which resumeVirtuoso reloads the handlers.
        final class ResumeHandlersProvider extends qu.l_2<List<? extends Reloadable>> implements pu.a_2<List<? extends Reloadable>> {
            public ResumeHandlersProvider() {
                super(0);
            }

            @Override
            public final List<Reloadable> e() {
                return du.o_2.l(new Reloadable[]{OfflinePlugin.accessDownloadController(OfflinePlugin.this), OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this), OfflinePlugin.accessSpaceProvider(OfflinePlugin.this), OfflinePlugin.accessDiagnosticsProvider(OfflinePlugin.this)});
            }
        }
        this.resumeHandlers = cu.g_2.b(new ResumeHandlersProvider());
        // Builds the CastConfig kept in diagnosticsListener, one of the three listeners
        // resumeVirtuoso registers. It reads assetRepository, which is assigned further down, so
        // the same constructor-order rule applies.
        final class CastConfigProvider extends qu.l_2<CastConfig> implements pu.a_2<CastConfig> {
            public CastConfigProvider() {
                super(0);
            }

            @Override
            public final CastConfig e() {
                return new CastConfig(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 8, null);
            }
        }
        this.diagnosticsListener = cu.g_2.b(new CastConfigProvider());
        // The AssetIdHolder given here is the same instance passed to the list, state, download
        // and delete handlers.
        final class EngineListenerProvider extends qu.l_2<EngineListener> implements pu.a_2<EngineListener> {
            public EngineListenerProvider() {
                super(0);
            }

            @Override
            public final EngineListener e() {
                return new EngineListener(OfflinePlugin.accessEngineHolder(OfflinePlugin.this));
            }
        }
        this.engineListener = cu.g_2.b(new EngineListenerProvider());
        this.engineEventListener = cu.g_2.b(EngineEventListenerProvider.INSTANCE);
        final class DiagnosticStreamHandlerProvider extends qu.l_2<DiagnosticStreamHandler> implements pu.a_2<DiagnosticStreamHandler> {
            public DiagnosticStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final DiagnosticStreamHandler e() {
                return new DiagnosticStreamHandler(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null);
            }
        }
        this.diagnosticsHandler = cu.g_2.b(new DiagnosticStreamHandlerProvider());
        final class EngineStateStreamHandlerProvider extends qu.l_2<EngineStateStreamHandler> implements pu.a_2<EngineStateStreamHandler> {
            public EngineStateStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final EngineStateStreamHandler e() {
                return new EngineStateStreamHandler(OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 4, null);
            }
        }
        // Kept in diagnosticsProvider; onAttachedToEngine binds it to the engineState event
        // channel, and it is also reloaded on resume.
        this.diagnosticsProvider = cu.g_2.b(new EngineStateStreamHandlerProvider());

        hw.a_2 scope9 = getKoin().b();

        // Resolved from Koin rather than built locally, and bound to the error event channel; the
        // startup and startDownload handlers receive the same instance.
        this.assetRepository = cu.g_2.b(new ErrorStreamHandlerProvider(scope9, null, null));
        final class SpaceStreamHandlerProvider extends qu.l_2<SpaceStreamHandler> implements pu.a_2<SpaceStreamHandler> {
            public SpaceStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final SpaceStreamHandler e() {
                return new SpaceStreamHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 12, null);
            }
        }
        this.spaceProvider = cu.g_2.b(new SpaceStreamHandlerProvider());
        final class ListOfAssetsStreamHandlerProvider extends qu.l_2<ListOfAssetsStreamHandler> implements pu.a_2<ListOfAssetsStreamHandler> {
            public ListOfAssetsStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final ListOfAssetsStreamHandler e() {
                return new ListOfAssetsStreamHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null);
            }
        }
        this.listOfAssetsHandler = cu.g_2.b(new ListOfAssetsStreamHandlerProvider());
    }


    /**
     * These static helpers let the local provider classes and MethodCallHandler reach the getters
     * with an explicit plugin instance.
     */
    public static final CastConfig accessDiagnosticsListener(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getDiagnosticsListener();
    }

    public static final Context accessContext(OfflinePlugin offlinePlugin) {
        return offlinePlugin.context;
    }

    public static final EngineListener accessEngineListener(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getEngineListener();
    }

    public static final pt.j_2 accessChannel(OfflinePlugin offlinePlugin) {
        return offlinePlugin.channel;
    }

    public static final AssetStateStreamHandler accessDownloadController(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getDownloadController();
    }

    public static final AssetIdHolder accessEngineHolder(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getEngineHolder();
    }

    public static final CoroutineScopeHolder accessSettingsStore(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getSettingsStore();
    }

    public static final ErrorStreamHandler accessAssetRepository(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getAssetRepository();
    }

    public static final ListOfAssetsStreamHandler accessListOfAssetsHandler(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getListOfAssetsHandler();
    }

    public static final LaunchConfig accessNotificationHelper(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getNotificationHelper();
    }

    public static final EngineEventListener accessEngineEventListener(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getEngineEventListener();
    }

    public static final NotificationStringsPreferences accessNotificationBuilder(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getNotificationBuilder();
    }

    public static final OfflinePreferences accessAssetSync(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getAssetSync();
    }

    public static final SpaceStreamHandler accessSpaceProvider(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getSpaceProvider();
    }

    public static final VirtuosoSession accessVirtuosoSession(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getVirtuosoSession();
    }

    public static final CastPlayer accessPlaybackController(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getPlaybackController();
    }

    public static final EngineStateStreamHandler accessDiagnosticsProvider(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getDiagnosticsProvider();
    }

    /**
     * Each getter casts getValue() to the type its provider returns. If a field is paired with a
     * different provider, the mismatch fails here with a ClassCastException.
     */
    public final AssetIdHolder getEngineHolder() {
        return (AssetIdHolder) this.engineHolder.getValue();
    }

    public final EngineListener getEngineListener() {
        return (EngineListener) this.engineListener.getValue();
    }

    public final AssetStateStreamHandler getDownloadController() {
        return (AssetStateStreamHandler) this.downloadController.getValue();
    }

    public final CoroutineScopeHolder getSettingsStore() {
        return (CoroutineScopeHolder) this.settingsStore.getValue();
    }

    public final DiagnosticStreamHandler getDiagnosticsHandler() {
        return (DiagnosticStreamHandler) this.diagnosticsHandler.getValue();
    }

    public final CastPlayer getPlaybackController() {
        return (CastPlayer) this.playbackController.getValue();
    }

    public final EngineStateStreamHandler getDiagnosticsProvider() {
        return (EngineStateStreamHandler) this.diagnosticsProvider.getValue();
    }

    public final ErrorStreamHandler getAssetRepository() {
        return (ErrorStreamHandler) this.assetRepository.getValue();
    }

    public final ListOfAssetsStreamHandler getListOfAssetsHandler() {
        return (ListOfAssetsStreamHandler) this.listOfAssetsHandler.getValue();
    }

    public final LaunchConfig getNotificationHelper() {
        return (LaunchConfig) this.notificationHelper.getValue();
    }

    public final EngineEventListener getEngineEventListener() {
        return (EngineEventListener) this.engineEventListener.getValue();
    }

    public final NotificationStringsPreferences getNotificationBuilder() {
        return (NotificationStringsPreferences) this.notificationBuilder.getValue();
    }

    public final OfflinePreferences getAssetSync() {
        return (OfflinePreferences) this.assetSync.getValue();
    }

    public final List<Reloadable> getResumeHandlers() {
        return (List) this.resumeHandlers.getValue();
    }

    public final SpaceStreamHandler getSpaceProvider() {
        return (SpaceStreamHandler) this.spaceProvider.getValue();
    }

    public final CastConfig getDiagnosticsListener() {
        return (CastConfig) this.diagnosticsListener.getValue();
    }

    public final VirtuosoSession getVirtuosoSession() {
        return (VirtuosoSession) this.virtuosoSession.getValue();
    }

    /**
     * getIntExtra yields 0 when EXTRA_NOTIFICATION_ID is absent, so such intents cancel nothing.
     * An id of 10 is also left showing.
     */
    public final void clearNotificationFromIntent(Intent intent) {
        int idFromIntent = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
        if (idFromIntent != 0 && idFromIntent != 10) {
            h0.p_2.e(context).b(idFromIntent);
        }
    }

    /**
     * Calls o(), adds the three engine listeners, then reloads each resume handler in list order.
     * showContent passes the same three listeners to p(), so the two sets must stay in step.
     */
    public final void resumeVirtuoso(Virtuoso virtuoso) {
        IServer server = virtuoso.e();
        new StringBuilder().append("resumeVirtuoso: ").append(VirtuosoExtensions.describeState(virtuoso)).append(' ').append(server.f())
                .append(' ').append(server.e());
        virtuoso.o();
        virtuoso.b(getEngineEventListener());
        virtuoso.b(getDiagnosticsListener());
        virtuoso.b(getEngineListener());


        Iterator it = getResumeHandlers().iterator();
        while (it.hasNext()) {
            ((Reloadable) it.next()).reload();
        }
    }

    /**
     * Resuming is gated only on getVirtuoso() returning non-null.
     */
    public final void resumeVirtuosoIfAuthenticated() {
        new StringBuilder().append("resumeVirtuosoIfAuthenticated isAuth: ").append(getVirtuosoSession().isAuthenticated());
        Virtuoso virtuoso = getVirtuosoSession().getVirtuoso();
        if (virtuoso != null) {
            resumeVirtuoso(virtuoso);
        }
    }

    @Override
    public yv.a_2 getKoin() {
        return yv.c_2.a_2.a(this);
    }

    /**
     * Hands the session, holder, preferences and channel to a BriridorEngineShutdownChecker and
     * starts its shutdown check. showProgress reaches this only from inside withVirtuoso.
     */
    public final void runPendingWork() {
        VirtuosoSession virtuosoController = getVirtuosoSession();
        AssetIdHolder engineHolder = getEngineHolder();
        OfflinePreferences assetSync = getAssetSync();
        pt.j_2 flutterMethodChannel = this.channel;
        if (flutterMethodChannel == null) {
            qu.k_2.t("channel");
            flutterMethodChannel = null;
        }
        new BriridorEngineShutdownChecker(virtuosoController, engineHolder, assetSync, flutterMethodChannel, getSettingsStore(), null, null, 96, null).launchShutdownCheck();
    }

    /**
     * Same checker setup as runPendingWork, but it runs validateEngineStateOnStart instead of the
     * shutdown check.
     */
    @Override
    public void close() {
        new StringBuilder().append("onActivityStarted:  ").append(DebugInfo.describe());
        VirtuosoSession virtuosoController = getVirtuosoSession();
        AssetIdHolder engineHolder = getEngineHolder();
        OfflinePreferences assetSync = getAssetSync();
        pt.j_2 flutterMethodChannel = this.channel;
        if (flutterMethodChannel == null) {
            qu.k_2.t("channel");
            flutterMethodChannel = null;
        }
        new BriridorEngineShutdownChecker(virtuosoController, engineHolder, assetSync, flutterMethodChannel, getSettingsStore(), null, null, 96, null).validateEngineStateOnStart();
    }

    /**
     * The preferences are told of authentication before the engine resumes, and the
     * notification-permission step runs last, even when there is no Virtuoso to resume.
     */
    @Override
    public void refresh() {
        new StringBuilder().append("onEngineAuthenticated: ").append(DebugInfo.describe());
        getAssetSync().onEngineAuthenticated();
        Virtuoso virtuoso = getVirtuosoSession().getVirtuoso();
        if (virtuoso != null) {
            resumeVirtuoso(virtuoso);
        }
        requestNotificationPermission();
    }

    /**
     * Only the two known actions are forwarded to Dart. The notification is cleared only after one
     * of them has been forwarded; any other action returns without clearing it.
     */
    @Override
    public void handleIntent(Intent intent) {
        qu.k_2.f(intent, "intent");
        new StringBuilder().append("onIntentReceived: ").append(intent).append(' ').append(this.channel != null);
        if (this.channel != null) {
            String action = intent.getAction();
            if (qu.k_2.a(action, "ACTION_OPEN_DOWNLOAD_PAGE")) {
                new StringBuilder().append("onIntentReceived open download page called for: ").append(intent);
                pt.j_2 flutterMethodChannel = this.channel;
                if (flutterMethodChannel == null) {
                    qu.k_2.t("channel");
                    flutterMethodChannel = null;
                }
                flutterMethodChannel.d("openDownloadTab", null, null);
            } else {
                String action2 = intent.getAction();
                // A play intent without EXTRA_ASSET_ID is ignored, and its notification stays.
                if (!qu.k_2.a(action2, "ACTION_PLAY_ASSET") || !intent.hasExtra("EXTRA_ASSET_ID")) {
                    return;
                }
                // getStringExtra returns null when the extra is present but not a String; that
                // null is sent to Dart as the asset id.
                String assetId = intent.getStringExtra("EXTRA_ASSET_ID");
                new StringBuilder().append("onIntentReceived action play called for: ").append(assetId)
                        .append(" with ").append(intent);
                pt.j_2 flutterMethodChannel2 = this.channel;
                if (flutterMethodChannel2 == null) {
                    qu.k_2.t("channel");
                    flutterMethodChannel2 = null;
                }
                flutterMethodChannel2.d("playOfflineAsset", assetId, null);
            }

            clearNotificationFromIntent(intent);
        }
    }

    /**
     * Channel names must match the names used on the Dart side. Each event channel gets the shared
     * handler instance, so method calls and streams work on the same objects.
     */
    @Override
    public void onAttachedToEngine(ht.a_2.b_2 flutterPluginBinding) {
        qu.k_2.f(flutterPluginBinding, "flutterPluginBinding");
        this.channel = new pt.j_2(flutterPluginBinding.b(), "horizon_offline");
        this.channel.e(new MethodCallHandler());
        this.assetStateChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/assetState");
        this.assetStateChannel.d(getDownloadController());
        this.engineStateChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/engineState");
        this.engineStateChannel.d(getDiagnosticsProvider());
        this.errorChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/error");
        this.errorChannel.d(getAssetRepository());
        this.diagnosticChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/offlineViewingDiagnosticInfo");
        this.diagnosticChannel.d(getDiagnosticsHandler());
        this.spaceChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/space");
        this.spaceChannel.d(getSpaceProvider());
        this.listOfAssetsChannel = new pt.d_2(flutterPluginBinding.b(), "horizon_offline/listOfAssets");
        this.listOfAssetsChannel.d(getListOfAssetsHandler());
    }

    /**
     * Clears the handler on the method channel and on all six event channels. A channel added in
     * onAttachedToEngine needs a matching clear here.
     */
    @Override
    public void onDetachedFromEngine(ht.a_2.b_2 flutterPluginBinding) {
        qu.k_2.f(flutterPluginBinding, "binding");
        pt.j_2 flutterMethodChannel = this.channel;
        if (flutterMethodChannel == null) {
            qu.k_2.t("channel");
            flutterMethodChannel = null;
        }
        flutterMethodChannel.e(null);
        pt.d_2 eventChannel = this.assetStateChannel;
        if (eventChannel == null) {
            qu.k_2.t("assetStateChannel");
            eventChannel = null;
        }
        eventChannel.d(null);
        pt.d_2 eventChannel2 = this.listOfAssetsChannel;
        if (eventChannel2 == null) {
            qu.k_2.t("listOfAssetsChannel");
            eventChannel2 = null;
        }
        eventChannel2.d(null);
        pt.d_2 eventChannel3 = this.spaceChannel;
        if (eventChannel3 == null) {
            qu.k_2.t("spaceChannel");
            eventChannel3 = null;
        }
        eventChannel3.d(null);
        pt.d_2 eventChannel4 = this.engineStateChannel;
        if (eventChannel4 == null) {
            qu.k_2.t("engineStateChannel");
            eventChannel4 = null;
        }
        eventChannel4.d(null);
        pt.d_2 eventChannel5 = this.errorChannel;
        if (eventChannel5 == null) {
            qu.k_2.t("errorChannel");
            eventChannel5 = null;
        }
        eventChannel5.d(null);
        pt.d_2 eventChannel6 = this.diagnosticChannel;
        if (eventChannel6 == null) {
            qu.k_2.t("diagnosticChannel");
            eventChannel6 = null;
        }
        eventChannel6.d(null);
    }

    /**
     * Re-registers the engine listeners and reloads the handlers, but only when the session has a
     * Virtuoso.
     */
    @Override
    public void finishScreen() {
        new StringBuilder().append("onActivityResumed: ").append(DebugInfo.describe());
        resumeVirtuosoIfAuthenticated();
    }

    /**
     * runPendingWork runs only through withVirtuoso, so the shutdown check depends on the session
     * supplying a Virtuoso.
     */
    @Override
    public void showProgress() {
        new StringBuilder().append("onActivityStopped: ").append(getVirtuosoSession().isAuthenticated());
        final class VirtuosoStoppedCallback extends qu.l_2 implements pu.l_2 {
            public VirtuosoStoppedCallback() {
                super(1);
            }

            @Override
            public Object a(Object obj) {
                onVirtuosoStopped((Virtuoso) obj);
                return cu.q_2.a;
            }

            public final void onVirtuosoStopped(Virtuoso virtuoso) {
                qu.k_2.f(virtuoso, "it");
                OfflinePlugin.runPendingWorkFromCallback(OfflinePlugin.this);
            }
        }
        getVirtuosoSession().withVirtuoso(new VirtuosoStoppedCallback());
    }

    /**
     * Inside withVirtuoso, n() runs and the three listeners added by resumeVirtuoso are passed to
     * p(). The playback controller is told of the pause outside that callback.
     */
    @Override
    public void showContent() {
        new StringBuilder().append("onActivityPaused: ").append(getVirtuosoSession().isAuthenticated());
        final class VirtuosoPausedCallback extends qu.l_2 implements pu.l_2 {
            public VirtuosoPausedCallback() {
                super(1);
            }

            @Override
            public Object a(Object obj) {
                onVirtuosoPaused((Virtuoso) obj);
                return cu.q_2.a;
            }

            public final void onVirtuosoPaused(Virtuoso virtuoso) {
                qu.k_2.f(virtuoso, "virtuoso");
                virtuoso.n();
                virtuoso.p(OfflinePlugin.accessEngineEventListener(OfflinePlugin.this));
                virtuoso.p(OfflinePlugin.accessDiagnosticsListener(OfflinePlugin.this));
                virtuoso.p(OfflinePlugin.accessEngineListener(OfflinePlugin.this));
            }
        }
        getVirtuosoSession().withVirtuoso(new VirtuosoPausedCallback());
        getPlaybackController().onActivityPaused();
    }

    /**
     * Stores the callback that requestNotificationPermission invokes; a later call replaces it,
     * and passing null disables it.
     */
    @Override
    public void showDialog(pu.a_2<cu.q_2> supplier) {
        this.engineReadyCallback = supplier;
    }

    /**
     * Acts only on API 33 and up, where POST_NOTIFICATIONS is a runtime permission, and only while
     * the check returns non-zero. On older versions the callback never runs.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33 && i0.a_2.a(this.context, "android.permission.POST_NOTIFICATIONS") != 0) {
            pu.a_2<cu.q_2> supplier = this.engineReadyCallback;
            if (supplier != null) {
                supplier.e();
            }
        }
    }

    public static final void runPendingWorkFromCallback(OfflinePlugin offlinePlugin) {
        offlinePlugin.runPendingWork();
    }

    /**
     * Routes Dart calls by method name. Cases that call success(null) first answer at once, so
     * Dart does not wait for the work and errors from it cannot reach this result. The other cases
     * pass resultCallback to a handler that answers.
     */
    public final class MethodCallHandler implements pt.j_2.c_2 {
        public MethodCallHandler() {
        }

        @Override
        public void onMethodCall(pt.i_2 methodCall, pt.j_2.d_2 resultCallback) {
            qu.k_2.f(methodCall, "call");
            qu.k_2.f(resultCallback, "result");
            Object arguments = methodCall.b;
            new StringBuilder().append("onMethodCall: ").append(methodCall.a).append(" args: ").append(arguments);
            String method = methodCall.a;
            if (method != null) {
                pt.j_2 flutterMethodChannel = null;
                switch (method) {
                    // The reply goes out before the pause, so Dart sees success whatever
                    // pauseEngine does.
                    case "pauseEngine":
                        resultCallback.success(null);
                        OfflinePlugin.accessPlaybackController(OfflinePlugin.this).pauseEngine();
                        return;
                    case "resumeEngine":
                        resultCallback.success(null);
                        OfflinePlugin.accessPlaybackController(OfflinePlugin.this).resumeEngine();
                        return;
                    case "startup":
                        new StartUpCallHandler(OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onStartupCalled(arguments);
                        return;
                    case "currentMobileDownloading":
                        new MobileDownloadingCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onCurrentMobileDownloadingCalled(arguments);
                        return;
                    case "updateAssetInfo":
                        resultCallback.success(null);
                        new UpdateAssetInfoCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 4, null).onUpdateAssetInfoCalled(arguments);
                        return;
                    case "getAssetLicenseStates":
                        VirtuosoSession virtuosoSession = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        Context context = OfflinePlugin.accessContext(OfflinePlugin.this);
                        pt.j_2 flutterMethodChannel2 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel2 == null) {
                            qu.k_2.t("channel");
                            flutterMethodChannel2 = null;
                        }
                        new AssetLicenseStatesCallHandler(virtuosoSession, context, resultCallback, flutterMethodChannel2, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 96, null).launchLicenseStatesFetch();
                        return;
                    case "validateLicense":
                        VirtuosoSession virtuosoSession2 = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        Context context2 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        pt.j_2 flutterMethodChannel3 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel3 == null) {
                            qu.k_2.t("channel");
                            flutterMethodChannel3 = null;
                        }
                        new ValidateLicenseCallHandler(virtuosoSession2, context2, resultCallback, flutterMethodChannel3, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 96, null).onValidateLicenseCalled(arguments);
                        return;
                    case "removeOfflineLicenses":
                        resultCallback.success(null);
                        Context context3 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        pt.j_2 flutterMethodChannel5 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel5 == null) {
                            qu.k_2.t("channel");
                            flutterMethodChannel5 = null;
                        }
                        new RemoveOfflineLicensesCallHandler(context3, flutterMethodChannel5, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 8, null).launchRemoveLicenses();
                        return;
                    case "renewLicense":
                        VirtuosoSession virtuosoSession3 = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        pt.j_2 flutterMethodChannel4 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel4 == null) {
                            qu.k_2.t("channel");
                        } else {
                            flutterMethodChannel = flutterMethodChannel4;
                        }
                        new RenewLicenseCallHandler(virtuosoSession3, resultCallback, flutterMethodChannel, OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 96, null).onRenewLicenseCalled(arguments);
                        return;
                    // Answered before the download starts. Progress and failures can reach Dart
                    // only through the channel and the shared handlers passed in.
                    case "startDownload":
                        resultCallback.success(null);
                        Context context4 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        pt.j_2 flutterMethodChannel6 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel6 == null) {
                            qu.k_2.t("channel");
                            flutterMethodChannel6 = null;
                        }
                        DownloadStartCallHandler downloadStartCallHandler = new DownloadStartCallHandler(context4, flutterMethodChannel6, OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessDownloadController(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 512, null);
                        downloadStartCallHandler.onStartCalled(arguments);
                        return;
                    case "stopPlayback":
                        resultCallback.success(null);
                        new StopPlaybackCallHandler().onStopPlaybackCalled(arguments);
                        return;
                    case "startPlayback":
                        new StartPlaybackCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessContext(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onStartPlaybackCalled(arguments);
                        return;
                    case "deviceName":
                        new DeviceNameCallHandler(OfflinePlugin.accessContext(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 24, null).onDeviceNameCalled();
                        return;
                    case "notificationStrings":
                        resultCallback.success(null);
                        NotificationStringCallHandler notificationStringCallHandler = new NotificationStringCallHandler(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 4, null);
                        qu.k_2.c(arguments);
                        notificationStringCallHandler.onNotificationStrings(arguments);
                        return;
                    case "getAssetState":
                        new GetAssetStateCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onCalled(arguments);
                        return;
                    case "showLastDownloadedNotification":
                        resultCallback.success(null);
                        new LastDownloadedNotifier(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessNotificationBuilder(OfflinePlugin.this), OfflinePlugin.accessNotificationHelper(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 32, null).showLastDownloadedNotification();
                        return;
                    case "getBriridorStates":
                        new BriridorStatesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 24, null).launchStatesFetch();
                        return;
                    case "cleanup":
                        new CleanUpCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), resultCallback, null, null, 48, null).cleanUp();
                        return;
                    case "markAssetAsNotAvailable":
                        resultCallback.success(null);
                        new MarkAssetAsNotAvailableCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 4, null).onMarkAssetAsNotAvailableCalled(arguments);
                        return;
                    // Both delete cases build a DeleteFromAllDevicesCallHandler and differ only in
                    // which of its methods they call.
                    case "deleteFromThisDevice":
                        new DeleteFromAllDevicesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onCallDeleteAll();
                        return;
                    case "deleteFromAllDevices":
                        new DeleteFromAllDevicesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 48, null).onCallDeleteFromAllDevice();
                        return;
                    // The handler receives a ResendFullListAction so it can push the full asset
                    // list again through the shared list handler.
                    case "removeAssetsByIds":
                        resultCallback.success(null);
                        new AssetRemoveCallHandler(OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, 8, null).removeAssetByArgs(arguments, new ResendFullListAction(OfflinePlugin.this));
                        return;
                    // Uses the shared handler that is bound to the listOfAssets event channel, not
                    // a new instance.
                    case "getListOfAssets":
                        OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this).onGetListOfAssets(resultCallback);
                        return;
                    case "getListOfShortAssets":
                        new GetListOfShortAssetsCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), null, null, 24, null).onGetListOfShortAssetsCalled();
                        return;
                }
            }
            // Reached for a null method name or for any name without a case.
            resultCallback.notImplemented();
        }
    }
}
