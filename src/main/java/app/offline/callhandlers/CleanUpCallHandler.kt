/*
 * Wipes offline state for a Flutter method-channel cleanup request on a background dispatcher,
 * then replies on the callback dispatcher; the preferences are cleared whether or not a virtuoso
 * exists.
 */
package app.offline.callhandlers

import app.offline2.VirtuosoHolder
import app.preferences.OfflinePreferences
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CleanUpCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val offlinePreferences: OfflinePreferences,
    private val coroutineScope: CoroutineScope,
    private val resultCallback: MethodChannel.Result,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    fun onCleanUpCalled() {
        coroutineScope.launch(defaultDispatcher) {
            // With no virtuoso both remote steps are skipped, and because asset deletion sits in
            // its own runCatching, an exception there does not stop unregister from being tried.
            virtuosoProvider.getVirtuosoOrNull()?.let { virtuoso ->
                runCatching { virtuoso.getAssetManager()?.deleteAll() }
                // Failures here are ignored so that the local cleanup still runs
                runCatching { virtuoso.getServer().unregister() }
            }
            offlinePreferences.clear()
            // Replying only after clear() returns means the Dart caller sees success once local
            // state is gone.
            withContext(callbackDispatcher) {
                resultCallback.success(null)
            }
        }
    }
}
