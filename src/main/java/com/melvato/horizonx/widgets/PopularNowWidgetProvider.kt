/*
 * Runs a home-screen widget whose list is fed by PopularNowWidgetService and whose header and live
 * image open in-app routes. The lifecycle callbacks set the "isWidgetAdded" preference and then
 * start or cancel periodic updates. Broadcasts carrying the providers.KEY extra pass through
 * handleAction and dispatchAction to the update, carousel, restore or tap handlers; all other
 * broadcasts get the platform's default handling. The widget options Bundle holds the state for
 * each widget: updateWidget stores the item arrays in it, advanceCarousel stores the position, and
 * later handlers read both back through PopularNowWidgetArgs. Each dispatch creates one
 * RemoteViews, and its handler changes it and sends it with partiallyUpdateAppWidget.
 */
package com.melvato.horizonx.widgets

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import app.widget.createRemoteViews
import app.widget.getDimensionDp
import app.widget2.ImageCacheKeyUpdater
import app.widget2.PopularNowWidgetArgs
import app.widget2.WidgetPreferences
import be.telenet.tv.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.flutter.view.FlutterMain
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * PopularNowWidgetProvider is a [KoinComponent] and can be used this way to benefit from koin
 */
class PopularNowWidgetProvider : AppWidgetProvider(), KoinComponent {

    private val layoutId = R.layout.popular_now_widget

    /**
     * Marks the collection data of view_widget_list as changed for the given widgets, so the host
     * asks the list factory to reload; calling it with no ids passes an empty array.
     */
    companion object ViewRefresher {
        fun notifyDataChanged(context: Context, vararg appWidgetIds: Int) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.view_widget_list)
        }
    }

    /**
     * Resolved lazily by Koin on first access, so Koin must be started before any callback reads
     * or writes it.
     */
    private val preferences: WidgetPreferences by inject()

    override fun onEnabled(context: Context) {
        preferences["isWidgetAdded"] = true

        // Runs one update at once, then schedules the periodic ones; onDisabled cancels only the
        // periodic ones.
        WidgetUtils.runSingleUpdate(0, context, preferences)
        WidgetUtils.enqueueWidgetUpdates(context, preferences)
    }

    override fun onDisabled(context: Context) {
        preferences["isWidgetAdded"] = false

        WidgetUtils.cancelPeriodicUpdates(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The Flutter loader is started and awaited on every broadcast, including the ones passed
        // on to super.
        FlutterMain.startInitialization(context)
        FlutterMain.ensureInitializationComplete(context, null)
        val extras = intent.extras
        // Broadcasts without the action key, such as the system update, enable and disable
        // broadcasts, go to super, which calls onUpdate, onEnabled and the other callbacks.
        if (extras == null || !extras.containsKey("com.melvato.horizonx.widgets.providers.KEY")) {
            super.onReceive(context, intent)
            return
        }

        val appWidgetManager = AppWidgetManager.getInstance(context)

        // A single id takes precedence over an id array; if neither is present the broadcast is
        // dropped.
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            val appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
            handleAction(context, extras, appWidgetManager, appWidgetId)

        } else if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            val appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            if (appWidgetIds != null) {
                for (id in appWidgetIds) {
                    handleAction(context, extras, appWidgetManager, id)
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        with(appWidgetManager) {
            // Each id gets a RemoteViews of its own, filled with that widget's adapter and options.
            for (widgetId in appWidgetIds) {
                val remoteViews = buildAllViews(context, intArrayOf(widgetId), appWidgetManager)
                updateAppWidget(widgetId, remoteViews)
            }
        }
    }


    override fun onAppWidgetOptionsChanged(
        context: Context,
        manager: AppWidgetManager,
        appWidgetId: Int,
        widgetOptions: Bundle
    ) {
        // A resize changes the max height, which decides both the image visibility and the
        // widgetSize in the header URL; a partial update keeps the other view state, such as the
        // displayed child.
        val remoteViews = populateViews(context, context.createRemoteViews(layoutId), appWidgetId, widgetOptions)
        applyImageVisibility(context, remoteViews, widgetOptions)

        manager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
    }

    private fun applyImageVisibility(context: Context, views: RemoteViews, extra: Bundle) {
        views.setViewVisibility(R.id.view_live_image, getImageVisibility(context, extra))
    }

    private fun buildAllViews(
        context: Context,
        appWidgetIds: IntArray,
        appWidgetManager: AppWidgetManager
    ): RemoteViews {
        val remoteViews = context.createRemoteViews(layoutId)
        // Every id fills the same RemoteViews, so with several ids the adapter and click settings
        // of the last id are the ones that remain.
        for (widgetId in appWidgetIds) {
            populateViews(
                context = context,
                views = remoteViews,
                appWidgetId = widgetId,
                extra = appWidgetManager.getAppWidgetOptions(widgetId)
            )
        }

        return remoteViews
    }

    private fun populateViews(
        context: Context, views: RemoteViews, appWidgetId: Int, extra: Bundle
    ): RemoteViews {
        // The widget id is set as the data URI because Intent equality ignores extras; without it,
        // intents for different widgets compare equal and can share one factory.
        val serviceIntent = Intent(context, PopularNowWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            data = Uri.parse(appWidgetId.toString())
        }

        views.setTextViewText(R.id.view_widget_title, preferences["popularNowWidgetTitle"])
        views.setTextViewText(R.id.view_body_message, preferences["genericNoData"])
        views.setRemoteAdapter(R.id.view_widget_list, serviceIntent)
        views.setEmptyView(R.id.view_widget_list, android.R.id.empty)
        WidgetUtils.setBroadcastTemplate(context, PopularNowWidgetProvider::class, views, R.id.view_widget_list)

        // For example, a widget at least widget_height tall gets
        // "/watchtv/widget?widgetType=mostPopular&widgetSize=extended&widgetElement=assetTitle".
        val url = "/watchtv/widget?" + buildQuery("assetTitle", context, extra)
        WidgetUtils.setClickIntent(
            context,
            views,
            R.id.popular_now_widget_header,
            url
        )

        return views
    }

    private fun buildQuery(widgetElement: String, context: Context, extra: Bundle): String {
        val widgetSize = if (getImageVisibility(context, extra) == View.GONE) "compact" else "extended"
        return "widgetType=mostPopular&widgetSize=$widgetSize&widgetElement=$widgetElement"
    }

    // The image visibility changes on widget size change.
    // If the height of the provided extra option is less than `R.dimen.widget_height`, then
    // the live image will not be shown.
    private fun getImageVisibility(context: Context, extra: Bundle): Int {
        // A missing option reads as 0, which gives GONE; if widget_height is 110 dp, a max height
        // of 180 shows the image and 100 hides it.
        val height = extra.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        return when {
            height == Int.MAX_VALUE -> View.GONE
            height >= context.getDimensionDp(R.dimen.widget_height) -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun handleAction(
        context: Context, extras: Bundle, manager: AppWidgetManager, widgetId: Int
    ) {
        // A missing action becomes an empty string, which matches no branch in dispatchAction.
        val action = extras.getString("com.melvato.horizonx.widgets.providers.KEY").orEmpty()
        // The handlers change this Bundle in place and write it back with updateAppWidgetOptions.
        val widgetOptions = manager.getAppWidgetOptions(widgetId)

        dispatchAction(
            context = context,
            manager = manager,
            request = WidgetRequest(
                action = action,
                widgetId = widgetId,
                actionBundle = extras,
                widgetOptions = widgetOptions
            )
        )
    }

    /**
     * Only widgets with stored options get the full set of actions; with an empty options Bundle,
     * UPDATE and RESTORE are ignored.
     */
    private fun dispatchAction(context: Context, manager: AppWidgetManager, request: WidgetRequest) {
        val views = context.createRemoteViews(layoutId)

        // The lambda captures the views created above, so restoreWidget fills and sends that same
        // RemoteViews.
        val populateSomeViews: (Context, Int) -> RemoteViews = { ctx, id ->
            populateViews(ctx, views, id, request.widgetOptions)
        }

        // Deferred so that the details activity starts only for TAP.
        val startActivity = { startDetailsActivity(context, request.actionBundle, request.widgetOptions) }
        if (!request.widgetOptions.isEmpty) {
            when (request.action) {
                "com.melvato.horizonx.widgets.providers.NEXT",
                "com.melvato.horizonx.widgets.providers.PREVIOUS" -> advanceCarousel(
                    context = context,
                    manager = manager,
                    view = views,
                    request = request
                )
                "com.melvato.horizonx.widgets.providers.UPDATE" -> updateWidget(context, manager, views, request)
                "com.melvato.horizonx.widgets.providers.TAP" -> startActivity()
                "com.melvato.horizonx.widgets.providers.RESTORE" -> restoreWidget(context, manager, request, populateSomeViews)
            }
        } else {
            // With no stored position, NEXT and PREVIOUS only step the list relative to the item
            // the host currently shows.
            when (request.action) {
                "com.melvato.horizonx.widgets.providers.NEXT",
                "com.melvato.horizonx.widgets.providers.PREVIOUS" -> flipView(manager, views, request)
                "com.melvato.horizonx.widgets.providers.TAP" -> startActivity()
            }
        }
    }

    private fun updateWidget(
        context: Context, manager: AppWidgetManager, view: RemoteViews, request: WidgetRequest
    ) {
        // The arrays come from the broadcast extras that PopularNowWidgetService.sendUpdate writes
        // under the same keys.
        val args = PopularNowWidgetArgs(request.actionBundle)

        request.widgetOptions.putStringArray("com.melvato.horizonx.widgets.IMAGES_URIS_ARRAY", args.getImagesUris())
        request.widgetOptions.putStringArray("com.melvato.horizonx.widgets.SCHEDULES_IDS_ARRAY", args.getSchedulesIds())
        request.widgetOptions.putStringArray("com.melvato.horizonx.widgets.CHANNELS_IDS_ARRAY", args.getChannelsIds())
        request.widgetOptions.putStringArray("com.melvato.horizonx.widgets.TITLES_ARRAY", args.getTitles())

        manager.updateAppWidgetOptions(request.widgetId, request.widgetOptions)
        // Re-read from the stored options rather than the broadcast, so current() uses the
        // position kept from earlier carousel moves.
        val widgetArgs = PopularNowWidgetArgs(request.widgetOptions)
        view.setDisplayedChild(R.id.view_widget_list, widgetArgs.current())

        // Glide calls the listener before AppWidgetTarget sends the bitmap, so the click intent
        // set in the callback goes out with that send.
        loadImage(context, view, request.widgetId, widgetArgs.getImageUri()) {
            loadLiveImage(context, view, widgetArgs, request.widgetOptions)
        }

        applyImageVisibility(context, view, request.widgetOptions)
        manager.partiallyUpdateAppWidget(request.widgetId, view)
    }

    private fun advanceCarousel(
        context: Context, manager: AppWidgetManager, view: RemoteViews, request: WidgetRequest
    ) {
        var args = PopularNowWidgetArgs(request.widgetOptions)

        // next() and previous() derive the new index from the stored position; the else branch
        // returns without changing anything.
        val targetPosition = when (request.action) {
            "com.melvato.horizonx.widgets.providers.NEXT" -> args.next()
            "com.melvato.horizonx.widgets.providers.PREVIOUS" -> args.previous()
            else -> return
        }

        // Saving the position lets later UPDATE and RESTORE broadcasts show the same item.
        request.widgetOptions.putInt("com.melvato.horizonx.widgets.POSITION", targetPosition)

        manager.updateAppWidgetOptions(request.widgetId, request.widgetOptions)
        view.setDisplayedChild(R.id.view_widget_list, targetPosition)


        // Rebuilt after the position changes, so the image URI, channel and title all refer to the
        // new item.
        args = PopularNowWidgetArgs(request.widgetOptions)
        // The partial update that carries the new displayed child is sent from the load callback,
        // after the image has loaded or failed.
        loadImage(context, view, request.widgetId, args.getImageUri()) {
            manager.partiallyUpdateAppWidget(request.widgetId, view)
            loadLiveImage(context, view, args, request.widgetOptions)
        }
    }

    private fun flipView(
        manager: AppWidgetManager, view: RemoteViews, request: WidgetRequest
    ) {
        when (request.action) {
            "com.melvato.horizonx.widgets.providers.NEXT" -> view.showNext(R.id.view_widget_list)
            "com.melvato.horizonx.widgets.providers.PREVIOUS" -> view.showPrevious(R.id.view_widget_list)
            else -> return
        }

        manager.partiallyUpdateAppWidget(request.widgetId, view)
    }

    private fun restoreWidget(
        context: Context,
        manager: AppWidgetManager,
        request: WidgetRequest,
        populateSomeViews: (Context, Int) -> RemoteViews
    ) {
        // Rebuilds title, adapter and click intents, then reapplies image, visibility and position
        // from the stored options; if args.isEmpty() is true, nothing is sent.
        val views = populateSomeViews(context, request.widgetId)
        val args = PopularNowWidgetArgs(request.widgetOptions)
        if (!args.isEmpty()) {
            loadImage(context, views, request.widgetId, args.getImageUri()) {
                loadLiveImage(context, views, args, request.widgetOptions)
            }
            applyImageVisibility(context, views, request.widgetOptions)
            views.setDisplayedChild(R.id.view_widget_list, args.current())
            manager.partiallyUpdateAppWidget(request.widgetId, views)
        }
    }

    private fun loadLiveImage(
        context: Context,
        view: RemoteViews,
        args: PopularNowWidgetArgs,
        extra: Bundle
    ) {
        // Sets only the click target of the live image, pointing it at the linear-player route for
        // the current channel and title.
        val url = buildWidgetUrl(
            context = context,
            channelId = args.getChannelId(),
            title = args.getTitle(),
            extra = extra
        )
        WidgetUtils.setClickIntent(context, view, R.id.view_live_image, url)
    }

    private fun loadImage(
        context: Context,
        views: RemoteViews,
        widgetId: Int,
        url: String,
        onSuccess: (() -> Unit)?
    ) {
        // Registered as a disk option and set to NONE alongside DiskCacheStrategy.NONE and
        // skipMemoryCache, so each call fetches the image again.
        val signature = Option.disk("CACHE_SUBSYSTEM_KEY", DiskCacheStrategy.AUTOMATIC, ImageCacheKeyUpdater())
        // The dp values from getDimensionDp are cut to Int and passed as the Glide target size.
        val width = context.getDimensionDp(R.dimen.widget_width).toInt()
        val height = context.getDimensionDp(R.dimen.widget_live_image_height).toInt()
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .override(width, height)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).set(signature, DiskCacheStrategy.NONE))
            .skipMemoryCache(true)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onSuccess?.invoke()
                    // Returning false lets AppWidgetTarget place the bitmap and update the widget.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
                ): Boolean {
                    // The image is hidden and the callback still runs on failure, so the click
                    // intent and any pending partial update from advanceCarousel still apply;
                    // returning true keeps the target from handling the failure.
                    views.setViewVisibility(R.id.view_live_image, View.GONE)
                    onSuccess?.invoke()
                    return true
                }
            })
            .into(AppWidgetTarget(context, R.id.view_live_image, views, widgetId))
    }

    private fun buildWidgetUrl(
        context: Context, channelId: String?, title: String?, extra: Bundle
    ): String {
        // Slashes become underscores so the title stays one path segment; for example, channel
        // "ch1" and title "News/Sport" with the image hidden give
        // "/home/linearplayer/widget/ch1/News_Sport?widgetType=mostPopular&widgetSize=compact&widgetElement=liveStill".
        val cleanTitle = title?.replace("/", "_").orEmpty()
        val query = buildQuery("liveStill", context, extra)
        return "/home/linearplayer/widget/${channelId.orEmpty()}/$cleanTitle" + "?$query"
    }

    private fun startDetailsActivity(context: Context, extra: Bundle, extra2: Bundle) {
        // Channel and title come from the tap broadcast extras; only the size in the query comes
        // from the widget options.
        val uri: String = with(extra2) {
            buildWidgetUrl(
                context = context,
                channelId = extra.getString("com.melvato.horizonx.widgets.CHANNEL_ID"),
                title = extra.getString("com.melvato.horizonx.widgets.TITLE"),
                extra = this
            )
        }

        WidgetUtils.buildViewIntent(uri).apply {
            // Required because the receiver's context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this)
        }
    }

    /**
     * Carries the action, the target widget, the broadcast extras and that widget's stored options
     * through the dispatch chain.
     */
    private class WidgetRequest(
        val action: String,
        val widgetId: Int,
        val actionBundle: Bundle,
        val widgetOptions: Bundle
    )
}
