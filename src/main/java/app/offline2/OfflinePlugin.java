/*
 * Holds lazily created collaborators, some resolved from Koin's root scope and others built from
 * those, and exposes them to a per-call dispatcher and to engine start and stop methods.
 * onAttachedToEngine must run first: it sets the method channel that several paths read and throw
 * on when absent, and registers a stream handler per event channel. MethodCallHandler maps each
 * Flutter method name to a fresh handler object, or to a shared one for pause, resume and the
 * asset list. resumeVirtuoso and showContent add and remove the same three observers, and
 * handleIntent forwards notification actions to Dart.
 */
package app.offline2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briridor.virtuososdk.client.IServer;
import com.briridor.virtuososdk.client.Virtuoso;

import app.player.CastPlayer;
import app.notification.GetAssetLicenseStatesCallHandler;
import app.notification.LastDownloadedNotifier;
import app.notification.GetBriridorStatesCallHandler;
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
import app.offline.callhandlers.CurrentMobileDownloadingCallHandler;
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
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import org.koin.core.scope.Scope;
import org.koin.core.KoinComponent;
import org.koin.core.Koin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.EventChannel;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Bridges the offline download engine to Flutter through one method channel and six event
 * channels. Field names don't always match what they hold; the getters show the types. For
 * example, assetRepository holds the ErrorStreamHandler, diagnosticsProvider the
 * EngineStateStreamHandler and diagnosticsListener the StorageLimitObserver.
 */
public class OfflinePlugin implements TitleCardView, KoinComponent {
    /**
     * Application context, reached by the inner classes through accessContext; used for the
     * permission check, the notification cancel and many handlers.
     */
    public final Context context;
    /**
     * Null until onAttachedToEngine; most reads throw UninitializedPropertyAccessException while
     * it is still null, whereas handleIntent checks it and does nothing.
     */
    public MethodChannel channel;
    /**
     * The six event channels are created and given stream handlers in onAttachedToEngine;
     * onDetachedFromEngine sets their handlers to null and throws at the first one still unset.
     */
    public EventChannel assetStateChannel;
    public EventChannel engineStateChannel;
    public EventChannel errorChannel;
    /**
     * Set by showDialog and run only by requestNotificationPermission; while null, that method
     * does nothing even when the permission is missing.
     */
    public Function0<Unit> engineReadyCallback;
    public EventChannel diagnosticChannel;
    public EventChannel listOfAssetsChannel;
    public EventChannel spaceChannel;
    /**
     * Each Lazy below runs its provider on the first getter call and caches the result, so this
     * plugin keeps one instance per field however many handlers share it; LazyKt.lazy guards that
     * first call with a lock.
     */
    public final Lazy notificationHelper;
    public final Lazy engineHolder;
    public final Lazy engineListener;
    public final Lazy downloadController;
    public final Lazy diagnosticsHandler;
    public final Lazy playbackController;
    public final Lazy diagnosticsProvider;
    public final Lazy assetRepository;
    public final Lazy listOfAssetsHandler;
    public final Lazy engineEventListener;
    public final Lazy notificationBuilder;
    public final Lazy assetSync;
    public final Lazy resumeHandlers;
    public final Lazy spaceProvider;
    public final Lazy diagnosticsListener;
    /**
     * The VirtuosoHolder is the route to the engine: getVirtuosoOrNull for the resume paths,
     * runIfAuthenticated for showProgress and showContent, and it is passed to most method
     * handlers.
     */
    public final Lazy virtuosoSession;
    public final Lazy settingsStore;

    /**
     * Only assigns Lazy wrappers; nothing is resolved or constructed until a getter runs after
     * construction.
     */
    public OfflinePlugin(Context context) {
        // Fails at once on a null context, before any field is assigned.
        Intrinsics.checkNotNullParameter(context, "applicationContext");
        this.context = context;


        // getKoin() reads the global Koin context, so Koin must already be started when a plugin
        // is constructed; each lookup here only captures the root scope.
        Scope scope = getKoin().getRootScope();
        // Null qualifier and parameters select the default, unqualified LaunchConfig in the root
        // scope; the same holds for every Koin-backed field below.
        this.notificationHelper = LazyKt.lazy(new LaunchConfigProvider(scope, null, null));
        Scope scope2 = getKoin().getRootScope();

        this.engineHolder = LazyKt.lazy(new AssetIdHolderProvider(scope2, null, null));

        Scope scope3 = getKoin().getRootScope();

        this.settingsStore = LazyKt.lazy(new CoroutineScopeHolderProvider(scope3, null, null));

        Scope scope4 = getKoin().getRootScope();

        this.playbackController = LazyKt.lazy(new CastPlayerProvider(scope4, null, null));

        Scope scope5 = getKoin().getRootScope();

        this.assetSync = LazyKt.lazy(new OfflinePreferencesProvider(scope5, null, null));

        Scope scope6 = getKoin().getRootScope();

        this.notificationBuilder = LazyKt.lazy(new NotificationStringsPreferencesProvider(scope6, null, null));

        Scope scope7 = getKoin().getRootScope();

        this.downloadController = LazyKt.lazy(new AssetStateStreamHandlerProvider(scope7, null, null));

        Scope scope8 = getKoin().getRootScope();

        this.virtuosoSession = LazyKt.lazy(new VirtuosoSessionProvider(scope8, null, null));
        // Lists the five objects whose reload() resumeVirtuoso calls, in this order: asset-state
        // handler, cast player, asset-list handler, space handler, engine-state handler.
        final class ResumeHandlersProvider extends Lambda<List<? extends Reloadable>> implements Function0<List<? extends Reloadable>> {
            public ResumeHandlersProvider() {
                super(0);
            }

            @Override
            public final List<Reloadable> invoke() {
                // Building the list forces all five lazies, so the first resume creates any of
                // them not already made by onAttachedToEngine.
                return CollectionsKt.listOf(new Reloadable[]{OfflinePlugin.accessDownloadController(OfflinePlugin.this), OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this), OfflinePlugin.accessSpaceProvider(OfflinePlugin.this), OfflinePlugin.accessDiagnosticsProvider(OfflinePlugin.this)});
            }
        }
        // The local provider classes capture OfflinePlugin.this and read fields only when invoked,
        // so reading spaceProvider or diagnosticsProvider, assigned further down, works; calling
        // any getter inside this constructor would instead meet a still-null Lazy field.
        this.resumeHandlers = LazyKt.lazy(new ResumeHandlersProvider());
        // Builds the StorageLimitObserver kept in diagnosticsListener, one of the three listeners
        // resumeVirtuoso registers. It reads assetRepository, which is assigned further down, so
        // the same constructor-order rule applies.
        final class CastConfigProvider extends Lambda<StorageLimitObserver> implements Function0<StorageLimitObserver> {
            public CastConfigProvider() {
                super(0);
            }

            @Override
            public final StorageLimitObserver invoke() {
                // Receives the same cached ErrorStreamHandler that the error channel uses, and
                // runs on the Default dispatcher.
                return new StorageLimitObserver(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault());
            }
        }
        this.diagnosticsListener = LazyKt.lazy(new CastConfigProvider());
        final class EngineListenerProvider extends Lambda<AssetEngineObserver> implements Function0<AssetEngineObserver> {
            public EngineListenerProvider() {
                super(0);
            }

            @Override
            public final AssetEngineObserver invoke() {
                // Wraps the same AssetIdHolder the method handlers receive, so observer and
                // handlers see one holder.
                return new AssetEngineObserver(OfflinePlugin.accessEngineHolder(OfflinePlugin.this));
            }
        }
        this.engineListener = LazyKt.lazy(new EngineListenerProvider());
        // INSTANCE is one shared provider, but this Lazy caches its first LoggingObserver, so
        // resumeVirtuoso and showContent pass addObserver and removeObserver the very same object.
        this.engineEventListener = LazyKt.lazy(EngineEventListenerProvider.INSTANCE);
        final class DiagnosticStreamHandlerProvider extends Lambda<DiagnosticStreamHandler> implements Function0<DiagnosticStreamHandler> {
            public DiagnosticStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final DiagnosticStreamHandler invoke() {
                // Gets both Default and Main dispatchers, plus the session and cast player; bound
                // to the offlineViewingDiagnosticInfo channel in onAttachedToEngine.
                return new DiagnosticStreamHandler(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault(), Dispatchers.getMain());
            }
        }
        this.diagnosticsHandler = LazyKt.lazy(new DiagnosticStreamHandlerProvider());
        final class EngineStateStreamHandlerProvider extends Lambda<EngineStateStreamHandler> implements Function0<EngineStateStreamHandler> {
            public EngineStateStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final EngineStateStreamHandler invoke() {
                return new EngineStateStreamHandler(OfflinePlugin.accessPlaybackController(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain());
            }
        }
        // This EngineStateStreamHandler feeds the engineState channel and is also the last entry
        // reloaded on resume.
        this.diagnosticsProvider = LazyKt.lazy(new EngineStateStreamHandlerProvider());

        Scope scope9 = getKoin().getRootScope();

        // Resolved from Koin but cached here, so the error channel, StorageLimitObserver, startup
        // and startDownload all receive this one ErrorStreamHandler.
        this.assetRepository = LazyKt.lazy(new ErrorStreamHandlerProvider(scope9, null, null));
        final class SpaceStreamHandlerProvider extends Lambda<SpaceStreamHandler> implements Function0<SpaceStreamHandler> {
            public SpaceStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final SpaceStreamHandler invoke() {
                // Uses Main and IO dispatchers; bound to the space channel and reloaded on resume.
                return new SpaceStreamHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO());
            }
        }
        this.spaceProvider = LazyKt.lazy(new SpaceStreamHandlerProvider());
        final class ListOfAssetsStreamHandlerProvider extends Lambda<ListOfAssetsStreamHandler> implements Function0<ListOfAssetsStreamHandler> {
            public ListOfAssetsStreamHandlerProvider() {
                super(0);
            }

            @Override
            public final ListOfAssetsStreamHandler invoke() {
                return new ListOfAssetsStreamHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getDefault());
            }
        }
        // One ListOfAssetsStreamHandler serves the listOfAssets channel, the resume list,
        // startDownload, getListOfAssets and ResendFullListAction, so each of them works through
        // the same handler.
        this.listOfAssetsHandler = LazyKt.lazy(new ListOfAssetsStreamHandlerProvider());
    }


    /**
     * Static accessors let the local provider classes, callbacks and ResendFullListAction reach
     * members; each one that calls a getter forces that Lazy.
     */
    public static final StorageLimitObserver accessDiagnosticsListener(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getDiagnosticsListener();
    }

    public static final Context accessContext(OfflinePlugin offlinePlugin) {
        return offlinePlugin.context;
    }

    public static final AssetEngineObserver accessEngineListener(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getEngineListener();
    }

    /**
     * Returns the raw field, which is null before attach; every caller here checks it before use.
     */
    public static final MethodChannel accessChannel(OfflinePlugin offlinePlugin) {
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

    public static final LoggingObserver accessEngineEventListener(OfflinePlugin offlinePlugin) {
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

    public static final VirtuosoHolder accessVirtuosoSession(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getVirtuosoSession();
    }

    public static final CastPlayer accessPlaybackController(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getPlaybackController();
    }

    public static final EngineStateStreamHandler accessDiagnosticsProvider(OfflinePlugin offlinePlugin) {
        return offlinePlugin.getDiagnosticsProvider();
    }

    /**
     * Each getter casts the cached Lazy value to its type; the first call runs the provider, which
     * may resolve from Koin or force other lazies in turn.
     */
    public final AssetIdHolder getEngineHolder() {
        return (AssetIdHolder) this.engineHolder.getValue();
    }

    public final AssetEngineObserver getEngineListener() {
        return (AssetEngineObserver) this.engineListener.getValue();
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

    public final LoggingObserver getEngineEventListener() {
        return (LoggingObserver) this.engineEventListener.getValue();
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

    public final StorageLimitObserver getDiagnosticsListener() {
        return (StorageLimitObserver) this.diagnosticsListener.getValue();
    }

    public final VirtuosoHolder getVirtuosoSession() {
        return (VirtuosoHolder) this.virtuosoSession.getValue();
    }

    public final void clearNotificationFromIntent(Intent intent) {
        // An absent extra reads as 0.
        int idFromIntent = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
        // Ids 0 and 10 are never cancelled; any other id, say 7, is cancelled through
        // NotificationManagerCompat.
        if (idFromIntent != 0 && idFromIntent != 10) {
            NotificationManagerCompat.from(context).cancel(idFromIntent);
        }
    }

    /**
     * Calls stop(), adds the three engine listeners, then reloads each resume handler in list
     * order. showContent passes the same three listeners to removeObserver(), so the two sets must
     * stay in step.
     */
    public final void resumeVirtuoso(Virtuoso virtuoso) {
        IServer server = virtuoso.getServer();
        new StringBuilder().append("resumeVirtuoso: ").append(OfflineUtils.describeAuthState(server.getStatus())).append(' ').append(server.getStatus())
                .append(' ').append(server.getLastContact());
        virtuoso.stop();
        virtuoso.addObserver(getEngineEventListener());
        virtuoso.addObserver(getDiagnosticsListener());
        virtuoso.addObserver(getEngineListener());


        Iterator it = getResumeHandlers().iterator();
        while (it.hasNext()) {
            ((Reloadable) it.next()).reload();
        }
    }

    /**
     * Resumes whenever the holder yields a Virtuoso; the isAuthenticated read above takes no part
     * in this test.
     */
    public final void resumeVirtuosoIfAuthenticated() {
        new StringBuilder().append("resumeVirtuosoIfAuthenticated isAuth: ").append(getVirtuosoSession().isAuthenticated());
        Virtuoso virtuoso = getVirtuosoSession().getVirtuosoOrNull();
        if (virtuoso != null) {
            resumeVirtuoso(virtuoso);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Hands the session, holder, preferences and channel to a BriridorEngineShutdownChecker and
     * starts its shutdown check. showProgress reaches this only from inside withVirtuoso.
     */
    public final void runPendingWork() {
        VirtuosoHolder virtuosoController = getVirtuosoSession();
        AssetIdHolder engineHolder = getEngineHolder();
        OfflinePreferences assetSync = getAssetSync();
        MethodChannel flutterMethodChannel = this.channel;
        // Kotlin lateinit check: a null channel throws UninitializedPropertyAccessException, so
        // the null assignment after it never takes effect; the same check recurs wherever channel
        // or an event channel is read.
        if (flutterMethodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            flutterMethodChannel = null;
        }
        // A new checker is built for each call and not kept here.
        new BriridorEngineShutdownChecker(virtuosoController, engineHolder, assetSync, flutterMethodChannel, getSettingsStore(), Dispatchers.getDefault(), Dispatchers.getIO()).checkAssetCountAndShutdownEngineIfEmpty();
    }

    /**
     * Builds the same checker as runPendingWork but runs validateEngineStateOnStart; it too needs
     * the channel attached.
     */
    @Override
    public void close() {
        new StringBuilder().append("onActivityStarted:  ").append(DebugInfo.describe());
        VirtuosoHolder virtuosoController = getVirtuosoSession();
        AssetIdHolder engineHolder = getEngineHolder();
        OfflinePreferences assetSync = getAssetSync();
        MethodChannel flutterMethodChannel = this.channel;
        if (flutterMethodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            flutterMethodChannel = null;
        }
        new BriridorEngineShutdownChecker(virtuosoController, engineHolder, assetSync, flutterMethodChannel, getSettingsStore(), Dispatchers.getDefault(), Dispatchers.getIO()).validateEngineStateOnStart();
    }

    @Override
    public void refresh() {
        new StringBuilder().append("onEngineAuthenticated: ").append(DebugInfo.describe());
        // Preferences learn of authentication before resumeVirtuoso, so the handlers reload after
        // that update.
        getAssetSync().onEngineAuthenticated();
        Virtuoso virtuoso = getVirtuosoSession().getVirtuosoOrNull();
        if (virtuoso != null) {
            resumeVirtuoso(virtuoso);
        }
        // Runs even when no Virtuoso is available, and invokes engineReadyCallback only if the
        // permission is missing.
        requestNotificationPermission();
    }

    @Override
    public void handleIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        new StringBuilder().append("onIntentReceived: ").append(intent).append(' ').append(this.channel != null);
        // Before onAttachedToEngine the intent is dropped: nothing is queued or forwarded, and its
        // notification stays.
        if (this.channel != null) {
            String action = intent.getAction();
            if (Intrinsics.areEqual(action, "ACTION_OPEN_DOWNLOAD_PAGE")) {
                new StringBuilder().append("onIntentReceived open download page called for: ").append(intent);
                MethodChannel flutterMethodChannel = this.channel;
                if (flutterMethodChannel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    flutterMethodChannel = null;
                }
                // Null result callback: Dart gets the call but no reply is awaited.
                flutterMethodChannel.invokeMethod("openDownloadTab", null, null);
            } else {
                String action2 = intent.getAction();
                // Any other action, or a play action with no EXTRA_ASSET_ID, returns here and so
                // skips the notification cancel below.
                if (!Intrinsics.areEqual(action2, "ACTION_PLAY_ASSET") || !intent.hasExtra("EXTRA_ASSET_ID")) {
                    return;
                }
                String assetId = intent.getStringExtra("EXTRA_ASSET_ID");
                new StringBuilder().append("onIntentReceived action play called for: ").append(assetId)
                        .append(" with ").append(intent);
                MethodChannel flutterMethodChannel2 = this.channel;
                if (flutterMethodChannel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    flutterMethodChannel2 = null;
                }
                // For ACTION_PLAY_ASSET with EXTRA_ASSET_ID "a1" and EXTRA_NOTIFICATION_ID 5, Dart
                // receives playOfflineAsset("a1") and notification 5 is then cancelled.
                flutterMethodChannel2.invokeMethod("playOfflineAsset", assetId, null);
            }

            // Reached only for the two handled actions.
            clearNotificationFromIntent(intent);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        // All seven channels use the binding's messenger; the event channel names share the
        // "horizon_offline/" prefix.
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline");
        // The inner MethodCallHandler is created per attach and reads the lazies through the
        // static accessors.
        this.channel.setMethodCallHandler(new MethodCallHandler());
        this.assetStateChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/assetState");
        // Calling each getter here is what first creates that stream handler; a later attach
        // reuses the cached handlers on new channels.
        this.assetStateChannel.setStreamHandler(getDownloadController());
        this.engineStateChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/engineState");
        this.engineStateChannel.setStreamHandler(getDiagnosticsProvider());
        this.errorChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/error");
        this.errorChannel.setStreamHandler(getAssetRepository());
        this.diagnosticChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/offlineViewingDiagnosticInfo");
        this.diagnosticChannel.setStreamHandler(getDiagnosticsHandler());
        this.spaceChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/space");
        this.spaceChannel.setStreamHandler(getSpaceProvider());
        this.listOfAssetsChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_offline/listOfAssets");
        this.listOfAssetsChannel.setStreamHandler(getListOfAssetsHandler());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        // Throws if attach never ran. Handlers are set to null but the fields keep their channels,
        // so channel != null stays true afterwards.
        MethodChannel flutterMethodChannel = this.channel;
        if (flutterMethodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            flutterMethodChannel = null;
        }
        flutterMethodChannel.setMethodCallHandler(null);
        EventChannel eventChannel = this.assetStateChannel;
        if (eventChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("assetStateChannel");
            eventChannel = null;
        }
        eventChannel.setStreamHandler(null);
        EventChannel eventChannel2 = this.listOfAssetsChannel;
        if (eventChannel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listOfAssetsChannel");
            eventChannel2 = null;
        }
        eventChannel2.setStreamHandler(null);
        EventChannel eventChannel3 = this.spaceChannel;
        if (eventChannel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spaceChannel");
            eventChannel3 = null;
        }
        eventChannel3.setStreamHandler(null);
        EventChannel eventChannel4 = this.engineStateChannel;
        if (eventChannel4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("engineStateChannel");
            eventChannel4 = null;
        }
        eventChannel4.setStreamHandler(null);
        EventChannel eventChannel5 = this.errorChannel;
        if (eventChannel5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorChannel");
            eventChannel5 = null;
        }
        eventChannel5.setStreamHandler(null);
        EventChannel eventChannel6 = this.diagnosticChannel;
        if (eventChannel6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("diagnosticChannel");
            eventChannel6 = null;
        }
        eventChannel6.setStreamHandler(null);
    }

    /**
     * Resumes through resumeVirtuosoIfAuthenticated, which re-adds the observers and reloads the
     * handlers.
     */
    @Override
    public void finishScreen() {
        new StringBuilder().append("onActivityResumed: ").append(DebugInfo.describe());
        resumeVirtuosoIfAuthenticated();
    }

    @Override
    public void showProgress() {
        new StringBuilder().append("onActivityStopped: ").append(getVirtuosoSession().isAuthenticated());
        // Callback given to runIfAuthenticated; it uses the Virtuoso only for a null check and
        // runs runPendingWork through the static bridge.
        final class VirtuosoStoppedCallback extends Lambda implements Function1 {
            public VirtuosoStoppedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object virtuoso) {
                onVirtuosoStopped((Virtuoso) virtuoso);
                return Unit.INSTANCE;
            }

            public final void onVirtuosoStopped(Virtuoso virtuoso) {
                Intrinsics.checkNotNullParameter(virtuoso, "it");
                OfflinePlugin.runPendingWorkFromCallback(OfflinePlugin.this);
            }
        }
        getVirtuosoSession().runIfAuthenticated(new VirtuosoStoppedCallback());
    }

    /**
     * Inside withVirtuoso, start() runs and the three listeners added by resumeVirtuoso are passed
     * to removeObserver(). The playback controller is told of the pause outside that callback.
     */
    @Override
    public void showContent() {
        new StringBuilder().append("onActivityPaused: ").append(getVirtuosoSession().isAuthenticated());
        final class VirtuosoPausedCallback extends Lambda implements Function1 {
            public VirtuosoPausedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object virtuoso) {
                onVirtuosoPaused((Virtuoso) virtuoso);
                return Unit.INSTANCE;
            }

            public final void onVirtuosoPaused(Virtuoso virtuoso) {
                Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
                virtuoso.start();
                virtuoso.removeObserver(OfflinePlugin.accessEngineEventListener(OfflinePlugin.this));
                virtuoso.removeObserver(OfflinePlugin.accessDiagnosticsListener(OfflinePlugin.this));
                virtuoso.removeObserver(OfflinePlugin.accessEngineListener(OfflinePlugin.this));
            }
        }
        getVirtuosoSession().runIfAuthenticated(new VirtuosoPausedCallback());
        getPlaybackController().onActivityPaused();
    }

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    @Override
    public void showDialog(Function0<Unit> supplier) {
        this.engineReadyCallback = supplier;
    }

    public final void requestNotificationPermission() {
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when held. On API 33 or above without
        // the permission the callback runs; below 33, or when granted, nothing happens. Example:
        // API 34, not granted, callback set, so it is invoked.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != 0) {
            Function0<Unit> supplier = this.engineReadyCallback;
            if (supplier != null) {
                supplier.invoke();
            }
        }
    }

    /**
     * Static bridge that lets VirtuosoStoppedCallback call runPendingWork.
     */
    public static final void runPendingWorkFromCallback(OfflinePlugin offlinePlugin) {
        offlinePlugin.runPendingWork();
    }

    /**
     * Inner class, so each dispatch reads the outer plugin's lazies; it is installed on the
     * channel in onAttachedToEngine.
     */
    public final class MethodCallHandler implements MethodChannel.MethodCallHandler {
        public MethodCallHandler() {
        }

        @Override
        public void onMethodCall(MethodCall methodCall, MethodChannel.Result resultCallback) {
            Intrinsics.checkNotNullParameter(methodCall, "call");
            Intrinsics.checkNotNullParameter(resultCallback, "result");
            // Arguments are passed unchanged to the handlers.
            Object arguments = methodCall.arguments;
            new StringBuilder().append("onMethodCall: ").append(methodCall.method).append(" args: ").append(arguments);
            String method = methodCall.method;
            // A null method name skips the switch and gets notImplemented, as does any name not
            // listed.
            if (method != null) {
                // Stays null unless the renewLicense case assigns it.
                MethodChannel flutterMethodChannel = null;
                switch (method) {
                    case "pauseEngine":
                        // These cases reply success before doing the work, so Dart learns nothing
                        // of the outcome; cases that pass resultCallback to a handler leave the
                        // reply to it.
                        resultCallback.success(null);
                        OfflinePlugin.accessPlaybackController(OfflinePlugin.this).pauseEngine();
                        return;
                    case "resumeEngine":
                        resultCallback.success(null);
                        OfflinePlugin.accessPlaybackController(OfflinePlugin.this).resumeEngine();
                        return;
                    case "startup":
                        // The handler gets resultCallback and must answer it; nothing here
                        // replies.
                        new StartUpCallHandler(OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO()).onStartUpCalled(arguments);
                        return;
                    case "currentMobileDownloading":
                        new CurrentMobileDownloadingCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault(), Dispatchers.getMain()).onCalled(arguments);
                        return;
                    case "updateAssetInfo":
                        resultCallback.success(null);
                        new UpdateAssetInfoCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault()).onUpdateAssetInfoCalled(arguments);
                        return;
                    case "getAssetLicenseStates":
                        VirtuosoHolder virtuosoSession = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        Context context = OfflinePlugin.accessContext(OfflinePlugin.this);
                        MethodChannel flutterMethodChannel2 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                            flutterMethodChannel2 = null;
                        }
                        // This handler gets the method channel as well as resultCallback, as do
                        // validateLicense, renewLicense, removeOfflineLicenses and startDownload.
                        new GetAssetLicenseStatesCallHandler(virtuosoSession, context, resultCallback, flutterMethodChannel2, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault(), Dispatchers.getMain()).onGetAssetLicenseStatesCalled();
                        return;
                    case "validateLicense":
                        VirtuosoHolder virtuosoSession2 = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        Context context2 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        MethodChannel flutterMethodChannel3 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                            flutterMethodChannel3 = null;
                        }
                        new ValidateLicenseCallHandler(virtuosoSession2, context2, resultCallback, flutterMethodChannel3, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO()).onValidateLicenseCalled(arguments);
                        return;
                    case "removeOfflineLicenses":
                        resultCallback.success(null);
                        Context context3 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        MethodChannel flutterMethodChannel5 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                            flutterMethodChannel5 = null;
                        }
                        new RemoveOfflineLicensesCallHandler(context3, flutterMethodChannel5, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault()).onRemoveOfflineLicensesCalled();
                        return;
                    case "renewLicense":
                        VirtuosoHolder virtuosoSession3 = OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this);
                        MethodChannel flutterMethodChannel4 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        // Same lateinit check in another form: on null it throws, otherwise the
                        // outer variable takes the channel.
                        if (flutterMethodChannel4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                        } else {
                            flutterMethodChannel = flutterMethodChannel4;
                        }
                        new RenewLicenseCallHandler(virtuosoSession3, resultCallback, flutterMethodChannel, OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO()).onRenewLicenseCalled(arguments);
                        return;
                    case "startDownload":
                        resultCallback.success(null);
                        Context context4 = OfflinePlugin.accessContext(OfflinePlugin.this);
                        MethodChannel flutterMethodChannel6 = OfflinePlugin.accessChannel(OfflinePlugin.this);
                        if (flutterMethodChannel6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                            flutterMethodChannel6 = null;
                        }
                        // Receives the shared asset-state, error and asset-list handlers rather
                        // than new ones, along with the session, preferences and holder.
                        DownloadStartCallHandler downloadStartCallHandler = new DownloadStartCallHandler(context4, flutterMethodChannel6, OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessDownloadController(OfflinePlugin.this), OfflinePlugin.accessAssetRepository(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault());
                        downloadStartCallHandler.onStartCalled(arguments);
                        return;
                    case "stopPlayback":
                        resultCallback.success(null);
                        // StopPlaybackCallHandler takes no shared objects, only the arguments.
                        new StopPlaybackCallHandler().onStopPlaybackCalled(arguments);
                        return;
                    case "startPlayback":
                        new StartPlaybackCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessContext(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO()).onStartPlaybackCalled(arguments);
                        return;
                    case "deviceName":
                        new DeviceNameCallHandler(OfflinePlugin.accessContext(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getIO(), Dispatchers.getMain()).onDeviceNameCalled();
                        return;
                    case "notificationStrings":
                        resultCallback.success(null);
                        NotificationStringCallHandler notificationStringCallHandler = new NotificationStringCallHandler(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault());
                        // Throws NullPointerException when arguments are null, after success was
                        // already sent.
                        Intrinsics.checkNotNull(arguments);
                        notificationStringCallHandler.onNotificationStrings(arguments);
                        return;
                    case "getAssetState":
                        new GetAssetStateCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getMain(), Dispatchers.getIO()).onCalled(arguments);
                        return;
                    case "showLastDownloadedNotification":
                        resultCallback.success(null);
                        // Gets both NotificationStringsPreferences and LaunchConfig, the only use
                        // of those two fields besides their getters.
                        new LastDownloadedNotifier(OfflinePlugin.accessContext(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessNotificationBuilder(OfflinePlugin.this), OfflinePlugin.accessNotificationHelper(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault()).showLastDownloadedNotification();
                        return;
                    case "getBriridorStates":
                        new GetBriridorStatesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault(), Dispatchers.getMain()).onGetBriridorStatesCalled();
                        return;
                    case "cleanup":
                        new CleanUpCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessAssetSync(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), resultCallback, Dispatchers.getDefault(), Dispatchers.getMain()).onCleanUpCalled();
                        return;
                    case "markAssetAsNotAvailable":
                        resultCallback.success(null);
                        new MarkAssetAsNotAvailableCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getIO()).onMarkAssetAsNotAvailableCalled(arguments);
                        return;
                    case "deleteFromThisDevice":
                        // deleteFromThisDevice and deleteFromAllDevices share one handler class
                        // and differ only in calling onCallDeleteAll or onCallDeleteFromAllDevice.
                        new DeleteFromAllDevicesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getIO(), Dispatchers.getMain()).onCallDeleteAll();
                        return;
                    case "deleteFromAllDevices":
                        new DeleteFromAllDevicesCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessEngineHolder(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getIO(), Dispatchers.getMain()).onCallDeleteFromAllDevice();
                        return;
                    case "removeAssetsByIds":
                        resultCallback.success(null);
                        // The ResendFullListAction lets the handler make the shared asset-list
                        // handler send its full list.
                        new AssetRemoveCallHandler(OfflinePlugin.accessEngineHolder(OfflinePlugin.this), OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getDefault()).removeAssetByArgs(arguments, new ResendFullListAction(OfflinePlugin.this));
                        return;
                    case "getListOfAssets":
                        // Answered by the shared ListOfAssetsStreamHandler rather than a new
                        // object.
                        OfflinePlugin.accessListOfAssetsHandler(OfflinePlugin.this).onGetListOfAssetsCalled(resultCallback);
                        return;
                    case "getListOfShortAssets":
                        new GetListOfShortAssetsCallHandler(OfflinePlugin.accessVirtuosoSession(OfflinePlugin.this), resultCallback, OfflinePlugin.accessSettingsStore(OfflinePlugin.this), Dispatchers.getIO(), Dispatchers.getMain()).onGetListOfAssetsCalled();
                        return;
                }
            }
            // Reached when method is null or matches no case; each case above returns first.
            resultCallback.notImplemented();
        }
    }
}
