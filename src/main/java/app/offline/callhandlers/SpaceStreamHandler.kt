/*
 * Streams storage figures to Flutter over an event channel: used and available space from the
 * Virtuoso SDK, converted from megabytes to bytes, plus total bytes of the data partition taken
 * from StatFs. On listen it stores the sink, sends one snapshot and registers engine and queue
 * observers, and each observer callback builds and sends a fresh snapshot. Snapshots are computed
 * on processingDispatcher and delivered on callbackDispatcher. After onCancel clears the sink,
 * snapshots still in flight are silently dropped.
 */
package app.offline.callhandlers

import android.os.Environment
import android.os.StatFs
import app.offline2.Reloadable
import app.offline2.VirtuosoHolder
import com.briridor.virtuososdk.client.EngineObserver
import com.briridor.virtuososdk.client.IIdentifier
import com.briridor.virtuososdk.client.QueueObserver
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.EventChannel

// A Map that represents the data we send to Flutter
private typealias SpaceUpdate = Map<String, Long>

class SpaceStreamHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : EventChannel.StreamHandler, Reloadable {

    // Null before onListen and after onCancel; sendResult checks it when delivering, not when the
    // snapshot started.
    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        //Send an initial value and then install observers
        buildSpaceModelAndSend()
        registerObservers()
    }

    override fun reload() {
        // Registers observers without sending a snapshot, so Flutter sees no new figures until an
        // observer fires.
        registerObservers()
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        virtuosoProvider.runIfAuthenticated {
            it.removeObserver(engineObserver)
            it.removeObserver(queueObserver)
        }
    }

    // Lazy singletons, so removeObserver receives the very instances that addObserver registered.
    private val engineObserver by lazy { SpaceEngineObserver() }
    private val queueObserver by lazy { SpaceQueueObserver() }

    private fun registerObservers() {
        virtuosoProvider.runIfAuthenticated {
            it.addObserver(engineObserver)
            it.addObserver(queueObserver)
        }
    }

    private fun buildSpaceModelAndSend() {
        coroutineScope.launch(processingDispatcher) {
            val virtuoso = virtuosoProvider.getVirtuosoOrNull()

            // the SDK reports these values in megabytes
            val OneMBInBytes = 1048576L
            // Without an SDK instance both figures fall back to 0 while totalSpace stays real;
            // with one, 250 MB used becomes 262,144,000 bytes.
            val usedSpace = (virtuoso?.getStorageUsed() ?: 0L) * OneMBInBytes
            val availableSpace = (virtuoso?.getFreeSpace() ?: 0L) * OneMBInBytes
            val totalSpace = getTotalSpace()

            val spaceMap: Map<String, Long> = mapOf(
                "usedSpace" to usedSpace,
                "availableSpace" to availableSpace,
                "totalSpace" to totalSpace
            )

            sendResult(spaceMap)
        }
    }

    private fun getTotalSpace(): Long {
        val path: File = Environment.getDataDirectory()
        val stat: StatFs = StatFs(path.path)
        val blockSize: Long = stat.blockSizeLong
        val totalBlocks: Long = stat.blockCountLong
        // For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which needs Long
        // arithmetic to avoid overflow.
        return totalBlocks * blockSize //returns the total size in bytes
    }

    private suspend fun sendResult(result: SpaceUpdate) = withContext(callbackDispatcher) {
        eventSink?.success(result)

    }

    inner class SpaceEngineObserver : EngineObserver() {

        override fun assetExpired(id: IIdentifier?) {
            buildSpaceModelAndSend()
        }

        override fun assetDeleted(id: String?, status: String?) {
            buildSpaceModelAndSend()
        }
    }

    inner class SpaceQueueObserver : QueueObserver() {

        /**
         * Each progress update launches its own snapshot coroutine, so several can run at once and
         * arrive in any order.
         */
        override fun enginePerformedProgressUpdateDuringDownload(id: IIdentifier?) {
            buildSpaceModelAndSend()
        }

        override fun engineCompletedDownloadingAsset(id: IIdentifier?) {
            buildSpaceModelAndSend()
        }

    }
}
