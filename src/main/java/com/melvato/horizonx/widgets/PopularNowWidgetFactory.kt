/*
 * Supplies the rows of a home-screen collection widget for one widget id. onDataSetChanged reads a
 * JSON array of items from WidgetPreferences under "popularNowWidgetItems", replaces the in-memory
 * list, and forwards the item fields to PopularNowWidgetService. getViewAt builds each row through
 * a circular navigator created from that list, loads the channel logo synchronously with Glide,
 * and attaches fill-in intents for the back arrow, forward arrow and tap. onCreate registers a
 * configuration-change receiver that asks the service to restore the widget. It also registers a
 * Wi-Fi/cellular network callback that runs a single widget update. onDestroy unregisters both, so
 * it relies on onCreate having run first.
 */
package com.melvato.horizonx.widgets

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import be.telenet.tv.R
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.koin.core.KoinComponent
import org.koin.core.inject
import device.DeviceUtils
import app.widget2.CircularListNavigator
import app.widget2.CircularNavigator
import app.widget2.PopularNowWidgetItem
import app.widget2.WidgetPreferences
import java.util.concurrent.ExecutionException

class PopularNowWidgetFactory(
    private val context: Context, private val widgetId: Int
) : RemoteViewsService.RemoteViewsFactory, KoinComponent {
    /**
     * Replaced in onDataSetChanged and read by getCount and getViewAt.
     */
    private val items = mutableListOf<PopularNowWidgetItem>()
    /**
     * Created on the first getViewAt call that finds items, then reused.
     */
    private val itemCursorLazy = lazy {
        CircularListNavigator(items)
    }
    private val configReceiver: ConfigurationReceiver = ConfigurationReceiver()
    /**
     * Koin resolves the preferences only on the first getPopularNowService call.
     */
    private val popularNowServiceLazy: Lazy<WidgetPreferences> = inject()
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Set just before the callback is registered and read by onAvailable to decide whether the
     * first call is skipped.
     */
    private var connectedAtRegistration = false
    private val networkCallback =
        object : ConnectivityManager.NetworkCallback() {
            // Only its null state is checked, to recognize the first onAvailable call.
            private var lastNetwork: Network? = null
            // registerNetworkCallback reports an already connected network right away, so skipping
            // the first call when connected at registration avoids a refresh at registration.
            override fun onAvailable(network: Network) {
                // that first callback only records the network; later ones trigger an update
                if (lastNetwork == null && connectedAtRegistration) {
                    lastNetwork = network
                    return
                }
                // When nothing was connected at registration, even the first callback reaches this
                // update.
                WidgetUtils.runSingleUpdate(widgetId, context, getPopularNowService())
                lastNetwork = network
            }
        }

    companion object {
        /**
         * Limits configReceiver to configuration-change broadcasts.
         */
        private val configFilter = IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)

        /**
         * Writes the widget id and the item's fields under fixed extra keys, so every click intent
         * carries the full item.
         */
        private fun putItemExtras(intent: Intent, widgetId: Int, item: PopularNowWidgetItem) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            intent.putExtra("com.melvato.horizonx.widgets.IMAGE_URI", item.imageUri)
            intent.putExtra("com.melvato.horizonx.widgets.SCHEDULE_ID", item.scheduleId)
            intent.putExtra("com.melvato.horizonx.widgets.CHANNEL_ID", item.channelId)
            intent.putExtra("com.melvato.horizonx.widgets.TITLE", item.title)
        }
    }

    @SuppressLint("MissingPermission")
    fun registerNetworkCallbacks() {
        // With two transport types, the request matches a network that has either cellular or
        // Wi-Fi.
        val request = NetworkRequest.Builder().addTransportType(
            NetworkCapabilities.TRANSPORT_CELLULAR
        ).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        // A null activeNetworkInfo, meaning there is no active network, counts as not connected.
        connectedAtRegistration = connectivityManager.activeNetworkInfo?.isConnected == true
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    /**
     * Returning null lets the platform show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    private fun getPopularNowService(): WidgetPreferences {
        return popularNowServiceLazy.value
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids are just positions, consistent with hasStableIds returning false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewAt(position: Int): RemoteViews? {
        // Covers calls made before any items have been loaded, such as before the first successful
        // onDataSetChanged.
        if (items.isEmpty()) return getLoadingView()

        // The shared cursor is moved to this row before the item is read, so the four click
        // intents below are built relative to it.
        val item = getItemCursor().apply {
            index = position
        }.current()

        val remoteViews = RemoteViews(context.packageName, R.layout.popular_now_widget_item)
        remoteViews.setTextViewText(R.id.first_line, item.title)
        setSecondLine(remoteViews, item.broadcastTime)
        loadChannelLogo(item, remoteViews)
        remoteViews.setImageViewResource(
            R.id.view_arrow_back, R.drawable.ic_general_back_with_tint
        )
        remoteViews.setImageViewResource(
            R.id.view_arrow_forward, R.drawable.ic_general_back_with_tint
        )
        // setOnClickFillInIntent only supplies extras, and the platform merges them into the
        // collection's pending intent template when the view is clicked.
        setClickIntent(
            remoteViews, R.id.view_arrow_back, getItemCursor()
        )
        setClickIntent(
            remoteViews, R.id.view_arrow_forward, getItemCursor()
        )
        setClickIntent(
            remoteViews, R.id.view_item_content, getItemCursor()
        )
        setClickIntent(
            remoteViews, R.id.view_channel_logo, getItemCursor()
        )
        return remoteViews
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    private fun getItemCursor() = itemCursorLazy.value

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Blocks until Glide delivers the bitmap. If the wait is interrupted or the load fails, the
     * exception is swallowed and the logo view is left unset.
     */
    private fun loadChannelLogo(item: PopularNowWidgetItem, remoteViews: RemoteViews) {
        try {
            remoteViews.setImageViewBitmap(
                R.id.view_channel_logo, Glide.with(context).asBitmap()
                    .load(item.channelLogo)
                    .submit()
                    .get()
            )
        } catch (e: InterruptedException) {
            e.message
        } catch (e: ExecutionException) {
            e.message
        }
    }

    /**
     * Flattens the items into four arrays aligned by index. For example, the third item's title
     * goes to titles[2] and its channel id to channelIds[2].
     */
    private fun sendItemsToService() {
        val imageUris = arrayOfNulls<String>(items.size)
        val scheduleIds = arrayOfNulls<String>(items.size)
        val channelIds = arrayOfNulls<String>(items.size)
        val titles = arrayOfNulls<String>(items.size)

        items.forEachIndexed { i, item ->
            imageUris[i] = item.imageUri
            scheduleIds[i] = item.scheduleId
            channelIds[i] = item.channelId
            titles[i] = item.title
        }
        PopularNowWidgetService.sendUpdate(
            context,
            widgetId,
            imageUris,
            scheduleIds,
            channelIds,
            titles
        )
    }

    private fun setClickIntent(
        remoteViews: RemoteViews,
        viewToClickOn: Int,
        itemCursor: CircularNavigator<PopularNowWidgetItem>
    ) {
        val clickIntent = Intent()
        // Pairs an action key with the item that the view refers to. An unrecognized view id
        // returns without setting any intent.
        val (key, item) = when (viewToClickOn) {
            R.id.view_arrow_back -> "com.melvato.horizonx.widgets.providers.PREVIOUS" to itemCursor.previous()
            R.id.view_arrow_forward -> "com.melvato.horizonx.widgets.providers.NEXT" to itemCursor.next()
            R.id.view_channel_logo, R.id.view_item_content -> "com.melvato.horizonx.widgets.providers.TAP" to itemCursor.current()
            else -> return
        }
        clickIntent.putExtra("com.melvato.horizonx.widgets.providers.KEY", key)
        putItemExtras(clickIntent, widgetId, item)
        remoteViews.setOnClickFillInIntent(viewToClickOn, clickIntent)
    }

    /**
     * An empty broadcast time hides the second line instead of leaving a blank row.
     */
    private fun setSecondLine(remoteViews: RemoteViews, secondLine: String) {
        if (secondLine.isEmpty()) {
            remoteViews.setViewVisibility(R.id.second_line, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.second_line, View.VISIBLE)
            remoteViews.setTextViewText(R.id.second_line, secondLine)
        }
    }

    /**
     * Registers the receiver before the network callback, and onDestroy releases both.
     */
    override fun onCreate() {
        DeviceUtils.registerReceiver(context, configReceiver, configFilter)
        registerNetworkCallbacks()
    }

    override fun onDataSetChanged() {
        // An empty string means nothing is stored, and then the current list is kept.
        val recoveredItems = getPopularNowService().getString("popularNowWidgetItems")
        if (recoveredItems.isNotEmpty()) {
            // A parse error is caught here. Because clear runs only after parsing succeeds, a bad
            // string leaves the previous items in place.
            runCatching {
                val widgetItems = Gson().fromJson(
                    recoveredItems, Array<PopularNowWidgetItem>::class.java
                )
                // The list is replaced, not appended to, so repeated refreshes never duplicate
                // rows.
                items.clear()
                items += widgetItems
                // Sends the new list to the service each time the data changes.
                sendItemsToService()
                Log.d("PopularNowWidget", "onDataSetChanged recovered from prefs: ${items.size} $items")
            }
        }
    }

    override fun onDestroy() {
        context.unregisterReceiver(configReceiver)
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Declared inner so it can read this factory's widgetId.
     */
    inner class ConfigurationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (Intent.ACTION_CONFIGURATION_CHANGED == intent?.action) {
                // Any device configuration change makes the service restore this widget.
                PopularNowWidgetService.sendRestore(context, widgetId)
            }
        }
    }
}
