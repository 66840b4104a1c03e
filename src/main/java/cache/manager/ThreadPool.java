package cache.manager;

/**
 * Each CacheFactory.createThreadPool call returns a separate instance, named or unnamed.
 */
public interface ThreadPool {

    /**
     * Returns the managed thread for this ThreadPool.
     *
     * @return Thread for managing execution
     */
    Thread getThread();

    /**
     * Returns the executor for the thread pool.
     *
     * @return executor for the thread pool
     */
    TaskExecutor getExecutor();

    /**
     * Starts the thread pool.
     */
    void start();

    /**
     * Stops the thread pool.
     */
    void stop();
}
