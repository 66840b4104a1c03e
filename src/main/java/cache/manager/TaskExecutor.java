package cache.manager;

/**
 * offer, schedule and remove report success as a boolean, but execute returns nothing, so only the
 * first three let a caller detect a rejected runnable.
 */
public interface TaskExecutor {

    /**
     * Posts a runnable to the event loop.
     *
     * @param runnable runnable to post
     * @return {@code true} if the runnable is successfully placed in the message queue
     */
    boolean offer(Runnable runnable);

    /**
     * Executes (posts) a Runnable object to the current handler (executor)
     *
     * @param runnable The Runnable object to execute() on the current handler (executor)
     */
    void execute(Runnable runnable);

    /**
     * Posts a runnable to be run after the given delay.
     *
     * @param runnable runnable to post
     * @param delayFromNowMs delay in ms from now
     *
     * @return {@code true} if successful
     */
    boolean schedule(Runnable runnable, long delayFromNowMs);

    /**
     * Removes a runnable from the event loop.
     *
     * @param runnable runnable to remove
     * @return {@code true} if successful
     */
    boolean remove(Runnable runnable);
}
