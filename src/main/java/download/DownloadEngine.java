/*
 * Runs downloads for the download service on one named worker thread, and separately starts the
 * process-wide download manager once. Every trigger (resume, a settings change, a network or
 * battery event, the timer, requestDownload) funnels into startEngine, which schedules runLoop
 * only when loopScheduled flips from false to true; wakeRequested covers triggers that land while
 * a pass is ending. runLoop checks release, pause, flush and block conditions, serves requested
 * downloads before the item provider's queue, and hands each asset to download. fetch streams HTTP
 * into resumable files and polls the volatile interrupt flag once per buffer.
 */
package download;

import android.util.Log;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig.BroadcastHelper;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox.ClientMessageReceiver;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.download3.DownloadManager;
import app.download3.DownloadManagerProvider;
import app.download3.DownloadStore;
import app.pelvara.download.ServiceHelper;
import connectivity.NetworkMonitor;
import connectivity.NetworkStateSource;
import download.service.DownloadAsset;
import download.service.Segment;
import engine.CleanupListener;
import engine.Downloader;
import engine.EngineCallback;
import engine.ItemProvider;
import engine.SegmentIterator;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import threading.NamedThreadFactory;

/**
 * The download engine. Statically, it starts the SDK's download manager singleton once per
 * process (from Application.onCreate). An instance is the downloader that the download service
 * (VirtuosoService) runs: on one worker thread it takes the next item from the item provider and
 * downloads it over HTTP (a single file, or the pending segments of a segmented asset), resuming
 * partial files, while the network, the battery and the settings allow it; extra downloads asked
 * for through requestDownload (fast-play items, ad media) go first. Progress and results go to the
 * asset queue, to the client (broadcasts) and to the service's observers.
 */
public final class DownloadEngine implements Downloader {

    /**
     * Set only after start() returns, so isInitialized never reports a manager that has not
     * started; volatile lets isInitialized read it without the lock.
     */
    private static volatile DownloadManager manager;

    private DownloadEngine() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The lock together with the null check means at most one manager is started; any later call
     * returns at once.
     */
    public static synchronized void initialize(Context context) {
        if (manager != null) {
            return;
        }
        // Uses the application context, so the singleton does not keep the caller's own context.
        DownloadManager created = DownloadManagerProvider.getDownloadManager(context.getApplicationContext());
        created.start();
        manager = created;
    }

    public static boolean isInitialized() {
        return manager != null;
    }

    // ---------------------------------------------------------------------------------------
    // The downloader that the download service runs
    // ---------------------------------------------------------------------------------------

    /** Stop reason sent with NOTIFICATION_DOWNLOAD_STOPPED after a failed download. PLACEHOLDER:
     * the SDK's list of stop reason codes is not in this tree; this is one of the codes that
     * VirtuosoContentBox forwards to its queue observers as a download error. */
    public static final int STOP_REASON_DOWNLOAD_ERROR = 10;

    /** Engine event types reported to the EngineCallback of a requested download. */
    public static final int EVENT_ENGINE_STATUS = 0;
    public static final int EVENT_PROGRESS = 2;
    public static final int EVENT_COMPLETE = 3;

    /** The EngineStatus code of an error (VirtuosoEngineStatus.getStatus). */
    public static final int ENGINE_STATUS_ERROR = 5;

    /**
     * Each read fills up to 65,536 bytes, and the interrupt flag is checked once per read, so a
     * stop takes effect within one buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * This is the fallback for both connect and read timeouts whenever a configured value is zero
     * or negative.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    /**
     * A progress report needs at least one second since the previous one: with frequent reads,
     * only the first read after each second calls progress().
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    public final Context context;
    public final String clientPackage;
    public final ServiceHelper helper;
    public final ItemProvider itemProvider;
    public final NetworkStateSource powerSource;
    public final DownloadMonitor settings;
    public final PowerMonitor serverSettings;
    public final KeyValueStore registry;
    public final DownloadStore eventLog;
    public final AssetStore assetStore;

    /**
     * Created lazily by worker(), and shut down and set to null on release; it is guarded by this
     * object's monitor.
     */
    private ExecutorService worker;
    /**
     * True from the moment startEngine schedules runLoop until runLoop's finally block clears it,
     * so at most one loop is queued or running.
     */
    private final AtomicBoolean loopScheduled = new AtomicBoolean(false);
    /**
     * Holds {Bundle, EngineCallback} pairs; any thread may add to it, and the loop polls one pair
     * per pass.
     */
    private final ConcurrentLinkedQueue<Object[]> requests = new ConcurrentLinkedQueue<>();

    /** Internal run status (Downloader.STATUS_...). */
    private volatile int status = STATUS_STOPPED;
    /** Client-facing engine state (EngineStatus codes: 0 downloading, 1 idle, 2 paused, 4 blocked, 5 error). */
    private volatile int state = 1;

    /**
     * Outlives loop passes: while it is set, startEngine and runLoop only report STOPPED with
     * state 2.
     */
    private volatile boolean paused = false;
    private volatile boolean initialized = false;
    /** Set to make the running download give up at its next buffer (pause, stop, flush, removal). */
    private volatile boolean interrupt = false;
    /**
     * Between flushDownloads and onFlushComplete, each loop pass ends idle instead of taking
     * items.
     */
    private volatile boolean flushing = false;
    /** The service let go of this engine (see setCleanupListener). */
    private volatile boolean released = false;
    /** A startEngine call came in; the loop looks at the queue again before it ends. */
    private volatile boolean wakeRequested = false;
    /**
     * This is the id of the queued asset being downloaded, or -1; pauseItem and onItemRemoved
     * compare against it.
     */
    private volatile int currentItemId = -1;

    /**
     * Until readBatteryState runs or a battery event arrives, the defaults assume full charge on
     * power, so the battery never blocks.
     */
    private volatile int batteryLevel = 100;
    private volatile boolean powerConnected = true;

    private volatile Map<String, String> headers = Collections.emptyMap();
    private volatile int socketTimeout = DEFAULT_TIMEOUT_MS;
    private volatile int connectTimeout = DEFAULT_TIMEOUT_MS;

    private volatile CleanupListener cleanupListener;

    /**
     * Byte counters: this one covers all bytes, windowedMeter only the last 10 seconds, and
     * runQueued swaps in a new currentMeter for each queued asset.
     */
    private final Meter overallMeter = new Meter(0);
    private final Meter windowedMeter = new Meter(10000L);
    private volatile Meter currentMeter = new Meter(0);

    public DownloadEngine(Context context, String clientPackage, ServiceHelper helper, ItemProvider itemProvider,
                          NetworkStateSource powerSource, DownloadMonitor settings, PowerMonitor serverSettings,
                          KeyValueStore registry, DownloadStore eventLog, AssetStore assetStore) {
        // With a null context, activeNetwork returns null, so blockReason reports no network on
        // every pass.
        this.context = context == null ? null : context.getApplicationContext();
        this.clientPackage = clientPackage;
        this.helper = helper;
        this.itemProvider = itemProvider;
        this.powerSource = powerSource;
        this.settings = settings;
        this.serverSettings = serverSettings;
        this.registry = registry;
        this.eventLog = eventLog;
        this.assetStore = assetStore;
    }

    /**
     * Synchronized so that concurrent callers share one executor, which runs loop passes and
     * cleanup notifications in submission order.
     */
    private synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new NamedThreadFactory("VirtuosoDownloader"));
        }
        return worker;
    }

    // ---- Downloader: state -------------------------------------------------------------------

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getState() {
        return state;
    }

    /** Restores the stored pause state ("downloader_init_state": "2" paused, "1" running), reads
     * the battery state and starts downloading. */
    @Override
    public void initialize() {
        // A missing registry, or any stored value other than "2", starts the engine unpaused.
        paused = registry != null && "2".equals(registry.getRegistryValue("downloader_init_state"));
        readBatteryState();
        if (settings != null) {
            // A null header map becomes an empty one, so fetch can iterate it without a check.
            headers = settings.getHeaders() == null ? Collections.<String, String>emptyMap() : settings.getHeaders();
            // Non-positive values fall back to 30000 ms, as in updateSettings.
            socketTimeout = positiveOr(settings.getBufferSize(), DEFAULT_TIMEOUT_MS);
            connectTimeout = positiveOr(settings.getMaxRetries(), DEFAULT_TIMEOUT_MS);
        }
        initialized = true;
        // A stored pause only reports the paused state; nothing is scheduled until resume.
        if (paused) {
            setStatus(STATUS_STOPPED, 2);
        } else {
            startEngine();
        }
    }

    @Override
    public void startEngine() {
        // Once the engine is released it never schedules again, so triggers after the service lets
        // go are ignored.
        if (released) {
            return;
        }
        if (paused) {
            setStatus(STATUS_STOPPED, 2);
            return;
        }
        // Set before the compareAndSet: if a loop is running, its finally block sees the flag and
        // schedules another pass, so a wake that misses the loop's last queue check is not lost.
        wakeRequested = true;
        if (loopScheduled.compareAndSet(false, true)) {
            worker().execute(this::runLoop);
        }
    }

    @Override
    public void pause() {
        // The running download stops at its next buffer; if no loop is scheduled, paused is
        // reported here, otherwise the loop's next pass reports it.
        paused = true;
        interrupt = true;
        if (!loopScheduled.get()) {
            setStatus(STATUS_STOPPED, 2);
        }
        if (context != null && clientPackage != null) {
            // Sent whether or not anything was downloading.
            sendClientBroadcast(clientPackage + ".NOTIFICATION_DOWNLOADS_PAUSED", new Bundle());
        }
    }

    @Override
    public void resume() {
        // Must be cleared before startEngine, which would otherwise just report paused again.
        paused = false;
        startEngine();
    }

    @Override
    public void stopDownloads() {
        interrupt = true;
    }

    @Override
    public void applyFlags(int flags) {
        // Any of these setting changes can change what may be downloaded now (quota, network
        // rules, battery threshold, destination): the running download stops at its next buffer
        // and the loop looks at the queue again with the new values.
        if (loopScheduled.get()) {
            interrupt = true;
        }
        startEngine();
    }

    @Override
    public void updateSettings(Map<String, String> headers, int socketTimeout, int connectTimeout) {
        // The caller's map is copied, so later changes to it do not reach fetch; the new values
        // apply from the next connection.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : new HashMap<>(headers);
        this.socketTimeout = positiveOr(socketTimeout, DEFAULT_TIMEOUT_MS);
        this.connectTimeout = positiveOr(connectTimeout, DEFAULT_TIMEOUT_MS);
    }

    /**
     * The listener hears cleanupComplete once the worker is idle (at once when it already is).
     * The service removes the listener (null) only when it lets go of this engine: the running
     * download then stops and no new work starts.
     */
    @Override
    public void setCleanupListener(CleanupListener listener) {
        // A non-null listener interrupts the running download, and notifyCleanup then runs on the
        // worker after any pass already queued there.
        this.cleanupListener = listener;
        if (listener != null) {
            interrupt = true;
            worker().execute(this::notifyCleanup);
        } else {
            // On release, shutdown lets the current task finish, and the interrupt makes a running
            // fetch return at its next buffer.
            released = true;
            interrupt = true;
            synchronized (this) {
                if (worker != null) {
                    worker.shutdown();
                    worker = null;
                }
            }
        }
    }

    private void notifyCleanup() {
        CleanupListener listener = cleanupListener;
        // Acts only when no loop is scheduled; otherwise runLoop's finally block calls this again
        // on the same worker thread, and clearing the field first means the listener hears it
        // once.
        if (listener != null && !loopScheduled.get()) {
            cleanupListener = null;
            listener.cleanupComplete();
            // The engine is replaced after its cleanup: its worker thread ends.
            released = true;
            synchronized (this) {
                if (worker != null) {
                    worker.shutdown();
                    worker = null;
                }
            }
        }
    }

    // ---- Downloader: events ------------------------------------------------------------------

    @Override
    public void onBatteryLevelChanged(int level) {
        // A battery or power change matters only when the engine is blocked or downloading;
        // reevaluate decides whether to restart.
        batteryLevel = level;
        reevaluate();
    }

    @Override
    public void onPowerConnected() {
        powerConnected = true;
        reevaluate();
    }

    @Override
    public void onPowerDisconnected() {
        powerConnected = false;
        reevaluate();
    }

    @Override
    public void onConnectivityChange(NetworkMonitor.NetworkState state, boolean noConnectivity) {
        // Losing connectivity stops the running download at once, instead of waiting for a socket
        // timeout.
        if (noConnectivity && loopScheduled.get()) {
            interrupt = true;
        }
        reevaluate();
    }

    private void reevaluate() {
        // Example: downloading unplugged at 15% with a threshold of 20 sets interrupt; the current
        // pass then continues, blockReason applies, and the loop reports BLOCKED. An idle or
        // stopped engine is left alone.
        if (status == STATUS_BLOCKED || (status == STATUS_DOWNLOADING && blockReason() != null)) {
            if (status == STATUS_DOWNLOADING) {
                interrupt = true;
            }
            startEngine();
        }
    }

    @Override
    public void flushDownloads() {
        // The loop ends idle at its next check and stays idle until onFlushComplete clears the
        // flag.
        flushing = true;
        interrupt = true;
    }

    @Override
    public void onFlushComplete() {
        flushing = false;
        startEngine();
    }

    @Override
    public void onRemoval(boolean remote) {
        // The item being downloaded may be gone: stop it and look at the queue again.
        if (loopScheduled.get()) {
            interrupt = true;
        }
        startEngine();
    }

    @Override
    public void pauseItem(int itemId) {
        // Interrupts only the item now downloading; startEngine then lets the loop pick its next
        // item.
        if (itemId == currentItemId) {
            interrupt = true;
        }
        startEngine();
    }

    @Override
    public void onItemRemoved(int itemId) {
        if (itemId == currentItemId) {
            interrupt = true;
        }
        startEngine();
    }

    /** A file fetched for playback through the local HTTP server is now stored: the asset's
     * counts are read again and the queue re-examined. */
    @Override
    public void onFileDownloaded(IAsset asset, Bundle extras) {
        if (asset instanceof IEngVSegmentedFile) {
            ((IEngVSegmentedFile) asset).updateSegmentCounts();
        }
        startEngine();
    }

    /** The service's timer: a blocked engine, or an idle one with queued items, tries again. */
    @Override
    public void processTimer() {
        // Example: an idle engine that is not paused and has queued items restarts; a downloading
        // engine, or a stopped one with an empty queue, is left alone.
        if (status == STATUS_BLOCKED || (status != STATUS_DOWNLOADING && !paused && itemProvider != null && itemProvider.itemsQueued())) {
            startEngine();
        }
    }

    @Override
    public boolean requestDownload(Bundle data, EngineCallback observer) {
        // Rejects data that holds no IAsset, so the caller learns of it from the false result and
        // runRequested's cast holds.
        if (data == null || !(data.getParcelable("download_file_data") instanceof IAsset)) {
            return false;
        }
        // Queued rather than run here: the worker serves it on a later pass, ahead of provider
        // items.
        requests.add(new Object[]{data, observer});
        startEngine();
        return true;
    }

    @Override
    public void refreshQueue() {
        startEngine();
    }

    @Override
    public Tally getCurrentTally() {
        return currentMeter;
    }

    @Override
    public Tally getOverallTally() {
        return overallMeter;
    }

    @Override
    public Tally getWindowedTally() {
        return windowedMeter;
    }

    // ---- the worker loop ---------------------------------------------------------------------

    private void runLoop() {
        try {
            while (true) {
                // Both flags are cleared at the top of each pass, so a stop aimed at the previous
                // item does not cut short the next; a wake during this pass is seen in finally.
                interrupt = false;
                wakeRequested = false;
                if (released) {
                    return;
                }
                if (paused) {
                    setStatus(STATUS_STOPPED, 2);
                    return;
                }
                if (flushing) {
                    setStatus(STATUS_IDLE, 1);
                    return;
                }
                // A block ends the loop until processTimer, reevaluate or another trigger calls
                // startEngine.
                String blocked = blockReason();
                if (blocked != null) {
                    if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Downloader blocked: " + blocked);
                    setStatus(STATUS_BLOCKED, 4);
                    requestTimer();
                    return;
                }
                // Requested downloads are served one per pass, and each pass re-checks pause,
                // flush and block before serving the next.
                Object[] request = requests.poll();
                if (request != null) {
                    runRequested((Bundle) request[0], (EngineCallback) request[1]);
                    continue;
                }
                Bundle bundle = itemProvider == null ? null : itemProvider.getItemBundle();
                if (bundle == null) {
                    // The service tells the engine not to go on (not allowed to download now).
                    setStatus(STATUS_STOPPED, state == 0 ? 1 : state);
                    return;
                }
                Parcelable item = bundle.getParcelable("download_file_data");
                if (!(item instanceof DownloadAsset)) {
                    // Nothing to download, or only items that reached their error limits.
                    setStatus(STATUS_IDLE, 1);
                    return;
                }
                // A cellular allowance of zero or less blocks downloads on mobile data; a missing
                // key defaults to Double.MAX_VALUE, which sets no limit.
                if (isCellular() && bundle.getDouble("max_download_size_cellular", Double.MAX_VALUE) <= 0) {
                    setStatus(STATUS_BLOCKED, 4);
                    requestTimer();
                    return;
                }
                setStatus(STATUS_DOWNLOADING, 0);
                // A completed item goes straight to the next pass; for an incomplete one, the
                // branches below tell a stop from a failure.
                if (!runQueued((DownloadAsset) item)) {
                    if (interrupt || paused || flushing) {
                        // Stopped on purpose (pause, removal, setting change): look again.
                        continue;
                    }
                    // Failed (its error is recorded): the service's timer brings the next try.
                    setStatus(STATUS_IDLE, 1);
                    requestTimer();
                    return;
                }
            }
        } catch (Throwable t) {
            // An unexpected throwable reports state 5 (error) instead of escaping from the worker
            // task.
            Logger.error("Downloader loop failed: " + t.getMessage());
            setStatus(STATUS_STOPPED, 5);
        } finally {
            // Cleared before notifyCleanup, so a waiting cleanup listener sees the loop as
            // finished.
            loopScheduled.set(false);
            currentItemId = -1;
            notifyCleanup();
            // Reschedules when a wake or request came in after the pass's last check; without
            // this, a startEngine whose compareAndSet failed during the pass would be lost.
            if (!paused && !flushing && !released && (wakeRequested || !requests.isEmpty())) {
                startEngine();
            }
        }
    }

    /** Downloads one queued asset; false when it did not complete. */
    private boolean runQueued(DownloadAsset asset) {
        // Each queued asset gets a fresh meter, so its speed counts only its own bytes.
        currentItemId = asset.getId();
        currentMeter = new Meter(0);
        Bundle extras = new Bundle();
        extras.putParcelable("notification_file", asset);
        sendItemEvent(clientPackage + ".NOTIFICATION_DOWNLOAD_START", extras, asset);
        boolean done;
        try {
            done = download(asset, null);
        } catch (IOException e) {
            if (interrupt) {
                // stopped on purpose: the partial data stays for the next attempt.
                saveProgress(asset, null);
                return false;
            }
            Logger.warn("Download of asset " + asset.getId() + " failed: " + e.getMessage());
            // The error code is set before recordError, so the stored record and the STOPPED
            // broadcast carry the same reason.
            asset.setErrorCode(STOP_REASON_DOWNLOAD_ERROR);
            queue().recordError(asset);
            Bundle stopped = new Bundle();
            stopped.putParcelable("notification_file", asset);
            stopped.putInt("notification_download_stop_reason", STOP_REASON_DOWNLOAD_ERROR);
            sendItemEvent(clientPackage + ".NOTIFICATION_DOWNLOAD_STOPPED", stopped, asset);
            return false;
        }
        // A false result without an exception means fetch saw the interrupt; progress is saved so
        // the next attempt resumes.
        if (!done) {
            saveProgress(asset, null);
            return false;
        }
        queue().markDownloadComplete(asset);
        Bundle complete = new Bundle();
        complete.putParcelable("notification_file", asset);
        sendItemEvent(clientPackage + ".NOTIFICATION_DOWNLOAD_COMPLETE", complete, asset);
        return true;
    }

    /** Downloads one requested asset and reports to its observer. */
    private void runRequested(Bundle data, EngineCallback observer) {
        Parcelable item = data.getParcelable("download_file_data");
        if (!(item instanceof IAsset)) {
            return;
        }
        IAsset asset = (IAsset) item;
        setStatus(STATUS_DOWNLOADING, 0);
        try {
            // report() swallows observer exceptions, while the error path below calls the observer
            // directly.
            if (download(asset, observer)) {
                report(observer, EVENT_COMPLETE, asset);
            }
        } catch (IOException e) {
            // An interrupted request ends silently, with no event for its observer.
            if (interrupt) {
                return;
            }
            Logger.warn("Requested download failed: " + e.getMessage());
            VirtuosoEngineStatus engineStatus = new VirtuosoEngineStatus();
            engineStatus.setStatus(ENGINE_STATUS_ERROR);
            Bundle statusExtras = new Bundle();
            statusExtras.putParcelable("virtuoso_file", asset);
            engineStatus.setExtras(statusExtras);
            Bundle payload = new Bundle();
            payload.putParcelable("download_update_data", engineStatus);
            if (observer != null) {
                observer.onDownloadEvent(this, EVENT_ENGINE_STATUS, payload);
            }
        }
    }

    /**
     * Downloads the asset: the pending segments of a segmented asset, otherwise the single file at
     * its URL. True when it is complete; false when it was stopped; IOException on a failure.
     */
    private boolean download(IAsset asset, EngineCallback observer) throws IOException {
        // Segmented assets take their own path; any other asset needs a URL and a local file path.
        if (asset instanceof IEngVSegmentedFile) {
            return downloadSegments((IEngVSegmentedFile) asset, observer);
        }
        URL url = asset.getUrl();
        if (url == null) {
            throw new IOException("no URL for asset");
        }
        String path = asset instanceof IFile ? ((IFile) asset).getFilePath() : asset.getLocalPath();
        if (path == null || path.isEmpty()) {
            // No file name yet: the file goes under the download folder, in a folder of the asset.
            String base = registry == null ? null : registry.getBaseDestPath(context, settings);
            // Only a DownloadAsset can receive a generated path, since setFilePath is called on
            // it.
            if (base == null || base.isEmpty() || !(asset instanceof DownloadAsset)) {
                throw new IOException("no local path for asset");
            }
            String name = new File(url.getPath()).getName();
            // Example: base /dl, asset id abc and URL path /v/movie.mp4 give /dl/abc/movie.mp4; a
            // URL with an empty path gives /dl/abc/file.
            path = new File(new File(base, String.valueOf(asset.getAssetId())), name.isEmpty() ? "file" : name).getPath();
            ((DownloadAsset) asset).setFilePath(path);
        }
        // A one-element array lets the lambda update the time; starting at 0 means the first read
        // always reports.
        long[] lastReport = {0L};
        long total = fetch(url.toString(), new File(path), bytes -> {
            asset.setDownloadedBytes(bytes);
            long now = System.currentTimeMillis();
            if (now - lastReport[0] >= PROGRESS_INTERVAL_MS) {
                lastReport[0] = now;
                progress(asset, observer);
            }
        });
        // A result of -1 means interrupted; the bytes written so far stay in the file for a later
        // Range request.
        if (total < 0) {
            return false;
        }
        asset.setDownloadedBytes(total);
        // The size is filled in only when it is unknown (zero or less), from the fetched byte
        // count.
        if (asset instanceof DownloadAsset && asset.getSize() <= 0) {
            ((DownloadAsset) asset).setSize(total);
        }
        return true;
    }

    private boolean downloadSegments(IEngVSegmentedFile asset, EngineCallback observer) throws IOException {
        Context c = context;
        SegmentIterator it = asset.getSegmentIterator(c);
        if (it == null) {
            throw new IOException("segments of asset cannot be read");
        }
        // With zero allowed errors, or no provider, there is no early abort: every pending segment
        // is tried, and the method throws at the end if any failed.
        int maxErrors = itemProvider == null ? 0 : itemProvider.getMaxSegmentErrors();
        int errors = 0;
        // Starts from the stored count, so progress after a resume includes the segments finished
        // earlier.
        int downloaded = asset.getDownloadedCount();
        // At least 1, so an empty iterator cannot divide by zero. Example: 41 done of 200 gives
        // 20.5%.
        int total = Math.max(1, it.size());
        ArrayDeque<Segment> pending = new ArrayDeque<>();
        // All pending segments are collected and the iterator is closed before any network work,
        // even if reading throws.
        try {
            while (it.hasNext()) {
                Segment segment = it.next();
                if (segment != null && segment.isPendingDownload() && !segment.isExcluded() && !segment.isSkipped()) {
                    pending.add(segment);
                }
            }
        } finally {
            it.close();
        }
        long[] lastReport = {0L};
        for (Segment segment : pending) {
            // Checked between segments as well as inside fetch, so a stop that arrives between two
            // fetches still ends the run.
            if (interrupt) {
                return false;
            }
            segment.generateFilePath();
            segment.markStarted();
            try {
                // No byte listener: segmented assets report progress once per segment, not once
                // per buffer.
                long size = fetch(segment.getSourceUrl(), new File(segment.getFilePath()), null);
                if (size < 0) {
                    segment.setCompleted(false);
                    segment.save(c, false);
                    return false;
                }
                segment.setExpectedSize(size);
                segment.setCompleted(true);
                segment.save(c, true);
                downloaded++;
                asset.setDownloadedCount(downloaded);
                // min caps the value at 100 when the stored count already exceeds the iterator's
                // size.
                asset.updateProgress(Math.min(100.0, 100.0 * downloaded / total));
            } catch (IOException e) {
                if (interrupt) {
                    segment.setCompleted(false);
                    segment.save(c, false);
                    return false;
                }
                errors++;
                segment.setCompleted(false);
                // A failed segment is flagged and saved as incomplete, and the loop moves on to
                // the next one.
                segment.setFlagged(true);
                segment.save(c, false);
                Logger.warn("Segment download failed (" + errors + "): " + e.getMessage());
                // Example: with maxErrors 3, the third failure aborts and leaves the later
                // segments pending.
                if (maxErrors > 0 && errors >= maxErrors) {
                    throw new IOException("too many segment errors: " + errors);
                }
            }
            long now = System.currentTimeMillis();
            if (now - lastReport[0] >= PROGRESS_INTERVAL_MS) {
                lastReport[0] = now;
                progress(asset, observer);
            }
        }
        // The counts are refreshed after the whole list, including when some segments failed.
        asset.updateSegmentCounts();
        if (errors > 0) {
            throw new IOException(errors + " segments failed");
        }
        return true;
    }

    private interface ByteListener {
        void onBytes(long total);
    }

    /**
     * Fetches the URL into the file, resuming from the bytes already there. Returns the file's
     * size when complete, -1 when stopped (interrupt).
     */
    private long fetch(String url, File target, ByteListener listener) throws IOException {
        if (url == null) {
            throw new IOException("no URL");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        // The existing file length is the resume offset; 0 means a fresh download.
        long have = target.exists() ? target.length() : 0L;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(socketTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            boolean append;
            // Appends only when the server honours the Range with 206; any other 2xx sent the
            // whole body, so the file is rewritten from byte 0.
            if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                append = true;
            } else if (code == 416 && have > 0) {
                // The file already holds every byte.
                return have;
            } else if (code >= 200 && code < 300) {
                append = false;
                have = 0;
            } else {
                // Any other code fails the fetch, including 416 for an empty file.
                throw new IOException("HTTP " + code + " for " + url);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target, append)) {
                long total = have;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read: the bytes just read are dropped, while everything
                    // written before is flushed for the next Range request.
                    if (interrupt) {
                        out.flush();
                        return -1;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    // All three meters count every byte, from queued and requested downloads
                    // alike.
                    overallMeter.add(read);
                    windowedMeter.add(read);
                    currentMeter.add(read);
                    if (listener != null) {
                        listener.onBytes(total);
                    }
                }
                return total;
            } catch (InterruptedIOException e) {
                // A read timeout while interrupt is set counts as a stop; otherwise it propagates
                // as a failure.
                if (interrupt) {
                    return -1;
                }
                throw e;
            }
        } finally {
            // Runs on every exit, including the early 416 return.
            connection.disconnect();
        }
    }

    // ---- conditions --------------------------------------------------------------------------

    /** Why downloading cannot go on now, or null. */
    private String blockReason() {
        NetworkInfo info = activeNetwork();
        // Checked in order (connection, Wi-Fi only, roaming, battery); the first that applies is
        // returned.
        if (info == null || !info.isConnected()) {
            return "no network";
        }
        if (settings != null) {
            // Ethernet is allowed under Wi-Fi only.
            if (settings.isWifiOnly() && info.getType() != ConnectivityManager.TYPE_WIFI
                    && info.getType() != ConnectivityManager.TYPE_ETHERNET) {
                return "wifi only";
            }
            if (info.isRoaming() && !settings.isRoamingAllowed()) {
                return "roaming";
            }
            int threshold = settings.getBatteryThreshold();
            // Example: a threshold of 20 at level 19 blocks while unplugged; plugged in, or with a
            // threshold of 0, it never blocks.
            if (!powerConnected && threshold > 0 && batteryLevel < threshold) {
                return "battery below " + threshold + "%";
            }
        }
        return null;
    }

    private boolean isCellular() {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private void readBatteryState() {
        if (context == null) {
            return;
        }
        // A null receiver returns the sticky battery intent's last value without keeping a
        // registration.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                // Scaled to a percentage: level 150 on scale 200 gives 75.
                batteryLevel = level * 100 / scale;
            }
            powerConnected = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    }

    // ---- reporting ---------------------------------------------------------------------------

    private fs.AssetQueueSource queue() {
        return assetStore.getAssetQueueSource();
    }

    private void saveProgress(IAsset asset, EngineCallback observer) {
        // Only queued assets (no observer) are saved to the queue; requested ones are left to
        // their caller.
        if (observer == null && asset instanceof DownloadAsset && assetStore != null) {
            queue().updateDownloader((DownloadAsset) asset, false);
        }
    }

    private void progress(IAsset asset, EngineCallback observer) {
        // A requested download reports only to its observer; a queued one gets its speed set, its
        // progress saved and an UPDATE broadcast.
        if (observer != null) {
            report(observer, EVENT_PROGRESS, asset);
            return;
        }
        if (asset instanceof DownloadAsset) {
            DownloadAsset item = (DownloadAsset) asset;
            item.setSpeed(currentMeter.value());
            saveProgress(item, null);
        }
        Bundle extras = new Bundle();
        extras.putParcelable("notification_file", asset);
        sendItemEvent(clientPackage + ".NOTIFICATION_DOWNLOAD_UPDATE", extras, asset);
    }

    private void report(EngineCallback observer, int type, IAsset asset) {
        if (observer == null) {
            return;
        }
        Bundle payload = new Bundle();
        payload.putParcelable("download_update_data", asset);
        try {
            observer.onDownloadEvent(this, type, payload);
        } catch (Exception e) {
            Logger.warn("Download observer failed: " + e.getMessage());
        }
    }

    private void sendItemEvent(String action, Bundle extras, IAsset asset) {
        sendClientBroadcast(action, extras);
        // Each item event goes to the client broadcast and, when one is set, to the backplane
        // observer.
        if (helper != null && helper.getBackplaneObserver() != null) {
            helper.getBackplaneObserver().onAssetEvent(action, extras, asset);
        }
    }

    private void sendClientBroadcast(String action, Bundle extras) {
        try {
            BroadcastHelper.sendBroadcast(action, extras, ClientMessageReceiver.class);
        } catch (Exception e) {
            Logger.warn("Cannot send " + action + ": " + e.getMessage());
        }
    }

    /** Records the new status and state; a change of state is broadcast to the client. */
    private void setStatus(int newStatus, int newState) {
        status = newStatus;
        int old = state;
        state = newState;
        // Only state changes are broadcast: going from IDLE to a STOPPED that keeps state 1 sends
        // nothing.
        if (old != newState && clientPackage != null) {
            Bundle extras = new Bundle();
            extras.putInt("engineStatus", newState);
            sendClientBroadcast(clientPackage + ".virtuoso.intent.action.ENGINE_STATUS_UPDATE", extras);
        }
    }

    /**
     * Without a queue observer no timer is requested, and a blocked engine waits for another
     * trigger.
     */
    private void requestTimer() {
        if (helper != null && helper.getQueueObserver() != null) {
            helper.getQueueObserver().onTimerRequest();
        }
    }

    private static int positiveOr(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    /** Counts bytes over time: over all time (window 0), or over the last window milliseconds. */
    private static final class Meter implements Tally {
        /**
         * 0 means no eviction; otherwise samples older than window milliseconds are dropped.
         */
        private final long window;
        /**
         * Each sample is {time in ms, byte count} in arrival order, so eviction only ever looks at
         * the head.
         */
        private final ArrayDeque<long[]> samples = new ArrayDeque<>();
        private long bytes = 0;
        /**
         * 0 means no bytes have been seen yet, and value() returns 0 until the first add.
         */
        private long start = 0;

        Meter(long window) {
            this.window = window;
        }

        synchronized void add(long count) {
            long now = System.currentTimeMillis();
            if (start == 0) {
                start = now;
            }
            bytes += count;
            if (window > 0) {
                samples.addLast(new long[]{now, count});
                // Eviction here and in value keeps bytes equal to the sum of the samples left.
                while (!samples.isEmpty() && samples.peekFirst()[0] < now - window) {
                    bytes -= samples.removeFirst()[1];
                }
            }
        }

        /** Bytes per second. */
        @Override
        public synchronized double value() {
            if (start == 0) {
                return 0;
            }
            long now = System.currentTimeMillis();
            // The span is capped at the window. Example: 5,000,000 bytes in a 10 s window gives
            // 500,000 bytes/s; 1,000,000 bytes 2 s after the first byte also gives 500,000.
            long span = window > 0 ? Math.min(window, now - start) : now - start;
            if (window > 0) {
                while (!samples.isEmpty() && samples.peekFirst()[0] < now - window) {
                    bytes -= samples.removeFirst()[1];
                }
            }
            return span <= 0 ? 0 : bytes * 1000.0 / span;
        }
    }
}
