/*
 * Serves the binder interface through which clients ask the service to start, cancel, pause or
 * resume downloads and read downloader state and throughput. A background download request runs as
 * a future obtained from VirtuosoService. The static workerFuture, guarded by workerLock, allows
 * at most one such worker at a time across all binder instances, and a listener on a single-thread
 * executor clears it once the worker ends. Each request and cancel outcome reaches the caller's
 * ServiceRequestCallback as a status code and message through forwardSuccess or forwardFailure.
 * setService must be called first; until then a request reports status 3, and pause, resume, state
 * and throughput calls do nothing or return 0.
 */
package com.briridor.virtuososdk.service;

import android.util.Log;
import android.os.RemoteException;

import com.briridor.common.utility.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import engine.Downloader;
import ipc.ServiceInterface;
import app.ipc.ServiceRequestCallback;
import app.download.ServiceBinder.BindResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A binder service for requesting background downloading to be started
 * */
public class BackgroundDownloadBinder extends ServiceInterface.Stub {
    /**
     * Null until setService is called; the request, pause, resume, state and throughput methods
     * check it before use, cancelBackgroundDownload does not need it.
     */
    public VirtuosoService service;
    /**
     * Single thread on which each worker's completion listener runs, so result delivery and the
     * clearing of workerFuture happen one at a time.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so the one-worker limit spans every binder instance; the request, cancel and
     * completion paths read and write it only under workerLock.
     */
    public static ListenableFuture<BindResult> workerFuture;

    public final static Object workerLock = new Object();

    public BackgroundDownloadBinder() {
    }

    public void setService(VirtuosoService service) {
        this.service = service;
    }

    /**
     * Starts a background downloader worker and reports its result through the callback
     */
    @Override
    public void requestBackgroundDownload(final ServiceRequestCallback callback, final int flags) throws RemoteException {
        BindResult bindResult = null;
        if (service != null) {
            // A worker starts only when the foreground service cannot be used: if
            // foregroundAvailable is false the probe is skipped by short-circuit, otherwise
            // ensureServiceAvailable tries a foreground start and, if that succeeds, the request
            // ends with status 4.
            if (!VirtuosoService.foregroundAvailable.get() || !ensureServiceAvailable()) {
                synchronized (workerLock) {
                    // A non-null future means a worker is still running; the check and the
                    // assignment share the lock with cancel and the completion listener, so two
                    // requests cannot both start a worker.
                    if (workerFuture == null) {
                        try {
                            workerFuture = service.startBackgroundDownload(flags);
                            workerFuture.addListener(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // get on a cancelled future would throw
                                        // CancellationException, which is not caught below, so
                                        // cancellation is checked first and reported as a
                                        // completed request with status 7.
                                        if (workerFuture.isCancelled()) {
                                            forwardSuccess(callback, new BindResult(7, "Cancelled"));
                                        } else {
                                            BindResult result = workerFuture.get();
                                            forwardSuccess(callback, result);
                                        }
                                    } catch (InterruptedException | ExecutionException e) {
                                        Logger.warn("Issue fetching result for downloader worker" + e.getMessage());
                                        forwardFailure(callback,new BindResult(2, e.getMessage()));
                                    } finally {
                                        // Clearing in finally and under the lock lets the next
                                        // request start a worker whatever the outcome.
                                        synchronized (workerLock) {
                                            workerFuture = null;
                                        }
                                    }
                                }
                            }, executor);
                            // The listener answers the callback later, so the forwardFailure at
                            // the end of the method is skipped.
                            return;
                        } catch (Throwable e) {
                            Logger.error("Exception handled in starting background downloading request. Background downloads will not work: " + e.getMessage());
                            // Any other throwable becomes the cause of a new RemoteException, so
                            // the method only throws the type it declares.
                            if (e instanceof RemoteException) { throw e; }
                            RemoteException re = new RemoteException();
                            re.initCause(e);throw re;
                        }
                    } else {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.debug("Background download requested when download already ongoing");
                        }
                        // A second request while a worker runs fails with status 5 and leaves the
                        // running worker untouched.
                        forwardFailure(callback, new BindResult(5, "Download already ongoing"));
                        return;
                    }
                }
            } else {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Background download requested when foreground service available");
                }
                bindResult = new BindResult(4, "Foreground available");
            }
        } else {
            Logger.error("BackgroundDownloadRequest arrived at binder interface without service access");
            bindResult = new BindResult(3, "Service unavailable");
        }
        // Reached only on the status 4 or status 3 paths; both set bindResult, so it is never null
        // here.
        forwardFailure(callback, bindResult);
    }


    @Override
    public void cancelBackgroundDownload(ServiceRequestCallback callback) throws RemoteException {
        boolean didCancel = false;
        synchronized (workerLock) {
            if (workerFuture != null) {
                // didCancel records only that a worker was registered; the return value of cancel
                // is just logged, so the caller gets status 0 even if the future had already
                // finished.
                didCancel = true;
                // Interrupts the worker; the completion listener then sees isCancelled and sends
                // status 7 to the callback of the original request.
                boolean result = workerFuture.cancel(true);
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Background cancel request result: " + result);
                }
            }
        }
        if (didCancel) {
            forwardSuccess(callback, new BindResult(0, "OK"));
        } else {
            forwardFailure(callback, new BindResult(6, "Cannot cancel download, not running"));
        }
    }
    /**
     * A RemoteException from the callback, such as when the calling process has gone away, is
     * logged and swallowed, so it never reaches the worker listener or the binder call.
     */
    public final void forwardFailure(ServiceRequestCallback callback, BindResult bindResult) {
        try {
            callback.onRequestFailed(bindResult.status, bindResult.message);

        } catch (RemoteException ex) {
            Logger.error("Issue reporting failure from worker callback: " + ex.getMessage());
        }
    }

    public final void forwardSuccess(ServiceRequestCallback callback, BindResult result) {
        try {
            callback.onRequestComplete(result.status, result.message);
        } catch (RemoteException ex) {
            Logger.error("Issue reporting success from worker callback: " + ex.getMessage());
        }
    }

    /**
     * Probes whether the foreground service can start: a successful start with argument false is
     * undone at once by leaveForeground, and true is returned so the background request is turned
     * down.
     */
    public final boolean ensureServiceAvailable() {
        if (service.startForegroundService(false)) {
            service.leaveForeground();
            return true;
        }
        return false;
    }
    @Override
    public void pauseDownloads() throws RemoteException
    {
        if(service == null)
            return;

        if(Logger.isLoggable(Log.DEBUG)) {Logger.debug("pauseDownloads");}

        // The service leaves the foreground before the downloader is paused; the registry then
        // gets "2", which resumeDownloads overwrites with "1", so the stored value follows the
        // last pause or resume call.
        service.leaveForegroundOnPause();

        Downloader downloader = service.getDownloader();
        if(downloader!=null)
            downloader.pause();

        service.registry.setRegistryValue("downloader_init_state", "2");
        return;
    }

    @Override
    public void resumeDownloads() throws RemoteException
    {

        if(service == null)
            return;

        if(Logger.isLoggable(Log.DEBUG)) {Logger.debug("resumeDownloads");}

        // The service returns to the foreground only when the registration status is 1 and it is
        // enabled; a status code of 3 separately triggers a backplane sync before the downloader
        // resumes.
        if(service.clientRegistration.getStatus() == 1 && service.clientRegistration.isEnabled()) {
            service.resumeForegroundOnResume();
        }

        if(service.clientRegistration.getStatusCode() == 3)
        {
            service.syncBackplane(true, false);
        }

        Downloader downloader = service.getDownloader();
        if(downloader!=null)
            downloader.resume();

        service.registry.setRegistryValue("downloader_init_state", "1");

        return;
    }


    @Override
    public int getDownloaderState()
    {
        // 0 is returned without a service; 1 is also returned when no downloader exists yet.
        if (service == null)
            return 0;

        Downloader downloader = service.getDownloader();
        int result = downloader == null?1:downloader.getState();
        // State 6 is reported as 1 when the registration status is 4: downloader state 6 with
        // status 4 gives 1, with status 2 it stays 6, and any exception from the check keeps 6.
        if (result == 6) {
            try {
                if (service.clientRegistration.getStatus()==4)
                    result = 1;
            } catch(Exception e) {}
        }
        return result;
    }

    @Override
    public double getCurrentThroughput() throws RemoteException
    {
        // Each throughput getter returns 0 when the service or downloader is absent, otherwise the
        // value of the matching tally: current, overall or windowed.
        if (service == null)
            return 0;

        Downloader downloader = service.getDownloader();

        if (downloader == null)
            return 0;
        return downloader.getCurrentTally().value();
    }

    @Override
    public double getOverallThroughput() throws RemoteException
    {
        if (service == null)
            return 0;

        Downloader downloader = service.getDownloader();

        if (downloader == null)
            return 0;
        return downloader.getOverallTally().value();
    }

    @Override
    public double getWindowedThroughput() throws RemoteException
    {
        if (service == null)
            return 0;

        Downloader downloader = service.getDownloader();

        if (downloader == null)
            return 0;
        return downloader.getWindowedTally().value();
    }

    /**
     * These static accessors do not take workerLock; request, cancel and the completion listener
     * touch workerFuture only while holding it, so other callers must hold getWorkerLock() to keep
     * the one-worker rule.
     */
    public static ListenableFuture getWorkerFuture() {
        return workerFuture;
    }

    /**
     * Static forms of forwardSuccess and forwardFailure that dispatch through the given binder
     * instance.
     */
    public static void dispatchSuccess(BackgroundDownloadBinder binder, ServiceRequestCallback callback, BindResult result) {
        binder.forwardSuccess(callback, result);
    }

    public static Object getWorkerLock() {
        return workerLock;
    }

    public static ListenableFuture setWorkerFuture(ListenableFuture future) {
        workerFuture = future;
        return future;
    }

    public static void dispatchFailure(BackgroundDownloadBinder binder, ServiceRequestCallback callback, BindResult result) {
        binder.forwardFailure(callback, result);
    }
}
