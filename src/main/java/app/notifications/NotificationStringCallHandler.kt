/*
 * Saves notification strings in the background: onNotificationStrings launches a coroutine on the
 * given scope and dispatcher, then writes the argument to NotificationStringsPreferences if it is
 * a string map.
 */
package app.notifications

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationStringCallHandler(
    applicationContext: Context,
    coroutineScope: CoroutineScope,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    private val appContext: Context = applicationContext
    private val scope = coroutineScope
    private val dispatcher = defaultDispatcher

    fun onNotificationStrings(args: Any) {
        scope.launch(dispatcher) {
            // An argument that is not a map casts to null, so nothing is stored and no error is
            // raised.
            val notificationStrings = args as? MutableMap<String, String>
            notificationStrings?.let {
                NotificationStringsPreferences(appContext).putStrings(it)
            }
        }
    }

}
