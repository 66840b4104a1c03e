/*
 * Pushes per-asset download state events to a Flutter event channel while a listener is attached.
 * Two observers registered on the authenticated Virtuoso instance, plus direct calls for waiting,
 * state changes and errors, all lead into sendStateWithTimeOutCheck. That method drops repeats of
 * an asset's last sent state and holds back states that arrive within three seconds of a timeout
 * error. onListen must come before any event can reach Flutter, since eventSink is null until then
 * and again after onCancel.
 */
package app.expiry

import app.di2.CoroutineScopeHolder
import app.offline.DebugInfo
import app.offline2.AssetStateMapper
import app.offline2.Reloadable
import app.offline2.TitleCardEngineObserver
import app.offline2.TitleCardQueueObserver
import app.offline2.VirtuosoHolder
import com.briridor.virtuososdk.client.IAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.EventChannel

class AssetStateStreamHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val coroutineScope: CoroutineScopeHolder,
    private val processDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : EventChannel.StreamHandler, Reloadable {

    private val stateProvider by lazy {
        AssetStateMapper()
    }
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Time of each asset's most recent ERROR_TIMEOUT; entries are only written in this class,
     * never removed.
     */
    private val assetTimestamps: MutableMap<String, Long> = mutableMapOf()
    /**
     * Last state sent per asset id. It is cleared on listen and cancel so that a new listener
     * receives every state afresh.
     */
    private val lastKnownStates: MutableMap<String, AssetState> = mutableMapOf()

    private val stateTimeoutChecker = TitleCardQueueObserver(
        stateProvider,
        ::sendStateWithTimeOutCheck
    )

    private val assetStateReporter = TitleCardEngineObserver(::sendStateWithTimeOutCheck)

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        "AssetStateStreamHandler. onListen: $arguments ${events?.hashCode() ?: 0} $events".d()
        lastKnownStates.clear()
        eventSink = events
        registerAssetListeners()
    }

    /**
     * Re-registers the observers only while a listener is attached.
     */
    override fun reload() {
        eventSink?.apply {
            registerAssetListeners()
        }
    }

    override fun onCancel(arguments: Any?) {
        "AssetStateStreamHandler. onCancel: $arguments ${DebugInfo.snapshot()}".d()
        eventSink = null
        virtuosoProvider.runIfAuthenticated {
            it.removeObserver(stateTimeoutChecker)
            it.removeObserver(assetStateReporter)
        }
        lastKnownStates.clear()
    }

    private fun registerAssetListeners() {
        virtuosoProvider.runIfAuthenticated {
            it.addObserver(stateTimeoutChecker)
            it.addObserver(assetStateReporter)
        }
    }

    fun markAssetWaiting(downloadingAssetId: String) {
        sendStateWithTimeOutCheck(downloadingAssetId, AssetState.WAITING)
    }

    fun onAssetStateChanged(asset: IAsset) {
        coroutineScope.launch(processDispatcher) {
            sendStateWithTimeOutCheck(
                asset.assetId,
                stateProvider.mapState(asset),
                asset.flags
            )
        }
    }

    /**
     * License, DPS and engine start failures reset the asset to DEFAULT. Every other error type is
     * reported as ERROR_TIMEOUT and starts the three-second hold-back window.
     */
    fun onAssetError(errorType: AssetErrorType, downloadingAssetId: String) {
        sendStateWithTimeOutCheck(
            downloadingAssetId,
            when (errorType) {
                AssetErrorType.LICENSE,
                AssetErrorType.DPS,
                AssetErrorType.ENGINE_START_FAILURE -> AssetState.DEFAULT
                else -> AssetState.ERROR_TIMEOUT
            }
        )
    }

    /**
     * Records the state before delivery, so later calls with the same state are dropped even when
     * no sink is attached.
     */
    private suspend fun sendState(assetId: String, assetState: AssetState, downloadState: Int?) {
        lastKnownStates[assetId] = assetState
        val eventParams = AssetEventParams.buildEventParams(assetId, assetState, downloadState)
        "AssetStateStreamHandler. sendState: $eventParams downloadState: $downloadState".d()
        withContext(callbackDispatcher) {
            eventSink?.success(eventParams)
        }
    }

    private fun sendStateWithTimeOutCheck(
        assetId: String,
        assetState: AssetState,
        downloadState: Int? = null
    ) {
        // Runs on callbackDispatcher, which is the main dispatcher by default.
        coroutineScope.launch(callbackDispatcher) {
            val lastKnownState = lastKnownStates[assetId]
            "AssetStateStreamHandler. sendStateWD: $assetState last known state: $lastKnownState for $assetId".d()
            if (lastKnownState == assetState) {
                return@launch
            }

            if (assetState == AssetState.ERROR_TIMEOUT) {
                assetTimestamps[assetId] = System.currentTimeMillis()
                sendState(assetId, assetState, downloadState)
                return@launch
            }

            val now = System.currentTimeMillis()
            // states following shortly after a timeout error are held back before sending
            val last = assetTimestamps[assetId] ?: 0
            val delta = now - last
            // Example: a timeout recorded at t=1000 ms and a new state at t=2200 gives a delta of
            // 1200, so the call waits 1800 ms and sends at t=4000. With no recorded timeout, last
            // is 0 and delta is far above 3000, so nothing waits.
            if (delta <= 3000) {
                delay(3000 - delta)
            }
            sendState(assetId, assetState, downloadState)
        }
    }
}
