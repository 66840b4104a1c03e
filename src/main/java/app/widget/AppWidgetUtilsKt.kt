/*
 * Extension helpers for home-screen widgets: they read the power service, look up widget ids for a
 * provider class, build RemoteViews from a layout, turn raw maps into widget items and read
 * dimensions in dp. isScreenInteractive builds on getPowerManager.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.PowerManager
import android.widget.RemoteViews
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import app.widget2.PopularNowWidgetItem
import kotlin.reflect.KClass

internal fun Context.getPowerManager(): PowerManager? {
    return getSystemService(Context.POWER_SERVICE) as? PowerManager
}

/**
 * Builds the component from this app's package and the provider's class name, so only that
 * provider's placed widgets are returned.
 */
internal fun Context.getWidgetIds(clazz: KClass<out AppWidgetProvider>): IntArray =
    AppWidgetManager.getInstance(this).getAppWidgetIds(
        ComponentName(packageName, clazz.java.name),
    )

internal fun Context.createRemoteViews(@LayoutRes layoutId: Int): android.widget.RemoteViews =
    android.widget.RemoteViews(packageName, layoutId)

/**
 * Every map needs a String under all six keys; a missing key or non-String value makes its cast
 * throw.
 */
internal fun List<Map<String, Any?>>.toProgramItems(): List<PopularNowWidgetItem> =
    map { map ->
        PopularNowWidgetItem(
            map["title"] as String,
            map["imageUrl"] as String,
            map["channelId"] as String,
            map["logo"] as String,
            map["broadcastTime"] as String,
            map["scheduleId"] as String,
        )
    }

/**
 * Divides pixels by density, e.g. 48 px at density 3.0 gives 16 dp.
 */
@Dimension(unit = Dimension.DP)
internal fun Context.getDimensionDp(@DimenRes id: Int): Float = resources.getDimension(id) / resources.displayMetrics.density

/**
 * Null when no PowerManager is available, which callers must tell apart from false.
 */
internal val Context.isScreenInteractive: Boolean?
    get() = getPowerManager()?.isInteractive
