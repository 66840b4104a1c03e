package app.notification

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import license.LicenseManager2
import pt.j_2

class RemoveOfflineLicensesCallHandler(
    private val context: Context,
    private val channel: j_2,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * A new LicenseManager2 is made for each call and nothing is reported back. A thrown exception
     * goes to the scope's handler.
     */
    fun onRemoveOfflineLicensesCalled() {
        coroutineScope.launch(processingDispatcher) {
            LicenseManager2(context, channel).removeLicenses()
        }
    }
}
