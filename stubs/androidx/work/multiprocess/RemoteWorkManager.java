// Stand-in for androidx.work.multiprocess.RemoteWorkManager (work-multiprocess, not served here).
// Not the library's code; written for this project. It keeps only the members the project calls and
// delegates each to the in-process WorkManager, so work enqueued "remotely" still runs.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;

public final class RemoteWorkManager {
    private final WorkManager delegate;

    private RemoteWorkManager(WorkManager delegate) {
        this.delegate = delegate;
    }

    public static RemoteWorkManager getInstance(Context context) {
        return new RemoteWorkManager(WorkManager.getInstance(context));
    }

    public ListenableFuture<Void> enqueue(WorkRequest request) {
        return done(delegate.enqueue(request));
    }

    public ListenableFuture<Void> enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        return done(delegate.enqueueUniqueWork(uniqueWorkName, policy, request));
    }

    public ListenableFuture<Void> cancelAllWorkByTag(String tag) {
        return done(delegate.cancelAllWorkByTag(tag));
    }

    public ListenableFuture<Void> cancelUniqueWork(String uniqueWorkName) {
        return done(delegate.cancelUniqueWork(uniqueWorkName));
    }

    public ListenableFuture<List<WorkInfo>> getWorkInfos(WorkQuery query) {
        return delegate.getWorkInfos(query);
    }

    private static ListenableFuture<Void> done(Operation operation) {
        return Futures.transform(operation.getResult(), state -> (Void) null, MoreExecutors.directExecutor());
    }
}
