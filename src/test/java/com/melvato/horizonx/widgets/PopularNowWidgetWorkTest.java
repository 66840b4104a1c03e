/*
 * Tests the "Popular now" widget's update path under Robolectric, using a local HttpServer and a
 * scripted Dart side. The HttpServer records every path asked of it and answers the connectivity
 * check (204 for /check, 503 for /down, 404 for anything else). A DartExecutor execution listener
 * plays the background isolate: it records each widgetsBackground call and answers from the test's
 * fields. Each test places widgets through the shadow AppWidgetManager and triggers an update (the
 * enabled broadcast, an update broadcast or a network callback). It then waits for the unique
 * one-time work to finish and checks widget options, list rows, started activities and the
 * recorded requests. setUp must register the callback handle and the listener before any work
 * runs; tearDown destroys the background engine only when a Dart callback was started.
 */
package com.melvato.horizonx.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import app.widget.AppWidgetUtilsKtKt;
import app.widget2.WidgetBackgroundManager;
import app.widget2.WidgetPreferences;
import be.telenet.tv.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melvato.horizonx.DartSide;
import com.sun.net.httpserver.HttpServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterCallbackInformation;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The "Popular now" widget's update run: the forced update that placing the widget enqueues runs
 * CoroutineWidgetWorker, which checks the network, starts the background Dart engine from the
 * stored callback handle, asks Dart for the channels and hands them to every placed widget; then
 * the list rows (PopularNowWidgetFactory) and the widget's NEXT, PREVIOUS, TAP and RESTORE actions.
 * Dart is played here; the check URL and the images are served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularNowWidgetWorkTest {

    /**
     * WidgetBackgroundManager keeps the preferences it first resolved for the life of the
     * process (here: of the test JVM), so every test stores this same handle.
     */
    private static final long HANDLE = 7311L;
    /**
     * Unique work name that runTheEnqueuedUpdate looks up; it expects exactly one WorkInfo under
     * it.
     */
    private static final String ONE_TIME = "oneTimeWidgetsWorker";
    /**
     * Extra whose value names a row's action, such as
     * com.melvato.horizonx.widgets.providers.PREVIOUS for the back arrow.
     */
    private static final String KEY = "com.melvato.horizonx.widgets.providers.KEY";
    /**
     * Prefix to which option and extra suffixes are appended, e.g. EXTRA + "TITLES_ARRAY" for the
     * stored titles.
     */
    private static final String EXTRA = "com.melvato.horizonx.widgets.";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private WidgetPreferences prefs;
    private HttpServer server;
    /**
     * Base URL with the port the OS picked; the check URL and every image and logo URL are built
     * from it, so their loads show up in requested.
     */
    private String base;
    /** Paths asked of the local server, with the User-Agent of the check request. */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /** Native-to-Dart calls on widgetsBackground, and the Dart callbacks started. */
    private final List<String> dartCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Callback names recorded by playDart, one per DartCallback run; tearDown checks whether it is
     * empty to decide whether there is an engine to destroy.
     */
    private final List<String> started = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a false set by the test is seen by whatever thread runs the widgetsBackground
     * handler.
     */
    private volatile boolean allowedByDart = true;
    /**
     * Starts at 0 per test instance, so the first placed widget gets id 1 and the second id 2.
     */
    private int lastWidgetId;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        dart = DartSide.start(null);
        // the app's Koin, which HorizonApplication started
        prefs = (WidgetPreferences) GlobalContext.get().getKoin().getRootScope()
                .get(JvmClassMappingKt.getKotlinClass(WidgetPreferences.class), null, null);

        // Port 0 lets the OS choose a free port; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // For /check the User-Agent is appended after a space, so a check with agent
            // Widget/1.0 is recorded as "/check Widget/1.0".
            requested.add(path.equals("/check") ? path + " " + exchange.getRequestHeaders().getFirst("User-Agent") : path);
            // A length of -1 sends no body; images therefore get 404, which is enough since only
            // the request itself is asserted.
            exchange.sendResponseHeaders(path.equals("/check") ? 204 : path.equals("/down") ? 503 : 404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();


        // Maps HANDLE to widgetsBackgroundMain so that the stored handle resolves when the worker
        // starts the engine; tearDown clears this registration.
        FlutterCallbackInformation.registerCallback(HANDLE, "widgetsBackgroundMain", "", "package:app/widgets.dart");
        // Every Dart execution started in the test goes through playDart.
        DartExecutor.setExecutionListener(this::playDart);
    }

    @After
    public void tearDown() {
        // The process ends with the test: the widget engine that it started goes too (its manager is process-wide).
        if (!started.isEmpty()) WidgetBackgroundManager.INSTANCE.getBackgroundEngine().destroy();
        dart.finish();
        // Clears the registration so the next test starts with only its own.
        FlutterCallbackInformation.clearCallbacks();
        // Drops the Glide singleton so running loads and cached images do not carry into the next
        // test.
        Glide.tearDown();
        server.stop(0);
    }

    /** The background Dart isolate: answers widgetsBackground and reports ready once it has run. */
    private void playDart(DartExecutor executor, Object entry) {
        // Only callback-handle starts act as the background isolate; any other entry gets no
        // handler here.
        if (!(entry instanceof DartExecutor.DartCallback)) return;
        started.add(((DartExecutor.DartCallback) entry).callbackHandle.callbackName);
        // Records each method name in order; isAllowedToUpdate answers allowedByDart,
        // getPopularNowChannels answers the three channels, and anything else (such as
        // workFinished) succeeds with null.
        executor.setDartMethodHandler("widgetsBackground", (call, result) -> {
            dartCalls.add(call.method);
            if (call.method.equals("isAllowedToUpdate")) result.success(allowedByDart);
            else if (call.method.equals("getPopularNowChannels")) result.success(channels());
            else result.success(null);
        });
        // Posted rather than sent inline, so widgetsBackgroundServiceInitialized is delivered
        // after playDart returns, with the method handler already in place.
        new Handler(Looper.getMainLooper()).post(() -> executor.invokeFromDart("widgetsBackground",
                "widgetsBackgroundServiceInitialized", null, new DartSide.Reply()));
    }

    /**
     * Three channels; the second has an empty broadcastTime so a row without a second line can be
     * checked.
     */
    private List<Map<String, Object>> channels() {
        return Arrays.asList(
                channel("News/Weather", "c1", "20:00 - 20:30", "s1"),
                channel("Match", "c2", "", "s2"),
                channel("Late show", "c3", "23:00 - 00:00", "s3"));
    }

    private Map<String, Object> channel(String title, String id, String time, String schedule) {
        // LinkedHashMap keeps the keys in insertion order; logo and image both point at the local
        // server, e.g. /logo/c2.png and /live/c2.png.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("title", title);
        map.put("imageUrl", base + "/live/" + id + ".png");
        map.put("channelId", id);
        map.put("logo", base + "/logo/" + id + ".png");
        map.put("broadcastTime", time);
        map.put("scheduleId", schedule);
        return map;
    }

    /**
     * Polls the condition for up to 20 seconds, then idles the main looper so that work posted by
     * the finished step runs before the assertions.
     */
    private static void await(String what, BooleanSupplier done) {
        DartSide.await(what, 20_000, done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A widget placed by the launcher, with its size (below widget_height: compact). */
    private int placeWidget() {
        int id = ++lastWidgetId;
        Bundle options = new Bundle();
        // A max height of 110 gives the compact size; the two-widget test raises one widget to 400
        // to get the extended one.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        // Binding must be allowed first; otherwise bindAppWidgetIdIfAllowed returns false and the
        // assertTrue fails.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        assertTrue(manager.bindAppWidgetIdIfAllowed(id, new ComponentName(context, PopularNowWidgetProvider.class), options));
        return id;
    }

    /** Places the widget as the launcher does (enabled broadcast) and runs the forced update. */
    private WorkInfo.State enableAndRunTheUpdate() throws Exception {
        // Stored before the enabled broadcast, because the worker starts the background engine
        // from this handle.
        prefs.set("background_callback", HANDLE);
        // Calls onReceive directly with the enabled action, which enqueues the one-time update run
        // below.
        new PopularNowWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        return runTheEnqueuedUpdate();
    }

    /** The update enqueued last, which the app's WorkManager runs at once, to its end. */
    private WorkInfo.State runTheEnqueuedUpdate() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        List<WorkInfo> enqueued = workManager.getWorkInfosForUniqueWork(ONE_TIME).get();
        // When a test enqueues twice, the second enqueue must still leave a single entry under the
        // name for this to hold.
        assertEquals(1, enqueued.size());
        String id = enqueued.get(0).getId().toString();
        // Finished means SUCCEEDED, FAILED or CANCELLED; the state is read again afterwards so the
        // caller gets the final value.
        await("the worker", () -> state(workManager, id).isFinished());
        return state(workManager, id);
    }

    private static WorkInfo.State state(WorkManagerImpl workManager, String id) {
        try {
            // Checked exceptions from the future become AssertionError, so state can be called
            // inside a BooleanSupplier.
            return workManager.getWorkInfoById(java.util.UUID.fromString(id)).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Bundle options(int widgetId) {
        // Where the worker's broadcast stores the carousel arrays and where the provider keeps
        // POSITION.
        return manager.getAppWidgetOptions(widgetId);
    }

    private RemoteViewsService.RemoteViewsFactory listFactory(int widgetId) {
        Intent intent = new Intent(context, PopularNowWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Building the service through Robolectric runs its onCreate before the factory is
        // requested for an intent carrying the widget id.
        PopularNowWidgetService service = Robolectric.buildService(PopularNowWidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        // onCreate and then onDataSetChanged, as the host calls them before asking for the count
        // or any row.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** getViewAt runs on a binder thread on a device (it waits for Glide there). */
    private static <T> T offMain(Callable<T> task) throws Exception {
        // A fresh single thread per call, shut down in the finally block even when the task fails.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = thread.submit(task);
            // Waits through await rather than a bare get, so there is a time limit and the main
            // looper is idled before the result is read.
            await("a binder-thread call", future::isDone);
            return future.get();
        } finally {
            thread.shutdown();
        }
    }

    private String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Any non-visible view (GONE or INVISIBLE) reads as "(gone)", which tells a hidden line
        // apart from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(gone)";
    }

    @Test
    public void theForcedUpdateRunsTheWorkerWhichFillsTheWidgetWithDartsChannels() throws Exception {
        int widgetId = placeWidget();
        // Both values are set before the update, so the first recorded request is the check
        // carrying this agent.
        prefs.set("internetCheckUrlKey", base + "/check");
        prefs.set("widgetUserAgentKey", "Widget/1.0");

        assertEquals(WorkInfo.State.SUCCEEDED, enableAndRunTheUpdate());
        // The finished work state does not cover the first image request or the closing Dart call,
        // so both are awaited as well.
        await("the widget's update and image", () -> requested.contains("/live/c1.png")
                && dartCalls.contains("workFinished"));

        assertEquals(Arrays.asList("widgetsBackgroundMain"), started);
        // The exact order is checked: the permission question, then the fetch, then the end of
        // work.
        assertEquals(Arrays.asList("isAllowedToUpdate", "getPopularNowChannels", "workFinished"), dartCalls);
        // Index 0: the check comes before any image request.
        assertEquals("/check Widget/1.0", requested.get(0));
        assertTrue(prefs.getBoolean("isWidgetSelfUpdateAllowed"));
        // the worker's broadcast stored the carousel in the widget's options
        Bundle options = options(widgetId);
        assertArrayEquals(new String[] {"News/Weather", "Match", "Late show"}, options.getStringArray(EXTRA + "TITLES_ARRAY"));
        assertArrayEquals(new String[] {"c1", "c2", "c3"}, options.getStringArray(EXTRA + "CHANNELS_IDS_ARRAY"));
        assertArrayEquals(new String[] {"s1", "s2", "s3"}, options.getStringArray(EXTRA + "SCHEDULES_IDS_ARRAY"));
        assertEquals(base + "/live/c2.png", options.getStringArray(EXTRA + "IMAGES_URIS_ARRAY")[1]);

        // the list rows come from what the worker stored
        RemoteViewsService.RemoteViewsFactory factory = listFactory(widgetId);
        assertEquals(3, factory.getCount());
        // Rows are built off the main thread, as on a device, where getViewAt waits for Glide.
        RemoteViews second = offMain(() -> factory.getViewAt(1));
        // Inflating the RemoteViews into a parent layout gives real views to read the text from.
        View row = second.apply(context, new FrameLayout(context));
        assertEquals("Match", text(row, R.id.first_line));
        assertEquals("no broadcast time: no second line", "(gone)", text(row, R.id.second_line));
        View first = offMain(() -> factory.getViewAt(0)).apply(context, new FrameLayout(context));
        assertEquals("20:00 - 20:30", text(first, R.id.second_line));
        // The logo is fetched while the row is built; the row for c2 asks for /logo/c2.png.
        assertTrue(requested.contains("/logo/c2.png"));
    }

    /** The click fill-in intents that a list row carries, by view id (what the host merges in). */
    private static Map<Integer, Intent> fillIns(RemoteViews row) throws Exception {
        // Reads the private mActions list of RemoteViews, keeps only SetOnClickResponse actions
        // and maps each action's mViewId to the fill-in intent in its RemoteResponse; a later
        // action for the same view replaces an earlier one.
        Map<Integer, Intent> found = new HashMap<>();
        for (Object action : (List<?>) field(RemoteViews.class, "mActions").get(row)) {
            if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
            Object response = field(action.getClass(), "mResponse").get(action);
            Intent fillIn = (Intent) field(RemoteViews.RemoteResponse.class, "mFillIntent").get(response);
            found.put((Integer) field(action.getClass(), "mViewId").get(action), fillIn);
        }
        return found;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the given class up through its superclasses and returns the first declared
        // field with that name, made accessible; if none is found up to Object, it throws
        // NoSuchFieldException with the name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until no image load is in flight (Glide joins a load to a running one of the same image). */
    private void awaitImageLoads() throws Exception {
        // Idles first so that loads posted to the main thread have started before the jobs map is
        // watched.
        shadowOf(Looper.getMainLooper()).idle();
        Object engine = field(Glide.class, "engine").get(Glide.get(context));
        Object jobs = field(engine.getClass(), "jobs").get(engine);
        // Glide's running-job map, reached through Glide, then its engine, then engine.jobs, then
        // the inner jobs map.
        Map<?, ?> running = (Map<?, ?>) field(jobs.getClass(), "jobs").get(jobs);
        await("the image loads", () -> {
            // The emptiness check holds the engine's monitor, so it does not race with load
            // threads that change the map under that lock.
            synchronized (engine) {
                return running.isEmpty();
            }
        });
    }

    /** A click on a list row: the provider's template broadcast with the row's fill-in merged. */
    private void click(Intent fillIn) {
        Intent broadcast = new Intent(context, PopularNowWidgetProvider.class);
        // Flags 0 fill only the fields the template leaves unset, such as the action, while extras
        // are merged, as the host does when merging a row's fill-in.
        broadcast.fillIn(fillIn, 0);
        context.sendBroadcast(broadcast);
        // Delivers the broadcast, then waits for the image load that the new position starts.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            awaitImageLoads();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowClicksFlipTheCarouselRoundTapOpensTheChannelAndRestoreReloadsIt() throws Exception {
        int widgetId = placeWidget();
        // what the worker leaves: the stored items and their update broadcast
        prefs.putString("popularNowWidgetItems", new Gson().toJson(AppWidgetUtilsKtKt.toProgramItems(channels())));
        // The arrays go in as images, schedule ids, channel ids, titles, each in the same item
        // order.
        PopularNowWidgetService.Broadcaster.sendUpdate(context, widgetId,
                new String[] {base + "/live/c1.png", base + "/live/c2.png", base + "/live/c3.png"},
                new String[] {"s1", "s2", "s3"}, new String[] {"c1", "c2", "c3"},
                new String[] {"News/Weather", "Match", "Late show"});
        await("the update's image", () -> requested.contains("/live/c1.png"));

        RemoteViewsService.RemoteViewsFactory factory = listFactory(widgetId);
        Map<Integer, Intent> row = fillIns(offMain(() -> factory.getViewAt(0)));
        // The first row's back arrow wraps round: it carries PREVIOUS and the last item's channel,
        // c3, while forward carries c2.
        assertEquals("com.melvato.horizonx.widgets.providers.PREVIOUS", row.get(R.id.view_arrow_back).getStringExtra(KEY));
        assertEquals("c3", row.get(R.id.view_arrow_back).getStringExtra(EXTRA + "CHANNEL_ID"));
        assertEquals("c2", row.get(R.id.view_arrow_forward).getStringExtra(EXTRA + "CHANNEL_ID"));

        awaitImageLoads();
        // Waits out the update's own loads before clearing, so requested then holds only the
        // images that the clicks load.
        requested.clear();

        // PREVIOUS from the first item goes round to the last, NEXT from the last back to the first
        click(row.get(R.id.view_arrow_back));
        // Back from position 0 of three gives 2 (the c3 item).
        assertEquals(2, options(widgetId).getInt(EXTRA + "POSITION"));
        click(row.get(R.id.view_arrow_forward));
        // Forward from 2 gives 0, since (2 + 1) wraps round to the first of three items.
        assertEquals(0, options(widgetId).getInt(EXTRA + "POSITION"));

        // TAP opens the item's channel in the app
        click(row.get(R.id.view_item_content));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Built from channel c1 and the title News/Weather, which appears as News_Weather in the
        // path; compact comes from the 110 height.
        assertEquals("hgotn:///home/linearplayer/widget/c1/News_Weather"
                + "?widgetType=mostPopular&widgetSize=compact&widgetElement=liveStill", opened.getDataString());
        // NEW_TASK is required here because the activity is started from a broadcast receiver's
        // context, not from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a configuration change makes the list ask for RESTORE, which reloads the current item
        click(row.get(R.id.view_arrow_forward));
        context.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        awaitImageLoads();
        // the image of each item shown, in turn
        assertEquals(Arrays.asList("/live/c3.png", "/live/c1.png", "/live/c2.png", "/live/c2.png"), requested);
    }

    @Test
    public void anUpdateOfTwoWidgetsGivesEachTheViewsOfItsOwnSize() {
        int compact = placeWidget();
        int extended = placeWidget();
        Bundle tall = options(extended);
        tall.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 400);
        // Only the second widget is raised to 400, which gives the extended size.
        manager.updateAppWidgetOptions(extended, tall);

        // One update broadcast names both widgets; each widget must still get the views of its own
        // size.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, PopularNowWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {compact, extended}));
        shadowOf(Looper.getMainLooper()).idle();

        for (int widgetId : new int[] {compact, extended}) {
            // The header click is the only way the size shows here: it lands in the widgetSize
            // parameter of the started URI.
            shadowOf(manager).getViewFor(widgetId).findViewById(R.id.popular_now_widget_header).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("hgotn:///watchtv/widget?widgetType=mostPopular&widgetSize="
                    + (widgetId == compact ? "compact" : "extended") + "&widgetElement=assetTitle", opened.getDataString());
        }
    }

    @Test
    public void whenTheNetworkComesBackTheListUpdatesItsOwnWidgetOnly() throws Exception {
        int other = placeWidget();
        int widgetId = placeWidget();
        // Preferences the network path reads: the widget flag, the check URL and the callback
        // handle.
        prefs.set("isWidgetAdded", true);
        prefs.set("internetCheckUrlKey", base + "/check");
        prefs.set("background_callback", HANDLE);
        // Only this widget gets a list factory; the other is placed but never listed.
        listFactory(widgetId);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registering reports the network already up first: that is no change
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The first onAvailable after registration counts as the network already being up, so
        // nothing is enqueued yet.
        assertTrue(WorkManagerImpl.getInstance(context).getWorkInfosForUniqueWork(ONE_TIME).get().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // A second, different network (id 2) counts as the network coming back and enqueues
            // the update.
            callback.onAvailable(ShadowNetwork.newInstance(2));
        }

        assertEquals(WorkInfo.State.SUCCEEDED, runTheEnqueuedUpdate());
        await("the widget's update", () -> requested.contains("/live/c1.png") && dartCalls.contains("workFinished"));
        assertArrayEquals(new String[] {"c1", "c2", "c3"}, options(widgetId).getStringArray(EXTRA + "CHANNELS_IDS_ARRAY"));
        // The other widget's options stay without channels, so the update reached only the
        // factory's widget.
        assertEquals(null, options(other).getStringArray(EXTRA + "CHANNELS_IDS_ARRAY"));
    }

    @Test
    public void withNoNetworkTheWorkFailsBeforeDartIsStarted() throws Exception {
        placeWidget();
        // no check URL configured counts as offline
        assertEquals(WorkInfo.State.FAILED, enableAndRunTheUpdate());
        assertTrue(requested.isEmpty());

        prefs.set("internetCheckUrlKey", base + "/down");
        // The check gets 503 from /down, so the run fails after exactly one request.
        assertEquals(WorkInfo.State.FAILED, enableAndRunTheUpdate());
        assertEquals(Arrays.asList("/down"), requested);
        assertTrue(started.isEmpty());
        // The key is never written, not even false, since Dart is not reached.
        assertFalse(prefs.getSharedPreferences().contains("isWidgetSelfUpdateAllowed"));
    }

    @Test
    public void whenDartDoesNotAllowUpdatesTheChannelsAreNotFetched() throws Exception {
        int widgetId = placeWidget();
        prefs.set("internetCheckUrlKey", base + "/check");
        // Makes isAllowedToUpdate answer false for this run.
        allowedByDart = false;

        assertEquals(WorkInfo.State.SUCCEEDED, enableAndRunTheUpdate());
        await("the end of work", () -> dartCalls.contains("workFinished"));
        // getPopularNowChannels is never asked once the answer is false; the work still ends with
        // workFinished and succeeds.
        assertEquals(Arrays.asList("isAllowedToUpdate", "workFinished"), dartCalls);
        assertFalse(prefs.getBoolean("isWidgetSelfUpdateAllowed"));
        // No items are stored; the preference reads as an empty string.
        assertEquals("", prefs.getString("popularNowWidgetItems"));
        assertEquals(null, options(widgetId).getStringArray(EXTRA + "TITLES_ARRAY"));
    }
}
