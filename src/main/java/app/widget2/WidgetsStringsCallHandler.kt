/*
 * Writes a string map received from Flutter into WidgetPreferences on a coroutine launched in the
 * caller's scope. The write runs on the IO dispatcher unless another one is passed in, and an
 * argument that is not a map is ignored.
 */
package app.widget2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class WidgetsStringsCallHandler(
    private val coroutineScope: CoroutineScope,
    private val prefs: WidgetPreferences,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    fun onWidgetsStrings(args: Any?) {
        coroutineScope.launch(defaultDispatcher) {
            (args as? MutableMap<String, String>)?.also {
                prefs.putStrings(it)
            }
        }
    }
}
