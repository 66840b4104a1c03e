package app.download;

import java.util.ArrayList;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import com.briridor.common.utility.Logger;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

/**
 * This class extends the basic future class with additional
 * functionality required by the binder connection process.
 *
 * This class allows for an arbitrary number of futures to be combined, with
 * resolution only occurring when all futures have been completed, with the
 * only restriction being that a future can only be completed once.
 *
 * Cancelling this class will cause any assigned future which has not completed
 * to cancel()
 */
public class BindFuture extends com.google.common.util.concurrent.AbstractFuture<ServiceBinder.BindResult> {

    // keep the result, we will set it once all latches are released.
    public ServiceBinder.BindResult result = null;

    // This listener will be attached to each future added to the latch list
    // it will be executed when any future transitions.
    public Runnable completion = new Runnable() {
        // Runs on every latch transition; it only acts once complete() has stored a value.
        @Override
        public void run() {
            // some future somewhere transitioned.
            // it may not be complete though
            if (result != null) {
                // a result is waiting, attempt to complete.
                complete(result);
            }
        }
    };

    // list of latches added
    public ArrayList<SettableFuture<Boolean>> latches = new ArrayList<>();

    public static BindFuture create() {
        return new BindFuture();

    }

    /**
     * A cancelled latch counts as finished. With no latches this returns true, so complete()
     * resolves at once.
     */
    public final synchronized boolean allDone() {
        for (SettableFuture<Boolean> future : latches) {
            if (!future.isDone() && !future.isCancelled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls set(true) on every pending latch; cancelled or finished latches are left unchanged.
     */
    public void releaseLatches() {
        for (SettableFuture<Boolean> future : latches) {
            if (!future.isDone() && !future.isCancelled()) {
                future.set(true);
            }
        }
    }

    /**
     * Create a new future for waiting.
     */
    /**
     * A result linked to a new latch, for work that completes through a future of its own:
     * setting or cancelling the result settles the latch with the same value, and releasing or
     * cancelling the latch settles the result.
     */
    public future.PendingResult<Boolean> newLinkedResult() {
        final SettableFuture<Boolean> latch = newLatch();
        final future.PendingResult<Boolean> linked = new future.PendingResult<>();
        linked.addListener(new Runnable() {
            @Override
            public void run() {
                if (linked.isCancelled()) {
                    latch.cancel(false);
                    return;
                }
                try {
                    latch.set(linked.get());
                } catch (Exception e) {
                    latch.set(false);
                }
            }
        }, MoreExecutors.directExecutor());
        latch.addListener(new Runnable() {
            @Override
            public void run() {
                if (latch.isCancelled()) {
                    linked.cancel(false);
                    return;
                }
                try {
                    linked.set(latch.get());
                } catch (Exception e) {
                    linked.set(false);
                }
            }
        }, MoreExecutors.directExecutor());
        return linked;
    }

    public SettableFuture<Boolean> newLatch() {
        // Each latch runs completion on every transition, so whichever latch settles last delivers
        // any stored result.
        SettableFuture<Boolean> latch = SettableFuture.create();

        // now listen to the latch so we can test if all are done
        latch.addListener(completion, MoreExecutors.directExecutor());

        // retain a copy
        latches.add(latch);

        return latch;
    }

    /**
     * This method will complete the future if all latches have attempted to resolve.
     * Otherwise the value is kept until the last latch transitions.
     *
     * If the value has no error and a status of 0, but any latch was cancelled or
     * released with false, the future is completed with status 7 instead.
     *
     * @param value The value to pass to the base to resolve
     * @return the base's result when completing, true when the value is kept
     */
    public synchronized boolean complete(@NullableDecl ServiceBinder.BindResult value) {
        // Stays true when the value is only stored for a later latch transition.
        boolean rc = true;

        if (allDone()) {
            // Cleared first, so a later run of completion does not try to complete again.
            result = null;
            // Only a clean result (status 0, no error) is checked against the latches; any other
            // result passes through unchanged.
            if (!value.error && value.status == 0) {
                boolean valid = true;
                try {
                    for (SettableFuture<Boolean> future : latches) {
                        // The isCancelled test comes first so get() is never reached on a
                        // cancelled latch; any latch holding false also downgrades the result.
                        if (future.isCancelled() || !future.get()) {
                            valid = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("Get throws exception while checking latch states");
                }
                if (!valid) {
                    // bind request as a whole was successful(status==0),
                    // but not all secondary futures completed successfully.
                    // mark this request as unsuccessful
                    value = new ServiceBinder.BindResult(7, "Secondary downloader not finished");
                }
            }
            // since we have received all callbacks, lets call the parent to complete
            rc = super.set(value);
        } else {
            // save the result
            result = value;
        }
        return rc;
    }


    /**
     * This overrides cancel and causes a request for cancel to
     * be propagated to any future that has not been resolved
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // cancel all latches that are still waiting
        for (SettableFuture<Boolean> future : latches) {
            // Only pending latches are cancelled; finished ones keep their values.
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
