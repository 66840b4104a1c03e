/*
 * Builds a diagnostic report of text lines from the holder's Virtuoso object, its server settings
 * and settings, and the injected CastPlayer, then returns it over the channel. The report is built
 * on the default dispatcher and sent on the callback dispatcher. Without a Virtuoso object most
 * values print as null and every status check reads NOT OK.
 */
package app.notification

import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import app.player.CastPlayer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.flutter.plugin.common.MethodChannel
import java.util.Date

class GetBriridorStatesCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : KoinComponent {
    /**
     * Koin resolves this lazily on first use, so a resolution failure surfaces inside
     * buildStatusList and turns into an empty reply.
     */
    private val engineState: CastPlayer by inject()

    private fun buildStatusList(): List<String> {
        val v = virtuosoProvider.getVirtuosoOrNull()
        val list = mutableListOf<String>()
        val config = v?.getServer()?.serverSettings
        val settings = v?.getSettings()
        list.add("Engine State: ${engineState.engineStatus()}")
        list.add("Authentication State:" + v?.getServer()?.let { OfflineUtils.describeAuthState(it.status) })
        list.add("Backplane User: ${config?.userId}")
        list.add("Backplane Url: ${config?.serverUrl}")
        list.add("Device Name: ${config?.deviceId}")
        // Seconds since the epoch; "-1" when never authenticated.
        val lastAuth = v?.getServer()?.lastContact ?: 0L
        // The value is scaled to milliseconds for Date, so 1,000 seconds becomes 1,000,000 ms;
        // zero or a negative value prints -1.
        val lastAuthText = if (lastAuth > 0) Date(lastAuth * 1000).toString() else "-1"
        list.add("Last Auth: $lastAuthText")
        list.add("Power Status: ${statusText(v?.isOnline())}")
        list.add("Network Status: ${statusText(v?.isConnected())}")
        list.add("Disk Status: ${statusText(v?.isReady())}")
        list.add("Cell quota Status: ${statusText(v?.isRunning())}")
        list.add("Download Enabled: ${config?.isEnabled}")
        // This is read as seconds like Last Auth, but a missing value gives the epoch date instead
        // of -1.
        val quota = Date((settings?.cacheSize ?: 0L) * 1000)
        list.add("cell data quota start date: $quota")
        list.add("cell quota: ${settings?.minFreeSpace}")
        list.add("used cell data quota: ${v?.getTotalSpace()}")
        list.add("used storage: ${v?.getStorageUsed()}")
        list.add("Available Storage: ${v?.getFreeSpace()}")
        list.add("Max Storage (Mb): ${settings?.syncTime}")
        list.add("Headroom (Mb): ${settings?.cleanupInterval}")
        list.add("Battery Threshold: ${settings?.playbackRate}")
        return list
    }

    private fun statusText(b: Boolean?): String = if (b == true) "OK" else "NOT OK"

    fun onGetBriridorStatesCalled() {
        coroutineScope.launch(defaultDispatcher) {
            // Any failure drops every line gathered so far and replies with an empty list.
            val states = runCatching { buildStatusList() }.getOrElse { emptyList() }
            withContext(callbackDispatcher) { resultCallback.success(states) }
        }
    }
}
