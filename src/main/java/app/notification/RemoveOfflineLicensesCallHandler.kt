/*
 * Starts removal of offline licenses on a background coroutine, using a new LicenseManager2 for
 * each call; nothing is reported back to the caller.
 */
package app.notification

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import license.LicenseManager2
import io.flutter.plugin.common.MethodChannel

class RemoveOfflineLicensesCallHandler(
    private val context: Context,
    private val channel: MethodChannel,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    fun onRemoveOfflineLicensesCalled() {
        coroutineScope.launch(processingDispatcher) {
            // Nothing here catches a failure, so one propagates to the scope.
            LicenseManager2(context, channel).removeLicenses()
        }
    }
}
