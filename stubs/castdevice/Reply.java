/*
 * Stand-in for the pending results that the Cast framework's requests return (a
 * com.google.android.gms.common.api.PendingResult; not the vendor's code; written for this
 * project). The stand-in device answers at once, so the result is known when the request returns;
 * a result callback still gets it later, on the main looper, as the framework delivers it.
 */
package castdevice;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

public final class Reply<R extends Result> extends PendingResult<R> {
    private final R result;
    private boolean canceled;

    public Reply(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) callback.onResult(result);
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
