/*
 * Shares one single-thread executor across callers through a reference count guarded by a single
 * lock. acquireExecutor creates the executor on first use or bumps the count, and releaseExecutor
 * decrements it and shuts the executor down at zero. The executor is held only through a
 * SoftReference, so getExecutor can return null after collection. In that case acquire builds a
 * fresh one and restarts the count at one.
 */
package app.work;

import com.briridor.common.utility.Logger;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharedExecutor {

    public static SoftReference<ExecutorService> executorRef;
    public static int refCount;
    public static final Object lock = new Object();

    public static ExecutorService getExecutor() {
        synchronized(lock) {
            if (executorRef != null) {
                return executorRef.get();
            }
            return null;
        }
    }

    public static void createExecutor() {
        synchronized(lock) {
            // Returns early when a live executor exists, so repeated calls never replace it.
            ExecutorService executor = executorRef != null ? executorRef.get() : null;
            if (executor != null) {
                return;
            }

            executor = Executors.newSingleThreadExecutor();
            executorRef = new SoftReference<>(executor);
        }
    }

    public static ExecutorService acquireExecutor() {
        synchronized(lock) {
            ExecutorService executor = getExecutor();
            if (executor == null) {
                // create a new one
                createExecutor();
                executor = getExecutor();
                refCount = 1;
            } else {
                ++refCount;
            }
            return executor;
        }
    }

    public static void releaseExecutor(ExecutorService executor) {
        synchronized (lock) {
            ExecutorService e = getExecutor();
            // Matches by hashCode against the current shared executor; any other executor is shut
            // down directly without touching the count.
            if (e != null && e.hashCode() == executor.hashCode()) {
                --refCount;
                if (refCount == 0) {
                    e.shutdown();
                    // Clearing the reference makes the next acquire create a new executor.
                    executorRef = null;
                } else if (refCount < 0) {
                    Logger.warn("Over-releasing executor in download worker!");
                }
            } else {
                Logger.warn("Releasing untracked executor in download worker");
                try {
                    executor.shutdown();
                } catch (Exception ignored) {
                    // ignored
                }
            }
        }
    }

}
