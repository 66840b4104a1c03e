/*
 * Refreshes the popular-now home screen widgets as a WorkManager job. doWork first gates the run
 * on the widget-added flag, the screen state or force flag, and a reachable check URL. It then
 * starts a background Flutter engine and opens the "widgetsBackground" method channel to it. Over
 * that channel it asks Dart whether self-update is allowed and fetches the channel list. Items are
 * saved as JSON in preferences and pushed to one widget or to every widget of the provider. The
 * engine manager is reset and Dart is told "workFinished" whatever the outcome.
 */
package com.melvato.horizonx.widgets

import android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.viper.core.Executor2
import app.viper.core.InternetChecker
import app.widget.getWidgetIds
import app.widget.isScreenInteractive
import app.widget.toProgramItems
import app.widget2.PopularNowWidgetItem
import app.widget2.WidgetBackgroundManager
import app.widget2.WidgetPreferences
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.Executors

/**
 * Widget update worker class
 */
class CoroutineWidgetWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams), KoinComponent {

    companion object {
        /**
         * Keys must match the ones the lazy fields read back from inputData.
         */
        fun createInputData(appWidgetId: Int, appWidgetForceUpdate: Boolean): Data =
            Data.Builder()
                .putInt("appWidgetId", appWidgetId)
                .putBoolean("appWidgetForceUpdate", appWidgetForceUpdate)
                .build()
    }

    /**
     * A missing key gives 0, which equals INVALID_APPWIDGET_ID, so sendUpdateBroadcast then
     * updates every widget of the provider.
     */
    private val appWidgetId: Int by lazy { workerParams.inputData.getInt("appWidgetId", 0) }

    private val appWidgetForceUpdate: Boolean  by lazy { workerParams.inputData.getBoolean("appWidgetForceUpdate", false) }

    private val preferences: WidgetPreferences by inject()

    private val flutterBridge: Executor2 by inject()

    private lateinit var backgroundChannel: MethodChannel

    /**
     * The job launched here overrides this executor with Dispatchers.Main, so the executor's
     * thread does not run the initialization.
     */
    private val coroutineScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    private fun checkInternetConnection2(): Boolean {

        val internetCheckUrl = preferences.getString("internetCheckUrlKey")

        // With no stored check URL, the device is treated as offline and the run fails.
        val hasInternet = if (internetCheckUrl.isNotEmpty()) {
            InternetChecker(preferences.getString("widgetUserAgentKey")).checkInternetConnection(internetCheckUrl)
        } else {
            false
        }

        return hasInternet
    }

    /**
     * && short-circuits, so the network request only runs after the preference and screen checks
     * pass.
     */
    private suspend fun performUpdateIfAllowed() =
        if (preferences.getBoolean("isWidgetAdded") && canUpdate(appContext) && checkInternetConnection2()) {
            requestAutoUpdate()
        } else {
            Result.failure()
        }

    private fun fetchPopularNowChannels() : List<PopularNowWidgetItem> {
        // A null reply from Dart becomes an empty list; the cast does not check element types.
        val items: List<Map<String, Any>> = (flutterBridge.execute<Any?>({backgroundChannel}, "getPopularNowChannels", null, null) as List<Map<String, Any>>?) ?: emptyList()
        return items.toProgramItems()
    }

    @Throws(Exception::class)
    private fun isAllowedToUpdate(): Boolean {
        // A null reply counts as not allowed.
        return (flutterBridge.execute<Any?>({backgroundChannel}, "isAllowedToUpdate", null, null) as Boolean?) ?: false
    }

    /**
     * A force update skips the screen check entirely.
     */
    private fun canUpdate(context: Context): Boolean {
        // an unknown screen state does not block the update
        return appWidgetForceUpdate || context.isScreenInteractive != false
    }

    private fun processNewItems(
        uris: Array<String?>,
        scheduleIds: Array<String?>,
        channels: Array<String?>,
        titles: Array<String?>
    ) {
        sendUpdateBroadcast(uris = uris, scheduleIds = scheduleIds, channels = channels, titles = titles)
    }

    private fun processNewData(items: List<PopularNowWidgetItem>) {

        // Four parallel arrays; index i in each holds the fields of items[i].
        val uris = arrayOfNulls<String>(items.size)
        val scheduleIds = arrayOfNulls<String>(items.size)
        val channels = arrayOfNulls<String>(items.size)
        val titles = arrayOfNulls<String>(items.size)

        items.forEachIndexed { index, item ->
            uris[index] = item.imageUri
            scheduleIds[index] = item.scheduleId
            channels[index] = item.channelId
            titles[index] = item.title
        }

        // The whole list is saved as JSON under "popularNowWidgetItems", replacing the previous
        // value.
        val serializedItems = Gson().toJson(ArrayList<PopularNowWidgetItem>(items))

        preferences.putString("popularNowWidgetItems", serializedItems)

        processNewItems(
            uris = uris,
            scheduleIds = scheduleIds,
            channels = channels,
            titles = titles
        )
    }

    private fun sendUpdateBroadcast(
        uris: Array<String?>,
        scheduleIds: Array<String?>,
        channels: Array<String?>,
        titles: Array<String?>
    ) {
        // A concrete id updates that widget only; otherwise every id registered for the provider
        // gets the same data.
        if (appWidgetId != INVALID_APPWIDGET_ID) {

            PopularNowWidgetService.sendUpdate(applicationContext, appWidgetId, uris, scheduleIds, channels, titles)

            PopularNowWidgetProvider.notifyDataChanged(applicationContext, appWidgetId)
        } else {
            val widgetsIds = appContext.getWidgetIds(PopularNowWidgetProvider::class)

            widgetsIds.forEach { id ->

                PopularNowWidgetService.sendUpdate(applicationContext, id, uris, scheduleIds, channels, titles)

                PopularNowWidgetProvider.notifyDataChanged(applicationContext, id)
            }
        }
    }

    private suspend fun requestAutoUpdate(): Result {
        return try {
            startFlutter()

            // A failing call is stored as false and still yields success, not failure.
            val autoUpdateFlag = runCatching { isAllowedToUpdate() }.getOrDefault(false)

            preferences.putBoolean("isWidgetSelfUpdateAllowed", autoUpdateFlag)

            if (autoUpdateFlag) {
                val programsFromServer = fetchPopularNowChannels()

                // An empty list leaves the saved items and the widgets unchanged.
                if (programsFromServer.isNotEmpty()) {
                    processNewData(programsFromServer)
                }
            }

            Result.success()

        } catch (e: Exception) {
            // Any exception, including one from startFlutter, ends as failure, so WorkManager does
            // not retry.
            Result.failure()
        } finally {
            // Runs on every path, so the engine manager is reset even after a failure.
            WidgetBackgroundManager.INSTANCE.reset()
            notifyWorkFinished()
        }
    }

    private fun notifyWorkFinished() {
        try {
            // If startFlutter threw before backgroundChannel was assigned, the lambda throws when
            // read, and that is swallowed here.
            flutterBridge.notifyEvent({backgroundChannel}, "workFinished", null)
        } catch (e: Exception) {
            //do nothing
        }
    }

    private suspend fun startFlutter() {
        // Initialization runs on the main thread, and join suspends this worker until it ends.
        coroutineScope.launch(Dispatchers.Main) {
            WidgetBackgroundManager.INSTANCE.initialize(applicationContext)
        }.join() // wait until the initialization on the main thread has finished

        // The engine is only read once initialization is reported complete.
        WidgetBackgroundManager.INSTANCE.awaitInitialization()

        val flutterEngine = WidgetBackgroundManager.INSTANCE.getBackgroundEngine()

        // This must be set before any flutterBridge call, since each call reads it through a
        // lambda.
        backgroundChannel = MethodChannel(flutterEngine.dartExecutor, "widgetsBackground")
    }

    override suspend fun doWork(): Result {
        val result = performUpdateIfAllowed()

        return result
    }

}
