package com.briridor.virtuososdk.internal.impl;

import android.util.Log;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;

import backplane.BackplaneActions;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import fs.AssetStore;
import fs.BackplaneSync;
import fs.KeyValueStore;
import fs.PowerMonitor;
import backplane2.ServerResponse;
import app.download3.DownloadStore;
import download.service.Monitor;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs backplane syncs under syncLock. Reminder syncs are rate limited, and retries are scheduled
 * with random jitter. Lock requests from external holders, keyed by hash, are serialized on
 * syncThread.
 */
public class BackplaneSyncManager implements BackplaneSync {

    /**
     * Client context to carry out application processing
     */
    public Context context;
    /**
     * Client identifier passed on when scheduling expiry
     */
    public String clientId;
    /**
     * Registration state of the SDK
     */
    public PowerMonitor registrationState;
    /**
     * Key/value store holding the sync times and the last failure reason
     */
    public KeyValueStore keyValueStore;
    /**
     * Store handed in on construction; not used by this class
     */
    public DownloadStore clientConfig;
    /**
     * Store passed on when scheduling expiry
     */
    public AssetStore syncConfig;
    /**
     * Clock providing the current time for sync bookkeeping
     */
    public Monitor clock;

    /**
     * Lock object to allow synchronizing of multiple requests to sync
     */
    public CnCReentrantLock syncLock;
    /**
     * Adds jitter when rescheduling backplane syncs
     */
    public Random random;
    /**
     * Hash of the external holder of the sync lock
     */
    public String syncLockOwner;

    /**
     * Handler used for synchronized lock operations. Created on its own
     * thread.
     */
    public Handler syncHandler;
    /**
     * The thread on which sync lock operations are performed. Kept alive as an object so it can be
     * killed on finalize of this object to prevent proliferation.
     */
    public HandlerThread syncThread;


    /**
     * Constructor
     * @param context the client context used to carry out application operations
     * @param clientId client identifier passed on when scheduling expiry
     * @param registrationState the registration state of the SDK
     * @param keyValueStore store for the sync times and failure reason
     * @param clientConfig store handed in on construction
     * @param syncConfig store passed on when scheduling expiry
     * @param clock clock providing the current time
     */
    public BackplaneSyncManager(Context context, String clientId, PowerMonitor registrationState,
                                KeyValueStore keyValueStore, DownloadStore clientConfig,
                                AssetStore syncConfig, Monitor clock) {
        super();
        this.context = context;
        this.clientId = clientId;
        this.registrationState = registrationState;
        this.keyValueStore = keyValueStore;
        this.clientConfig = clientConfig;
        this.syncConfig = syncConfig;
        this.clock = clock;
        this.syncLock = new CnCReentrantLock();
        this.random = new java.util.Random();
        this.syncLockOwner = null;

        // handler thread on which external sync lock operations are serialized
        syncThread = new HandlerThread("SyncLockThread");
        // The external lock is taken on syncThread, so only that thread can unlock it. That is why
        // releaseExternalLock and the 30 second auto-release are both posted to syncHandler.
        try {
            syncThread.start();
        } catch (IllegalStateException ise)
        {
            Logger.critical( "Failed to start message handler thread on sync manager. Sync lock will not operate.");
        }
        syncHandler = new Handler(syncThread.getLooper());
    }

    /*
    BackplaneSync
     */


    @Override
    public void acquireSyncLockFor(String lockHash) {
        final CountDownLatch latch = new CountDownLatch(1);
        syncHandler.post(new AcquireSyncLockTask(lockHash, latch));
        // paused to prevent outside calling code continuing until lock really acquired
        awaitLatch(latch, 30000);
    }


    @Override
    public void runSync(boolean force, boolean isReminder, boolean isLocked) {


        // Take the lock now or just in case the system tries to call a sync by some other concurrent method
        if (!isLocked)
        {
            if (Logger.isLoggable(Log.DEBUG))
            {
                Logger.debug( "Locking for sync " + System.currentTimeMillis());
            }
			this.syncLock.lock();
            if (Logger.isLoggable(Log.DEBUG))
            {
                Logger.debug( "Lock held for sync " + System.currentTimeMillis());
            }
        }
        else
        {
            // refresh the registration state
            registrationState.refresh();
        }

        // check to see if we've run lately
        String lastSyncStr = keyValueStore.getRegistryValue("lsync");
        String lastAttemptStr = keyValueStore.getRegistryValue("lattempt");

        try {
            // check to see if we really need to be doing this or not
            if(registrationState.getStatus() <= 0)
            {
                // we are not registered so ensure no further sync events will be triggered
                if (Logger.isLoggable(Log.DEBUG))
                {
                    Logger.debug( "Not syncing as not registered");
                }
                // remove the sync schedule
                ScheduledRequestWorker.cancelSyncSchedule(context);
                return;
            }

            // A missing or unparsable stored time counts as 0. This makes now - last huge, so a
            // reminder with no recorded sync always passes the 6 hour check.
            long now = clock.getElapsed();
            long last = 0;
            long atmpt = 0;

            if (null != lastSyncStr)
            {
                try
                {
                    last = Long.parseLong(lastSyncStr);
                }
                catch (NumberFormatException e) {
                    if (Logger.isLoggable(Log.DEBUG))
                    {
                        Logger.debug("Issue reading last sync time for reminder");
                    }

                }
            }
            if (null != lastAttemptStr)
            {
                try {
                    atmpt = Long.parseLong(lastAttemptStr);
                }
                catch (NumberFormatException e) {
                    if (Logger.isLoggable(Log.DEBUG))
                    {
                        Logger.debug("Issue reading last sync attempt time for reminder");
                    }

                }
            }
            // If this is reminder, then first check that its meant to be run
            // It could be delayed from when it got to the front of the lock queue
            if (isReminder && !force)
            {
                // An unforced reminder within 21600000 ms (6 h) of the last success is downgraded.
                // should_sync then becomes false.
                long diff = now - last;
                // only allowed to sync every 6 hours
                if (diff < 21600000L)
                {
                    Logger.debug( "Reminder sync cancelled below max sync interval");
                    isReminder = false;
                }
            }
            if (Logger.isLoggable(Log.DEBUG))
            {
                if (isReminder)
                {
                    Logger.debug( "Running backplane sync on max interval rule");
                }
            }
            // check to see that the attempt to sync falls inside of a reasonable interval
            boolean minLimit = (now - atmpt) < 900000L;
            // A forced non-reminder syncs regardless of minLimit. A reminder, forced or not, syncs
            // only when the last attempt is at least 15 min old. For example, force=true,
            // isReminder=true and minLimit=true gives no sync and a reschedule.
            boolean should_sync = (force && !isReminder) || (isReminder && !minLimit);
            // if we shouldn't sync regardless and we are a reminder we should reschedule the next
            // reminder to sync from the last attempt time. This is carrying out this act without
            // requiring additional network activity
            if (!should_sync && isReminder && minLimit)
            {
                // we need to reschedule
                long next = ((900000L - (now - atmpt)) / 1000) + 30; // reschedule
                scheduleBackplaneSync(next, false);
            }
            if (should_sync)
            {
                if (CommonUtil.NetworkDiagnostics.isNetworkConnected(context)) {

                    int httpStatus;
                    int errCode;
                    ServerResponse r;

                    // tag the network traffic of the sync
                    TrafficStats.setThreadStatsTag(-301989884);
                    r = BackplaneActions.syncBackplane(context, VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
                    // With no error details, the result is treated as httpStatus 404 and errCode
                    // -1. That lands in the final else branch, with a 12 h backoff. Only details
                    // reporting errorCode 0 count as success.
                    if (r.getServerError() == null || r.getServerError().getResponseData() == null) {
                        Logger.warn("Sync request failed with no server error response");
                        httpStatus = 404;
                        errCode = -1;
                    } else {
                        httpStatus = r.getServerError().getResponseData().getStatusCode() != null ? r.getServerError().getResponseData().getStatusCode() : 404;
                        errCode = r.getServerError().getResponseData().getResponseCode();
                    }
                    if (errCode != 0) {
                        //process errors in sync request
                        long retrySeconds = -1;
                        if (httpStatus == 200) {
                            // Under HTTP 200, only -10001 schedules a retry: 120 s when forced,
                            // otherwise 900 s. The other listed codes only log, unlisted codes do
                            // nothing, and retrySeconds stays -1.
                            switch (errCode) {
                                case -10001:
                                    Logger.warn("Backplane Sync not required because of untrusted clock.");
                                    // retry after a short delay
                                    retrySeconds = force ? 120L : 900L;
                                    break;
                                case -5:
                                    Logger.info("Backplane Sync not required because of unregistered device");
                                    break;
                                case -1:
                                    Logger.warn( "Backplane Sync not required because of server internal error.");
                                    break;
                                case -2:
                                    Logger.warn( "Backplane Sync not required because of invalid request reponse");
                                    break;
                                case -3:
                                    Logger.info("Backplane Sync not required because of invalid credentials");
                                    break;
                                case -10000:
                                    Logger.warn("Backplane Sync not required because of an unknown cause. Error code: " + errCode);
                                    break;
                            }
                        } else if (httpStatus == 598) {
                            if (Logger.isLoggable(Log.DEBUG))
                            {
                                Logger.debug("Sync could not connect");
                            }
                            keyValueStore.setRegistryValue("lsyncfail", "Fail");
                        } else if (httpStatus > 500) {
                            Logger.warn( "Backplane Sync not required because of server error - backing off for future attempt");
                            retrySeconds = 43200L;//back off 12 hrs and try again
                        } else {
                            //notify client of other error
                            retrySeconds = 43200L;//back off 12 hrs and try again
                            Logger.warn( "Backplane Sync not required because of an error other than network connectivity or server 500. Error code: " + httpStatus);
                        }

                        // -1 means no retry is scheduled.
                        if (retrySeconds >= 0)//failure attempt to resync
                        {
                            scheduleBackplaneSync(retrySeconds, force);
                        }
                    } else {
                        Logger.debug("Sync completed successfully");
                        // store the sync time and clear the failure reason because we succeeded
                        lastSyncStr = Long.toString(clock.getElapsed());
                        keyValueStore.setRegistryValue("lsync", lastSyncStr);
                        keyValueStore.setRegistryValue("lsyncfail", null);
                    }
                } else {
                    // network isn't connected
                    keyValueStore.setRegistryValue("lsyncfail", "Fail");
                    //prepare for retry to check is connectivity has come back on
                    if(force)
                    {
                        scheduleBackplaneSync(60L , true);
                    }
                }
                // Set and save the last time of attempt
                keyValueStore.setRegistryValue("lattempt", java.lang.Long.toString(now));

                ExpiryWorker.scheduleExpiryFromMain(context, clientId, syncConfig);
            }
            else {
                if (Logger.isLoggable(Log.DEBUG))
                {
                    Logger.debug("No sync: force: " + force + " reminder: " + isReminder + " minLimit: " + minLimit);
                }
            }
        } finally {
            if (!isLocked)
            {
                if (Logger.isLoggable(Log.DEBUG))
                {
                    Logger.debug( "Lock released for sync " + System.currentTimeMillis());
                }
                this.syncLock.unlock();
            }
        }
    }

    @Override
    public void releaseSyncLock()
    {
        try
        {
            // A no-op on a thread that does not hold the lock. Each call drops one hold, so
            // reentrant acquisitions need matching calls.
            if(syncLock.isHeldByCurrentThread())
            {
                syncLock.unlock();
            }
        }
        catch (Exception e)
        {
            Logger.error("Issue with releasing sync lock" + e.getMessage());
        }
    }

    @Override
    public void acquireSyncLock() {
        // Blocks the calling thread. Release it with releaseSyncLock from the same thread.
        syncLock.lock();
    }

    @Override
    public void releaseExternalLock(final String lockHash) {
        final CountDownLatch latch = new CountDownLatch(1);
        syncHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (syncHandler) {
                    try
                    {
                        // This runs on syncThread. If that thread no longer holds the lock, for
                        // example because the 30 s timeout already released it, this returns
                        // quietly, and the finally block still counts down the latch.
                        if(!syncLock.isHeldByCurrentThread()) return;
                        // Only the hash that took the lock may release it. A null or different
                        // hash is logged and the lock is kept.
                        if(lockHash != null && lockHash.equals(syncLockOwner))
                        {
                            syncLockOwner = null;
                            syncLock.unlock();
                        }
                        else
                        {
                            Logger.error("External Sync Lock Released on different hash to lock!");
                        }
                    } catch (Exception e)
                    {
                        Logger.error("Issue with releasing sync lock" + e.getMessage());
                    }
                    finally {
                        try {
                            latch.countDown();
                        } catch (IllegalMonitorStateException imse){}
                    }
                } // synch
            }
        });
        // Returns after at most 5 s even if the release task has not run.
        awaitLatch(latch, 5000L); // 5 seconds max
    }

    /**
     * Schedules a backplane sync after about the given delay, plus up to 180 seconds of jitter.
     * @param candidateNextSyncAt delay from now in seconds before the next sync
     * @param requestNetwork flag passed on to the scheduled request
     */
    public final void scheduleBackplaneSync(long candidateNextSyncAt, boolean requestNetwork)
    {
        if (Logger.isLoggable(Log.DEBUG))
        {
            Logger.debug("in backplaneSyncAtDelayApprox " + candidateNextSyncAt);
        }
        // nextInt(180) adds 0 to 179 in the same units as candidateNextSyncAt. For example, 60
        // becomes 60 to 239.
        long calculatedDelayRand = candidateNextSyncAt + random.nextInt(180);
        if(!ScheduledRequestWorker.runSyncNow(context, requestNetwork, calculatedDelayRand)) {
            if (Logger.isLoggable(Log.DEBUG))
            {
                Logger.debug("Failed to reschedule sync with delay after failure.");
            }
        }
    }

    @Override
    public void finalize()
    {
        try {
            // Quits the looper so that syncThread ends once this manager is collected.
            syncThread.quit();
        }
        catch (Exception e){}
    }

    public void awaitLatch(CountDownLatch latch, long maxTime)
    {
        try
        {
            // The result of await is ignored. Callers resume after maxTime whether or not the
            // latch was counted down.
            latch.await(maxTime, TimeUnit.MILLISECONDS); // wait until we have the lock before returning
        }
        catch (InterruptedException ie)
        {
            Logger.error("Issue with waiting on lock handler" + ie.getMessage());
        }

    }

    /**
     * Runnable for carrying out a locking operation on the synchronized handler thread
     */
    public class AcquireSyncLockTask implements Runnable {
        public String lockHash;
        public final CountDownLatch latch;

        public AcquireSyncLockTask(String hash, CountDownLatch latch)
        {
            super();
            this.lockHash = hash;
            this.latch = latch;
        }

        @Override
        public void run() {
            synchronized (syncHandler) {
                boolean rescheduled = false;
                try
                {
                    if(syncLock.isLocked() && syncLock.isHeldByCurrentThread() && lockHash != null && !lockHash.equals(syncLockOwner))
                    {
                        // held for another hash, try again in two seconds
                        syncHandler.postDelayed(new AcquireSyncLockTask(lockHash, latch), 2000L);
                        rescheduled = true;
                    }
                    else
                    {
                        // take the lock for this hash
                        syncLock.lock();
                        syncLockOwner = lockHash;
                        final String ownerHash = lockHash;

                        // release the lock automatically after 30 seconds in case the holder never releases it
                        syncHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Synchronize call on the hander to match normal synchronization
                                synchronized (syncHandler) {
                                    if (syncLock.isHeldByCurrentThread()
                                            && (syncLockOwner == null || syncLockOwner.equals(ownerHash))) {
                                        syncLockOwner = null;
                                        syncLock.unlock();
                                    }
                                }
                            }
                        }, 30000L);
                    }
                } catch (Exception ie)
                {
                    Logger.error("Issue with acquiring sync lock" + ie.getMessage());
                }
                finally {
                    try {
                        if (!rescheduled) {
                            latch.countDown();
                        }
                    } catch (IllegalMonitorStateException imse){}
                }
            }
        }
    }
}
