/*
 * Handles broadcasts for offline download events and forwards the affected asset to
 * AssetStateStreamHandler. For four known actions, it launches work on Dispatchers.IO through the
 * CoroutineScopeHolder. That work reads an IAsset parcelled under "notification_file". If that is
 * missing, it reads an IEvent under "notification_event" and looks up the asset whose id equals
 * the event's description. Collaborators come from the Koin root scope only when first used.
 */
package com.ralrevex.horizon.horizon_offline.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.di2.CoroutineScopeHolder
import app.expiry.AssetStateStreamHandler
import app.offline.OfflineConstants
import app.offline2.VirtuosoHolder
import kotlinx.coroutines.Dispatchers
import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IEvent
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class AnalyticsReceiver : BroadcastReceiver(){

    // Collaborators resolved lazily from the root Koin scope
    private inner class Dependencies : KoinComponent{
        private val coroutineScopeHolder: CoroutineScopeHolder by lazy {
            getKoin().rootScope.get<CoroutineScopeHolder>(CoroutineScopeHolder::class, null, null)
        }
        private val virtouso: VirtuosoHolder by lazy {
            getKoin().rootScope.get<VirtuosoHolder>(VirtuosoHolder::class, null, null)
        }
        private val assetStateStreamHandler: AssetStateStreamHandler by lazy {
            getKoin().rootScope.get<AssetStateStreamHandler>(AssetStateStreamHandler::class, null, null)
        }

        /**
         * The getters expose the lazy holders under different names: eventRepository is the
         * coroutine scope used for launching work, and settings is the VirtuosoHolder used for the
         * fallback asset lookup.
         */
        internal val eventRepository: CoroutineScopeHolder get() = coroutineScopeHolder
        internal val settings: VirtuosoHolder get() = virtouso
        internal val assetStateHandler: AssetStateStreamHandler get() = assetStateStreamHandler
    }

    /**
     * Dependencies is created on the first read of dependencies, so Koin is not touched when the
     * receiver is merely instantiated.
     */
    private val assetStateDependency = lazy { Dependencies() }

    private val dependencies: Dependencies by assetStateDependency

    /**
     * A null intent is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        "AnalyticsReceiver.onReceive() called with action = ${intent?.action}"
        intent?.processIntent()
    }

    private fun Intent.processIntent(){
        // onReceive does not wait for this coroutine; the parcel reading and handler call happen
        // on an IO thread.
        dependencies.eventRepository.launch(Dispatchers.IO) {
            // All four actions share one handler, and any other action does nothing.
            when (action) {
                OfflineConstants.OfflineIntents.INSTANCE.downloadErrorEvent,
                OfflineConstants.OfflineIntents.INSTANCE.assetDeletedEvent,
                OfflineConstants.OfflineIntents.INSTANCE.assetExpireEvent,
                OfflineConstants.OfflineIntents.INSTANCE.downloadCompleteNotification -> {
                    handleAssetState()
                }
                else -> "AnalyticsReceiver.onReceive() not supported action: ${action}"
            }
        }
    }

    private fun Intent.handleAssetState() {
        // runCatching keeps a failing parcel read from throwing on the IO thread; it goes to
        // onFailure instead. Missing extras or a missing key succeed with a null asset, which
        // takes the event fallback. API 33 and later use the typed getParcelable, older versions
        // the deprecated one.
        val assetResult: Result<IAsset?> = runCatching {
            extras?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("notification_file", IAsset::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable<IAsset>("notification_file")
                }
            }
        }
        assetResult.onSuccess { asset ->
            if (asset != null) {
                "AnalyticsReceiver.onAssetStateChanged(with asset) called with: assetId = ${asset.assetId}"
                dependencies.assetStateHandler.onAssetStateChanged(asset)
            }else {
                // Without an asset in the extras, look it up through the event's id
                extractEventId()?.let { event ->
                    val settings = dependencies.settings.virtuosoOrNull
                    // A null virtuosoOrNull or assetManager skips the lookup, so no state change
                    // is reported.
                    val tempAsset = settings?.assetManager?.getByAssetId(event)
                    if (tempAsset != null && tempAsset.isEmpty().not()) {
                        (tempAsset[0] as? IAsset)?.let { tempAssetNew ->
                            "AnalyticsReceiver.onAssetStateChanged(with Event) called with: assetId = ${tempAssetNew.assetId}"
                            dependencies.assetStateHandler.onAssetStateChanged(tempAssetNew)
                        }
                    }
                }
            }
        }.onFailure {
            "AnalyticsReceiver.onAssetStateChanged() fail to extract IAsset with action = $action"
        }
    }

    /**
     * Returns the description of the IEvent under "notification_event", or null when extras, the
     * parcel or its description are absent, or when reading throws.
     */
    private fun Intent.extractEventId(): String? {
        return runCatching {
            extras?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("notification_event", IEvent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable<IEvent>("notification_event")
                }
            }?.description
        }.getOrNull()
    }
}
