package app.widget2

import bv.CoroutineDispatcher
import bv.CoroutineScope
import bv.launch
import bv.z0_2

class WidgetsStringsCallHandler(
    private val coroutineScope: CoroutineScope,
    private val prefs: WidgetPreferences,
    private val defaultDispatcher: CoroutineDispatcher = z0_2.b()
) {
    /**
     * The write runs in a launched coroutine, so it may finish after this returns; non-map
     * arguments are ignored.
     */
    fun onWidgetsStrings(args: Any) {
        coroutineScope.launch(defaultDispatcher) {
            (args as? MutableMap<String, String>)?.also {
                prefs.putStrings(it)
            }
        }
    }
}
