/*
 * Receives Flutter method-channel calls and saves their arguments into WidgetPreferences,
 * scheduling or cancelling periodic widget updates where the flags require it. Map, Boolean and
 * string-map writes run as coroutines on the IO dispatcher in one main scope. String settings are
 * written synchronously. As an EngineListener it also records, once, whether any
 * PopularNowWidgetProvider widget exists.
 */
package app.widget2

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import com.melvato.horizonx.widgets.PopularNowWidgetProvider
import com.melvato.horizonx.widgets.WidgetUtils
import `in`.EngineListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WidgetMethodCallHandler(
    private val context: Context,
    private val prefs: WidgetPreferences,
) : MethodChannel.MethodCallHandler, EngineListener {

    private val scope = MainScope()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "widgetsStrings" -> WidgetsStringsCallHandler(scope, prefs).onWidgetsStrings(call.arguments)
            "internetCheckUrl" -> setInternetCheckUrl(call.arguments)
            "widgetUserAgent" -> setWidgetUserAgent(call.arguments)
            "registrationBackgroundWork" -> registrationBackgroundWork(call.arguments)
            "widgetAutoUpdateEnabled" -> saveWidgetAutoUpdateEnabled(call.arguments)
        }

        // Every call, including an unknown method name, is answered with true before any launched
        // write has finished.
        result.success(true)
    }

    private fun registrationBackgroundWork(arguments: Any?) = scope.launch(Dispatchers.IO) {
        (arguments as? Map<*, *>)?.also { map ->
            val longs = mutableMapOf<String, Long>()
            // Entries whose key is not a String or whose value is not a Number are dropped, and a
            // value such as 3.7 is truncated to 3.
            map.forEach { (k, v) -> if (k is String && v is Number) longs[k] = v.toLong() }
            prefs.putLongs(longs)
        }
    }

    private fun setInternetCheckUrl(arguments: Any?) = saveNonEmptyString("internetCheckUrlKey", arguments)

    /**
     * Null, non-String and empty values are ignored, leaving any stored value in place.
     */
    private fun saveNonEmptyString(key: String, arguments: Any?) {
        val value = arguments as? String
        if (value != null) {
            if (value.isNotEmpty()) {
                prefs.putString2(key, value)
            }
        }
    }

    private fun setWidgetUserAgent(arguments: Any?) = saveNonEmptyString("widgetUserAgentKey", arguments)

    private fun saveWidgetAutoUpdateEnabled(arguments: Any?) = scope.launch(Dispatchers.IO) {
        (arguments as? Boolean)?.also {
            prefs.putBoolean2("isWidgetSelfUpdateAllowed", it)
            val wasWidgetAdded = prefs.getBoolean("isWidgetAdded")
            // Updates are enqueued only when a widget has been recorded as added. Otherwise
            // periodic updates are cancelled, whatever the new flag value is.
            when (wasWidgetAdded) {
                true -> WidgetUtils.enqueueWidgetUpdates(context, prefs)
                else -> WidgetUtils.cancelPeriodicUpdates(context)
            }

        }
    }

    override fun checkWidgetAddedAndInitPrefs() {
        // The widget lookup runs only while no value is stored, so later calls keep the first
        // recorded result.
        if (prefs.contains("isWidgetAdded") == false) {
            // Falls back to false when the widget ids cannot be read
            val isWidgetAdded = runCatching {
                val widgetManager = AppWidgetManager.getInstance(context)
                val ids = widgetManager.getAppWidgetIds(ComponentName(context, PopularNowWidgetProvider::class.java))
                return@runCatching ids.isNotEmpty()
            }.getOrNull() ?: false
            prefs.putBoolean2("isWidgetAdded", isWidgetAdded)
            if (!isWidgetAdded) {
                WidgetUtils.cancelPeriodicUpdates(context)
            }
        }
    }
}
