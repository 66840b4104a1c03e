/*
 * Handles offline-download broadcasts: it deletes an asset, posts a download-completed
 * notification or posts a download-failed notification, depending on the intent action. onReceive
 * hands each intent to processIntent, which does all the work in a coroutine on Dispatchers.IO,
 * launched on the injected downloadRepository. Inside that coroutine the notification factory is
 * created first, and the action handler runs after it. For every action except
 * downloadUpdateNotification, the foreground notification is refreshed last. Koin supplies the
 * collaborators through the lazily built Dependencies holder.
 */
package com.ralrevex.horizon.horizon_offline.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.Dispatchers
import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IEvent
import app.viper.core.LaunchConfig
import device.DeviceUtils
import app.di2.CoroutineScopeHolder
import app.expiry.AssetRemoveCallHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.notifications.NotificationFactory
import app.notifications.NotificationStringsPreferences
import app.offline.AssetMetadata
import app.offline.OfflineConstants
import org.koin.core.KoinComponent
import org.koin.core.inject
import app.offline2.AssetIdHolder
import app.offline2.VirtuosoHolder

class NotificationReceiver : BroadcastReceiver() {

    /**
     * The first access happens in processIntent, so Koin resolves the dependencies only once a
     * broadcast actually arrives.
     */
    private val dependencies by lazy { Dependencies() }

    /**
     * Safe to read only after initNotificationFactory has run, which processIntent does before it
     * calls any handler.
     */
    private lateinit var notificationFactory: NotificationFactory

    /** Initializes [notificationFactory] if not yet initialized */
    private fun initNotificationFactory(context: Context) {
        if (::notificationFactory.isInitialized.not()) {
            notificationFactory = NotificationFactory(
                context,
                dependencies.notificationSettings,
                dependencies.notificationConfig
            )
        }
    }

    /**
     * An intent without the EXTRA_ASSET_ID extra is ignored. The removal is given the coroutine's
     * own scope, so any work it launches is tied to the same scope.
     */
    private fun handleAssetIntent(scope: CoroutineScope, intent: Intent) {
        val assetId = intent.getStringExtra("EXTRA_ASSET_ID")

        assetId?.also {
            AssetRemoveCallHandler(
                dependencies.assetRepository,
                dependencies.virtuosoSession,
                scope
            ).removeAssetById(it)
        }
    }

    private fun showAssetNotification(intent: Intent, context: Context) {
        // If the extras are missing or hold no asset under this key, nothing is built or posted.
        val asset = intent.extras?.getParcelable<IAsset>("notification_file")
        asset?.also {
            val metadata = AssetMetadata(it)
            val notification =
                notificationFactory.buildDownloadCompletedNotification(it.assetId, metadata.title)

            // The notification is built either way, but it is posted only when the device allows
            // notifications.
            if (DeviceUtils.isNotificationsEnabled(context)) {
                NotificationManagerCompat
                    .from(context)
                    .notify(11, notification)
            }
        }
    }

    private fun showEventNotification(intent: Intent, context: Context) {
        val event = intent.extras?.getParcelable<IEvent>("notification_event")
        event?.also {
            // The event description is used as the asset URL, and only the first matching asset is
            // used.
            val assetUrl = it.description
            val asset = dependencies.virtuosoSession.virtuosoOrNull
                ?.assetManager
                ?.getAssetsByUrl(assetUrl)
                ?.firstOrNull() as IAsset?

            if (asset != null && asset.downloadTime >= 3) {
                val metadata = AssetMetadata(asset)
                val notification =
                    notificationFactory.buildDownloadFailedNotification(metadata.title)

                if (DeviceUtils.isNotificationsEnabled(context)) {
                    NotificationManagerCompat
                        .from(context)
                        .notify(12, notification)
                }
            }
        }
    }

    private fun processIntent(context: Context, intent: Intent) {
        // onReceive returns at once, and the IO dispatcher keeps asset lookups and removal off the
        // main thread.
        dependencies.downloadRepository.launch(Dispatchers.IO) {
            initNotificationFactory(context)
            // Any action not listed here falls through, and only the refresh below may run for it.
            when (intent.action) {
                OfflineConstants.INSTANCE.deleteAssetAction -> handleAssetIntent(this, intent)
                OfflineConstants.OfflineIntents.INSTANCE.downloadCompleteNotification -> showAssetNotification(
                    intent,
                    context
                )
                OfflineConstants.OfflineIntents.INSTANCE.downloadErrorEvent -> showEventNotification(
                    intent,
                    context
                )
                else -> { /* do nothing */ }
            }

            // Unknown actions also reach the refresh; only downloadUpdateNotification skips it.
            if (intent.action != OfflineConstants.OfflineIntents.INSTANCE.downloadUpdateNotification) {
                refreshForegroundNotification(context)
            }
        }
    }

    private fun refreshForegroundNotification(context: Context) {
        // Failures while updating the notifications are ignored
        runCatching {
            if (DeviceUtils.isNotificationsEnabled(context)) {
                val appNotificationManager = NotificationManagerCompat.from(context)
                appNotificationManager.notify(
                    101,
                    notificationFactory.buildForegroundNotification()
                )
            }

            // When notifications are disabled, only this cancel runs. If notify throws, the cancel
            // is skipped as well, because both calls share one runCatching block.
            NotificationManagerCompat.from(context)
                .cancel(101)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The platform signature allows nulls, and a broadcast missing either one is dropped.
        if (context == null || intent == null) return
        processIntent(context, intent)
    }

    /**
     * Each property is injected lazily by Koin when it is first read, not when the holder is
     * constructed.
     */
    private inner class Dependencies : KoinComponent {
        val virtuosoSession: VirtuosoHolder by inject()
        val assetRepository: AssetIdHolder by inject()
        val downloadRepository: CoroutineScopeHolder by inject()
        val notificationSettings: LaunchConfig by inject()
        val notificationConfig: NotificationStringsPreferences by inject()
    }
}
