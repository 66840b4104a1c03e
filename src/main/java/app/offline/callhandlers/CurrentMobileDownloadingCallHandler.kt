/*
 * Reads or sets the mobile-downloading preference for a Flutter method call, off the main thread.
 * A null argument only reports the stored value. Any other argument is stored, with 1 meaning
 * enabled, and is mirrored into the virtuoso's minimum-free-space setting. Either way the result
 * goes back as 1 or 0 on the callback dispatcher.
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

class CurrentMobileDownloadingCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val offlinePreferences: OfflinePreferences,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    fun onCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            val virtuoso = virtuosoProvider.getVirtuosoOrNull()
            val oldValue = offlinePreferences.isMobileDownloadingEnabled()
            if (arguments == null) {
                sendResult(oldValue)
            } else {
                // A value that is not an Int keeps the stored setting
                val isEnabled = runCatching { (arguments as Int) == 1 }.getOrDefault(oldValue)
                // Enabled maps to -1 and disabled to 0. For example, argument 1 gives true and
                // -1L, while argument 0 or 2 gives false and 0L.
                val intervalA = if (isEnabled) -1L else 0L
                offlinePreferences.setMobileDownloadingEnabled(isEnabled)
                // The preference is saved even without a virtuoso; only the setMinFreeSpace call is skipped.
                virtuoso?.getSettings()?.setMinFreeSpace(intervalA)
                sendResult(isEnabled)
            }
        }
    }

    /**
     * Turns the Boolean into the same 1/0 integer form that onCalled compares incoming arguments
     * against.
     */
    private suspend fun sendResult(enabled: Boolean) {
        withContext(callbackDispatcher) {
            resultCallback.success(if (enabled) 1 else 0)
        }
    }
}
