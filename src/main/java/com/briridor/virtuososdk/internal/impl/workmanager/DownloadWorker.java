/*
 * Drives background downloading from WorkManager by binding to the download service through
 * ServiceBinder. startWork() asks the remote side to start a background download and turns the
 * bind outcome into a WorkManager Result. onStopped() binds again to cancel, and
 * getForegroundInfoAsync() supplies the foreground notification. The shared executor taken at
 * construction runs ServiceBinder's work and the bind listener, which hands it back after mapping
 * the result.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.util.Log;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.download.ServiceBinder;
import app.download.ThrowingConsumer;
import ipc.ServiceInterface;
import app.ipc.ServiceRequestCallback;
import app.work.SharedExecutor;
import app.work.WorkScheduler;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.utility.CommonUtil;

import androidx.work.ForegroundInfo;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public class DownloadWorker extends ListenableWorker {

    /**
     * Created in the constructor with the shared executor; startWork() and onStopped() each bind
     * through it.
     */
    public ServiceBinder downloader;
    /**
     * May be null; startWork() then only logs, and getForegroundInfoAsync() falls back to the base
     * implementation.
     */
    public IForegroundNotificationProvider notificationProvider;

    /**
     * The shared executor is taken at construction and handed back only after a bind result has
     * been handled in startWork()'s bind listener.
     */
    public final ExecutorService executor = SharedExecutor.acquireExecutor();

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // The field initializer has already acquired the executor by this point, since field
        // initializers run before the constructor body.
        downloader = new ServiceBinder(context, executor);
        notificationProvider = CommonUtil.getNotificationProvider(getApplicationContext());
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        ListenableFuture<ForegroundInfo> futureInfo;
        if(notificationProvider == null) {
            Logger.warn("Cannot start downloader service for long running operations. Notification provider is missing.");
            futureInfo = super.getForegroundInfoAsync();
        } else {
            SettableFuture<ForegroundInfo> future = SettableFuture.create();
            // The notification is built on the handler thread, and the future completes only when
            // that posted task runs, so this method returns without blocking.
            CommonUtil.postOnHandler(() -> {
                Intent intent = new Intent();
                intent.setAction(Common.startServiceAction);
                Notification notification = notificationProvider.getForegroundServiceNotification(getApplicationContext(), null, intent);
                ForegroundInfo info;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ also takes a foreground service type; -1 uses the types declared in the manifest.
                    info = new ForegroundInfo(101, notification, -1);
                } else {
                    info = new ForegroundInfo(101, notification);
                }
                future.set(info);
            });

            futureInfo = future;
        }

        return futureInfo;
    }

    @Override
    public void onStopped() {
        // The base onStopped() runs first; the cancel bind's future is not kept, so its outcome is
        // neither awaited nor checked.
        super.onStopped();
        downloader.bind(new ThrowingConsumer<ServiceInterface>() {

            @Override
            public void deliver(@NonNull ServiceInterface remote, @NonNull ServiceRequestCallback listener) throws Throwable {
                remote.cancelBackgroundDownload(listener);
                Logger.debug("Stop execute finished");
            }
        });
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // A missing provider only logs here; the download request still goes ahead.
        if(notificationProvider == null) {
            Logger.warn("Cannot start downloader service for long running operations. Notification provider is missing.");
        }

        ListenableFuture<ServiceBinder.BindResult> bindFuture = downloader.bind(new ThrowingConsumer<ServiceInterface>() {

            @Override
            public void deliver(@NonNull ServiceInterface remote, @NonNull ServiceRequestCallback listener) throws Throwable {
                // 101 matches the notification id used in getForegroundInfoAsync().
                remote.requestBackgroundDownload(listener, 101);
            }
        });

        // Returned at once and completed later by the listener, so startWork() never blocks on the
        // bind.
        SettableFuture<Result> resultFuture = SettableFuture.create();
        // The listener runs on the shared executor only after bindFuture completes, so the get()
        // below returns without waiting.
        bindFuture.addListener(new Runnable() {

            @Override
            public void run() {
                try {
                    ServiceBinder.BindResult bind = bindFuture.get();
                    // The error flag picks which switch maps the status, so one status can mean
                    // different outcomes: status 1 without error falls to success, but with error
                    // gives failure plus a rescheduled download.
                    if(!bind.error) {
                        // Statuses without a case here complete resultFuture with Result.success()
                        // in this branch.
                        switch (bind.status) {
                            case 0: {
                                resultFuture.set(Result.success());
                                break;
                            }
                            // Status 7 queues another download with false and completes
                            // resultFuture with Result.success().
                            case 7: {
                                WorkScheduler scheduler = new WorkScheduler();
                                // This passes false where the error path for status 1 passes true;
                                // that argument is the only difference between the two
                                // reschedules.
                                scheduler.enqueueDownload(false);
                                resultFuture.set(Result.success());
                                break;
                            }
                            default:
                                resultFuture.set(Result.success());
                                break;
                        }
                    } else {
                        switch (bind.status) {
                            // Status 1 completes with Result.failure() and also queues a download with
                            // true.
                            case 1:
                            {
                                resultFuture.set(Result.failure());
                                WorkScheduler scheduler = new WorkScheduler();
                                scheduler.enqueueDownload(true);
                                break;
                            }
                            // Statuses 2 and 3 are handled identically: log, then Result.retry().
                            case 2: {
                                if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Remote service call failed with service side exception. Rescheduling. Original error: " + bind.message);
                                resultFuture.set(Result.retry());
                                break;
                            }
                            case 3: {
                                if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Remote service call failed with service side exception. Rescheduling. Original error: " + bind.message);
                                resultFuture.set(Result.retry());
                                break;
                            }
                            // Statuses 4, 5 and 8 all complete with Result.success(), the same as a
                            // successful status 0.
                            case 4:
                            case 5: {
                                resultFuture.set(Result.success());
                                break;
                            }
                            case 8: {
                                resultFuture.set(Result.success());
                                break;
                            }
                            default:
                                resultFuture.set(Result.retry());
                                break;
                        }
                    }
                    // Released here and again in the catch below, so each outcome returns the
                    // executor once.
                    SharedExecutor.releaseExecutor(executor);
                } catch (Exception e) {
                    // get() wraps a bind failure in an ExecutionException; its cause is passed on
                    // so WorkManager sees the underlying error, and the exception itself is used
                    // only when it has no cause.
                    Throwable cause = e.getCause();
                    if(cause == null) {
                        cause = e;
                    }
                    resultFuture.setException(cause);
                    SharedExecutor.releaseExecutor(executor);
                }
            }
        }, executor);

        return resultFuture;
    }
}
