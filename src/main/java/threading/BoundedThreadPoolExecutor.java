package threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool with a bounded work queue: when the queue is full further tasks go to the
 * rejected-execution handler the caller sets.
 */
public class BoundedThreadPoolExecutor extends ThreadPoolExecutor {
    /** Tasks that may wait in the queue. */
    public static final int QUEUE_CAPACITY = 100;

    public BoundedThreadPoolExecutor(int corePoolSize, int maxPoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY), threadFactory);
    }
}
