package app.offline.callhandlers

import android.content.Context
import app.offline2.VirtuosoHolder
import app.player.CastPlayer
import engine.EngineStateListener
import engine.EngineStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.EventChannel
import resources.SdkStrings
import sdk.SdkVersionInfo

class DiagnosticStreamHandler(
    private val context: Context,
    private val virtuosoProvider: VirtuosoHolder,
    private val engineStateController: CastPlayer,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    /**
     * One shared instance, so removeListener in onCancel() drops the same object that onListen() registered.
     */
    private val engineStateListener = object : EngineStateListener {
        override fun onStatusChanged(status: EngineStatus) {
            buildAndSendDiagnosticModel(engineStatus = status)
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events

        // Registering the listener is left to runIfAuthenticated. The UNKNOWN event below is sent
        // either way.
        virtuosoProvider.runIfAuthenticated {
            engineStateController.addListener(engineStateListener)
        }

        // Initial event upon subscription
        buildAndSendDiagnosticModel(EngineStatus.UNKNOWN)
    }

    /**
     * Each call launches its own coroutine. With a multi-threaded processingDispatcher, models are
     * not guaranteed to reach the sink in the order the statuses arrived.
     */
    private fun buildAndSendDiagnosticModel(engineStatus: EngineStatus) {
        coroutineScope.launch(processingDispatcher) {
            // We read the Virtuoso instance (which might be null). We don't throw an exception.
            val virtuoso = virtuosoProvider.getVirtuosoOrNull()
            // Use safe call operator. This returns 'null' if virtuoso is 'null'
            // or if its server is 'null'.
            val serverSettings = virtuoso?.getServer()?.serverSettings

            // Get the SDK version, falling back to the string resource (or an empty string)
            val rawVersion = SdkVersionInfo.version?.ifEmpty { null } ?: runCatching { context.getString(SdkStrings.sdk_version) }.getOrElse { "" }

            // Build the result map, adding defaults/fallbacks if data is absent.
            val logMap = mutableMapOf<String, Any?>(
                // From the SDK version info or the string resource
                "briridorSDKVersion" to rawVersion,

                // From engineStatus (from the listener or initial event)
                "engineState" to engineStatus.toValue(),

                // From 'serverSettings'. If settings are absent, download is reported as enabled.
                "downloadEnabled" to (serverSettings?.isEnabled ?: true),

                // From 'serverSettings'. Send empty string if settings are absent.
                "deviceName" to (serverSettings?.deviceId ?: ""),

                // From 'virtuoso'. Set logical default: if we can't get the status, assume it's OK.
                "isPowerStatusOK" to (virtuoso?.isOnline() ?: true)

                )

            // eventSink is read here, at delivery time. A model built before onCancel() cleared the sink
            // is dropped.
            withContext(callbackDispatcher) {
                eventSink?.success(logMap)
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        // Runs whether or not runIfAuthenticated registered the listener in onListen().
        engineStateController.removeListener(engineStateListener)
    }
}
