package future;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * A future whose result is set by the code that does the work: set (or setResult) completes it,
 * setException fails it, cancel cancels it. Listeners run as for any ListenableFuture.
 */
public class ResultFuture<V> extends AbstractFuture<V> {

    public static <V> ResultFuture<V> create() {
        return new ResultFuture<>();
    }

    public ResultFuture() {
    }

    /** Completes the future with the value; false when it was already done or cancelled. */
    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    /** Same as {@link #set}. */
    public boolean setResult(V value) {
        return set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
