package threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool whose listener hears each step of a task: enqueue (and may refuse it), submit,
 * thread creation, before and after execution, failure and removal.
 */
public class ObservableThreadPoolExecutor extends ThreadPoolExecutor {

    /** Hears the pool's tasks; every method is called on the thread doing the step. */
    public interface Listener {
        /** A task was asked to be removed; true keeps it in the queue. */
        boolean onRemove(Runnable r);

        /** A task is about to be queued; false refuses it (it goes to the rejection handler). */
        boolean onEnqueue(Runnable r);

        void onBeforeExecute(Runnable r, Thread t);

        void onThreadCreated(Thread t, Runnable r);

        void onAfterExecute(Runnable r, Throwable ex);

        void onSubmit(Runnable r, Future<?> f);

        /** A task ended with an exception; true when the listener handled it. */
        boolean onFailure(Runnable r, Throwable ex);
    }

    private volatile Listener listener;

    public ObservableThreadPoolExecutor(int corePoolSize, int maxPoolSize, final ThreadFactory threadFactory,
                                        BlockingQueue<Runnable> queue) {
        super(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, queue);
        setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = threadFactory.newThread(r);
                Listener l = listener;
                if (l != null && t != null)
                    l.onThreadCreated(t, r);
                return t;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public void execute(Runnable command) {
        Listener l = listener;
        if (l != null && !l.onEnqueue(command)) {
            getRejectedExecutionHandler().rejectedExecution(command, this);
            return;
        }
        super.execute(command);
    }

    @Override
    public Future<?> submit(Runnable task) {
        Future<?> f = super.submit(task);
        Listener l = listener;
        if (l != null)
            l.onSubmit(task, f);
        return f;
    }

    @Override
    public boolean remove(Runnable task) {
        Listener l = listener;
        if (l != null && l.onRemove(task))
            return false;
        return super.remove(task);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        Listener l = listener;
        if (l != null)
            l.onBeforeExecute(r, t);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Listener l = listener;
        if (l != null) {
            if (t != null)
                l.onFailure(r, t);
            l.onAfterExecute(r, t);
        }
    }
}
