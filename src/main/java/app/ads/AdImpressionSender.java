/*
 * Delivers stored ad impressions over HTTP, either one at a time on a single background thread or
 * all at once on the caller's thread. When delivery cannot happen now, it falls back to a
 * WorkManager job. send wraps an impression in an ImpressionTask and submits it to the executor;
 * the task reads the cached networkAvailable flag, calls deliverImpression, then deletes the
 * impression on success or saves it for retry. When offline, the task saves the impression and
 * calls scheduleImpressionWorker, which queues a tagged worker only while no other tagged worker
 * is unfinished. The networkAvailable flag is shared by send, the tasks and deliverImpression,
 * which refreshes it after I/O errors.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.ads.AdImpressionWorker;

import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import r8.g_2;

import threading.BoundedThreadPoolExecutor;
import threading.NamedThreadFactory;

/**
 * Handles sending ad impressions
 */
public class AdImpressionSender {
    
    /**
     * Creates a new ad impression sender
     * @param context context
     */
    public AdImpressionSender(Context context) {
        this.context = context;
        // Set up and check network availability
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network state is sampled here once, then refreshed later by send while it is false
        // and by deliverImpression after an IOException.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        networkAvailable = info != null && info.isAvailable();

        // set up the http client
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectionPool(new ConnectionPool(3, 20, TimeUnit.SECONDS));
        com.briridor.common.utility.SdkConfig.applyProxy(builder);
        // The client keeps up to three idle connections for twenty seconds and does not retry
        // failed connections itself, so a connection failure reaches deliverImpression as an
        // IOException and the impression is kept for a later attempt.
        httpClient = builder.build();
        
        // setup a single thread for these.
        NamedThreadFactory tf = new NamedThreadFactory("adsender", 4);
        // One core and one maximum thread, so at most one delivery runs at a time.
        ThreadPoolExecutor pool = new BoundedThreadPoolExecutor(1, 1, tf);
        executor = pool;
        // A task the pool refuses is only logged and never run, so this class neither delivers nor
        // saves its impression.
        pool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, final ThreadPoolExecutor executor) {
                Logger.warn("Rejected a ad impression task: " + r);
            }
        });
    }

    /**
     * A task to send impressions on
     */
    public static class ImpressionTask implements Runnable {
        public AdImpressionSender sender;
        public final AdImpression impression;

        public ImpressionTask(AdImpressionSender sender, AdImpression impression) {
            this.sender = sender;
            this.impression = impression;
        }

        @Override
        public void run() {
            // Reads the sender's cached flag rather than asking the system, so it sees whatever
            // send or deliverImpression last stored.
            if (checkNetworkAvailable(sender)) {
                // A true result also covers an empty URL and a 4xx reply; both cases delete the
                // impression instead of retrying it.
                if (sender.deliverImpression(impression)) {
                    impression.delete();
                } else {
                    // Saved again so the impression stays stored for a later attempt.
                    impression.save();
                }
            } else {
                // still no network access - try again later
                impression.getUrl();
                // Saving before scheduling matters, because scheduleImpressionWorker only queues a
                // worker when AdImpression.loadAll returns something.
                impression.save();
                // Schedule a worker in the future to retry sending this
                AdImpressionSender.scheduleImpressionWorker(AdImpressionSender.getContext(sender), false);

            }
            // Releases the sender once the task has finished.
            sender = null;
        }
    }

    public static boolean checkNetworkAvailable(AdImpressionSender sender) {
        return sender.isNetworkAvailable();
    }

    public static Context getContext(AdImpressionSender sender) {
        return sender.context;
    }

    /**
     * Sends the impression for processing
     * @param impression impression to send
     */
    public void send(AdImpression impression) {
        // The flag is refreshed only while it is false; once true, it stays true until
        // deliverImpression sees an IOException while the system reports no usable network.
        if (!networkAvailable) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            networkAvailable = info != null && info.isAvailable();
        }

        // Each call creates its own task, so submitting the same impression twice delivers it
        // twice.
        ImpressionTask t = new ImpressionTask(this, impression);
        executor.submit(t);
    }

    /**
     * compat selects the multiprocess RemoteWorkManager instead of the local WorkManager, for both
     * the query and the enqueue.
     */
    public static void scheduleImpressionWorker(Context context, boolean compat) {
        try {
            List<AdImpression> impressions =  AdImpression.loadAll();
            // With nothing stored there is nothing for a worker to send, so no work is queued.
            if (!impressions.isEmpty()) {
                // Check if there is a worker already queued that has not finished
                WorkQuery request = WorkQuery.Builder
                        .fromTags(Collections.singletonList("ad_impression_worker"))
                        .build();
                Future<List<WorkInfo>> outstandingWorkers = compat ? androidx.work.multiprocess.RemoteWorkManager.getInstance(context).getWorkInfos(request) : WorkManager.getInstance(context).getWorkInfos(request);

                // get() blocks the calling thread until the query completes; a failure or
                // interruption here lands in the catch below and no worker is queued.
                List<WorkInfo> workers = outstandingWorkers.get();
                boolean queueWorker = true;
                // Example: tagged workers in ENQUEUED and SUCCEEDED states; the ENQUEUED one is
                // unfinished, so queueWorker becomes false and nothing new is queued.
                if (workers != null && workers.size() > 0) {
                    boolean outstanding = false;
                    for(WorkInfo workInfo : workers) {
                        if (workInfo != null) {
                            // A worker whose getState().isFinished() is false counts as outstanding and prevents
                            // queueing another.
                            if (!workInfo.getState().isFinished()) {
                                outstanding = true;
                                break;
                            }
                        }
                    }
                    if (outstanding)
                        queueWorker = false;
                }
                if (queueWorker) {
                    // The worker waits for a connected network and a battery that is not low, and
                    // it carries the same tag the query above looks for, so the next call counts
                    // it as outstanding.
                    androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true)
                            .build();
                    WorkRequest worker = new OneTimeWorkRequest.Builder(AdImpressionWorker.class)
                            .setConstraints(constraints)
                            .addTag("ad_impression_worker")
                            .build();
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Creating new impressions worker: " + worker.getId().toString());
                    }
                    if (compat)
                        androidx.work.multiprocess.RemoteWorkManager.getInstance(context).enqueue(worker);
                    else
                        WorkManager.getInstance(context).enqueue(worker);
                }
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers such as ImpressionTask.run never
            // see an exception from here.
            Logger.warn("Caught exception while queueing impressions worker", e);
        }

    }

    public final boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public boolean deliverImpression(AdImpression impression) {
        // True means the impression should be removed, not only that the server accepted it; false
        // means keep it for retry.
        boolean delivered = false;
        String urlStr = impression.getUrl();
        if (TextUtils.isEmpty(urlStr)) {
            Logger.error("Failed to deliver ad impression, missing details, type: " + impression.getImpressionType() + ", id: " + impression.getImpressionId());
            // An impression with no URL can never be sent, so it is reported as delivered to stop
            // endless retries.
            delivered = true;
        } else {
            Request request = new Request.Builder()
                    .url(urlStr)
                    .build();
            try {
                Call call = httpClient.newCall(request);
                // isSuccessful below is true only for codes 200 to 299 of the response obtained
                // from g_2.b.
                Response response = g_2.b(call);
                delivered = response.isSuccessful();
                if (!delivered) {
                    int code = response.code();
                    ResponseBody body = response.body();
                    if(body != null)  response.close();
                    // Client errors are final: for example, 404 sets delivered to true and the
                    // impression is deleted, while 503 leaves it false and the impression is saved
                    // for another try.
                    if ((code >= 400) && (code < 500)) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("Ad impression failed with code: " + code + " - not retrying");
                        }
                        delivered = true;
                    } else {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.debug("Ad impression failed with code : " + code + " , " + urlStr);
                        }
                    }
                } else {
                    // Closing the successful response releases its connection back to the pool.
                    response.close();
                }

            } catch (IOException e) {
                try {
                    // An I/O failure may mean the network dropped, so the shared flag is refreshed
                    // here; delivered stays false and the impression is kept.
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    networkAvailable = info != null && info.isAvailable();
                    if (networkAvailable)
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.debug("Ad impression failed with IO Exception " + e.getMessage());
                        }
                } catch (Exception ex) {
                    // If the connectivity check fails, the flag keeps its previous value.
                    Logger.warn("Error checking connectivity");
                }
            } catch (IllegalStateException e) {
                // This path also leaves delivered false, so the impression is retried later.
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Ad impression failed with illegal state " + e.getMessage());
                }
            }
        }
        return delivered;
    }

    // returns whether all the impressions were successfully delivered
    public boolean deliverAllImpressions() {
        boolean result = true;
        // Runs on the calling thread, not the executor, and sends the stored impressions one after
        // another.
        List<AdImpression> impressions = AdImpression.loadAll();
        if (impressions.size() > 0) {
            // Reads the cached flag; when it reports no network, nothing is sent and the result
            // stays true, as it does when nothing is stored.
            if (isNetworkAvailable()) {
                for (AdImpression impression : impressions) {
                    boolean deliverStatus = deliverImpression(impression);
                    if (deliverStatus) {
                        impression.delete();
                    } else {
                        // One failure makes the result false but does not stop the loop, so the
                        // remaining impressions are still tried.
                        impression.save();
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public Context context;
    /**
     * Shared between the threads that call send and the executor thread that runs the tasks.
     */
    public boolean networkAvailable;
    public ConnectivityManager connectivityManager;
    public final OkHttpClient httpClient;
    /**
     * The single-thread pool set up in the constructor; send is its only submitter here.
     */
    public ExecutorService executor;
}
