/*
 * Unregisters the download engine once no asset rows remain. Work runs on the processing
 * dispatcher and only when VirtuosoHolder reports authentication. Rows are summed across the
 * general, expired, queue, deferred and parser-queue providers. Only a total of zero triggers, in
 * order, unregistering, clearing stored asset ids, notifying the Flutter side and reloading
 * preferences.
 */
package app.offline2

import app.offline.DebugInfo
import io.flutter.plugin.common.MethodChannel
import com.briridor.virtuososdk.client.IAssetManager
import com.briridor.virtuososdk.client.IAssetProvider
import com.briridor.virtuososdk.client.Virtuoso
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.preferences.OfflinePreferences

class BriridorEngineShutdownChecker(
    private val virtuosoProvider: VirtuosoHolder,
    private val assetIdHolder: AssetIdHolder,
    private val offlinePreferences: OfflinePreferences,
    private val channel: MethodChannel,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    fun checkAssetCountAndShutdownEngineIfEmpty() {
        coroutineScope.launch(processingDispatcher) {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                checkCountAndDeregisterIfEmpty(virtuoso)
            }
        }
    }

    fun checkCountAndDeregisterIfEmpty(virtuoso: Virtuoso) {
        val amountOfAssets = countAssets(virtuoso)
        // Diagnostic message; it is built but not emitted.
        "BriridorEngineShutdownChecker amountOfAssets: $amountOfAssets ${DebugInfo.current()}"

        // A single row in any provider keeps the engine registered: general 0, expired 1 and the
        // others 0 give a total of 1, so nothing happens.
        if (amountOfAssets == 0) {
            deregister(virtuoso)
            assetIdHolder.clearAll()
            // The notification is launched rather than awaited, so reloadPreferences below may run
            // before Flutter receives it; the null callback ignores any reply.
            coroutineScope.launch(callbackDispatcher) {
                channel.invokeMethod("lastDownloadRemoved", null, null)
            }
            virtuosoProvider.reloadPreferences()
        }
    }

    private fun countAssets(virtuoso: Virtuoso): Int {
        val assetManager: IAssetManager = virtuoso.getAssetManager()!!
        // Diagnostic messages below are built but not emitted.
        val general = countRows(assetManager)
        "BriridorEngineShutdownChecker there general $general"
        val expired = countRows(assetManager.expired)
        "BriridorEngineShutdownChecker there expired $expired"
        val queue = countRows(assetManager.queue)
        "BriridorEngineShutdownChecker there queue $queue"
        val deferred = countRows(assetManager.deferred)
        "BriridorEngineShutdownChecker there deferred $deferred"
        val parserQueue = countRows(assetManager.parserQueue)
        val total = general + expired + queue + deferred + parserQueue
        "BriridorEngineShutdownChecker there parserQueue $parserQueue"
        "BriridorEngineShutdownChecker getAmountOfAssets: $total"
        return total
    }

    private fun countRows(provider: IAssetProvider): Int {
        val selection: String? = null
        val args: Array<String>? = null
        // Null selection and arguments match every row of the provider, and use closes the
        // returned result even if reading count throws.
        return provider.queryFiltered(OfflineUtils.getIdProjection(), selection, args).use {
            it.count
        }
    }

    fun deregister(virtuoso: Virtuoso) {
        if (OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
            // Any failure from unregister is swallowed, so clearing ids and notifying still
            // follow.
            runCatching {
                virtuoso.getServer().unregister()
            }
        }
    }

    fun validateEngineStateOnStart() {
        coroutineScope.launch(processingDispatcher) {
            if (!offlinePreferences.isLoaded()) {
                // When not authenticated, only preferences are reloaded; when authenticated, they
                // reload only if the count is zero.
                virtuosoProvider.runIfAuthenticatedOr(
                    { virtuoso ->
                        checkCountAndDeregisterIfEmpty(virtuoso)
                    },
                    {
                        virtuosoProvider.reloadPreferences()
                    }
                )
            }
        }
    }
}
