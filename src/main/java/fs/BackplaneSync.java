package fs;

/**
 * The SDK's synchronisation with the backplane server, implemented by BackplaneSyncManager: one
 * sync runs at a time under the sync lock, which a request of another component can also hold
 * (by its hash) while it talks to the server.
 */
public interface BackplaneSync {

    /** Takes the sync lock for the holder of the hash, waiting for a running sync to end. */
    void acquireSyncLockFor(String lockHash);

    /** Runs a sync: forced, as a reminder, and with the lock already held or not. */
    void runSync(boolean force, boolean isReminder, boolean isLocked);

    /** Takes the sync lock for a request of the SDK. */
    void acquireSyncLock();

    /** Gives back the lock taken with {@link #acquireSyncLock()}. */
    void releaseSyncLock();

    /** Gives back the lock taken with {@link #acquireSyncLockFor(String)}. */
    void releaseExternalLock(String lockHash);
}
