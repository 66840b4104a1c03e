/*
 * Combines a per-path in-process ReentrantLock with an optional file lock on "<name>.lck" inside
 * lockDir. lock() always takes the shared mutex first, and for exclusive locks it then blocks on
 * FileChannel.lock(). unlock() closes the channel, which releases the file lock, and then releases
 * the mutex. Calls must be paired on the same thread.
 */
package filelock

import android.annotation.SuppressLint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class FileLock2(name: String, lockDir: File, private val exclusive: Boolean) {
    private val lockFile = File(lockDir, "$name.lck")
    // In-process lock shared by every instance using the same lock file
    @SuppressLint("SyntheticAccessor")
    private val mutex = getLock(lockFile.absolutePath)
    // Cross-process lock held on the lock file
    private var channel: FileChannel? = null

    fun lock(exclusive: Boolean = this.exclusive) {
        mutex.lock()
        if (exclusive) {
            try {
                lockFile.parentFile?.mkdirs()
                channel = FileOutputStream(lockFile).channel.also {
                    try {
                        it.lock()
                    } catch (e: IOException) {
                        // The channel is closed before the exception is rethrown, so a failed lock
                        // attempt leaves no open file handle.
                        try { it.close() } catch (_: IOException) { }
                        throw e
                    }
                }
            } catch (_: IOException) {
                // On failure the mutex stays held and channel is null, so only in-process
                // exclusion applies until unlock().
                channel = null
            }
        }
    }

    fun unlock() {
        try { channel?.close() } catch (_: IOException) { }
        mutex.unlock()
    }

    companion object {
        private val locks = HashMap<String, Lock>()

        private fun getLock(key: String) =
            synchronized(locks) {
                locks.getOrPut(key) { ReentrantLock() }
            }
    }
}
