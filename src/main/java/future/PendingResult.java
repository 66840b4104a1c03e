package future;

/**
 * A result that another future waits on: the owner (for example the download service's bind
 * future) links it to its own completion, the worker sets it when its part is done.
 */
public class PendingResult<V> extends ResultFuture<V> {

    public PendingResult() {
    }
}
