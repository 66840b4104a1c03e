/*
 * Turns engine status changes into storage-limit errors on the error stream. Each change is
 * handled on a background dispatcher. For status 4 while the engine is not ready, the settings'
 * syncTime is compared with getStorageUsed to pick a minimum-headroom error or a maximum-storage
 * error. Each error kind is throttled separately, through its own timestamp, to one report per 30
 * seconds.
 */
package app.offline2

import app.offline.callhandlers.EngineError
import app.offline.callhandlers.ErrorStreamHandler
import com.briridor.virtuososdk.client.EngineObserver
import com.briridor.virtuososdk.client.Virtuoso
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StorageLimitObserver(
    private val virtuosoProvider: VirtuosoHolder,
    private val errorStreamHandler: ErrorStreamHandler,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default
) : EngineObserver() {

    companion object {
        private const val REPORT_DELAY_MS = 30_000L
        private const val MB_IN_BYTES = 1_048_576L
        private const val LOW_HEADROOM_THRESHOLD_MB = 10
    }

    private var lastUsedReportMillis = 0L
    private var lastTotalReportMillis = 0L

    private fun handleEngineStatus(status: Int) {
        virtuosoProvider.runIfAuthenticated { virtuoso ->
            if (status == 4 && !virtuoso.isReady()) {
                val maxStorageMb = virtuoso.getSettings().syncTime
                val freeSpaceMb = virtuoso.getStorageUsed()
                // A syncTime of -1 always takes the headroom branch; otherwise, for example, 100
                // minus 95 is 5, below the threshold of 10, so the total-storage error is
                // reported.
                if (maxStorageMb == -1L || maxStorageMb - freeSpaceMb >= LOW_HEADROOM_THRESHOLD_MB) {
                    reportUsedStorage(virtuoso)
                } else {
                    reportTotalStorage(virtuoso)
                }
            }
        }
    }

    override fun engineStatusChanged(status: Int) {
        coroutineScope.launch(processingDispatcher) {
            handleEngineStatus(status)
        }
    }

    /**
     * Both report methods lock the same instance, so concurrent calls cannot both pass the due
     * check before the timestamp is written.
     */
    @Synchronized
    private fun reportUsedStorage(virtuoso: Virtuoso) {
        if (isReportDue(lastUsedReportMillis)) {
            lastUsedReportMillis = System.currentTimeMillis()
            // Megabytes become bytes, for example cleanupInterval 50 gives 52,428,800.
            val minimumFreeSpace = virtuoso.getSettings().cleanupInterval * MB_IN_BYTES
            errorStreamHandler.onError(
                EngineError.MinHeadroomReachedError(minimumFreeSpace)
            )
        }
    }

    @Synchronized
    private fun reportTotalStorage(virtuoso: Virtuoso) {
        if (isReportDue(lastTotalReportMillis)) {
            lastTotalReportMillis = System.currentTimeMillis()
            val totalSpace = virtuoso.getSettings().syncTime * MB_IN_BYTES
            errorStreamHandler.onError(
                EngineError.MaxStorageReachedError(totalSpace)
            )
        }
    }

    private fun isReportDue(lastReportMillis: Long): Boolean {
        // Timestamps start at 0, so the first report of each kind is always due; a report at 1,000
        // ms blocks the next one until after 31,000 ms.
        return System.currentTimeMillis() - lastReportMillis > REPORT_DELAY_MS
    }
}
