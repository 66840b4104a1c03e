/*
 * Posts a download-completed notification for the asset with the latest completeTime. A call
 * launches a coroutine on defaultDispatcher, and the block passed to runIfAuthenticated queries
 * every asset ordered by completeTime descending. It reads the assetId and description of the
 * first row, derives a title, and hands both to the lazily built NotificationFactory. The
 * notification is posted under one fixed id.
 */
package app.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.database.getString
import app.expiry.MetadataAssetWrapper
import app.notifications.NotificationFactory
import app.notifications.NotificationStringsPreferences
import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import app.viper.core.LaunchConfig
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class LastDownloadedNotifier(
    private val context: Context,
    private val virtuosoProvider: VirtuosoHolder, // Provider for getting initialized Virtuoso instance
    private val notificationStringsPreferences: NotificationStringsPreferences, // Abstraction for accessing notificationStrings
    private val resourceProvider: LaunchConfig, // Abstraction for getting resources (e.g., icons, strings)
    private val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    /**
     * Helper class for creating download completed notifications.
     */
    private val helper by lazy {
        NotificationFactory(context, resourceProvider, notificationStringsPreferences)
    }

    /**
     * Shows a notification for the most recently downloaded asset, if available.
     */
    fun showLastDownloadedNotification() {
        // Returns at once; the query and posting run on defaultDispatcher, which the constructor
        // lets callers replace.
        coroutineScope.launch(defaultDispatcher) {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                val assetDb = virtuoso.assetManager
                val fullProjection = OfflineUtils.getFullProjection()

                // Null selection and selection args select all assets; descending order puts the
                // latest completion first, so only one row is read.
                val cursor = assetDb.queryAssets(
                    fullProjection,
                    null,
                    null,
                    "completeTime DESC"
                )

                // use closes the cursor on every exit, including the early return when assetId is
                // null.
                cursor.use {
                    if (it.moveToFirst()) {
                        // A row without an assetId ends the block and posts nothing.
                        val assetId = it.getString("assetId") ?: return@runIfAuthenticated

                        // The title is the "title" key of the JSON in hgoMetadata, parsed from the
                        // description. If that key is absent, optString gives assetId. Any
                        // Throwable from parsing also falls back to assetId.
                        val title = try {
                            val wrapper = Gson().fromJson(it.getString("description"), MetadataAssetWrapper::class.java)
                            JSONObject(wrapper.hgoMetadata).optString("title", assetId)
                        } catch (exception: Throwable) {
                            // Fallback to assetId if title is not available
                            assetId
                        }
                        val notification = helper.buildDownloadCompletedNotification(
                            assetId,
                            title
                        )
                        // The fixed id 11 means each new call replaces the previous notification
                        // instead of adding another.
                        NotificationManagerCompat.from(context).notify(11, notification)
                    }
                }
            }
        }
    }
}
