/*
 * Runs delete requests from a Flutter method channel on a background dispatcher and answers each
 * with a Boolean on the callback dispatcher. Both entry points delete every asset through the
 * Virtuoso asset manager and then clear the asset id holder. A missing Virtuoso instance counts as
 * success. The all-devices path then subscribes to the server's device list, and its channel
 * answer comes from launchDeviceRemoval rather than from onCallDeleteFromAllDevice itself.
 */
package app.offline.callhandlers

import com.briridor.virtuososdk.client.IDownloadDevice
import com.briridor.virtuososdk.client.IServer
import com.briridor.virtuososdk.client.Virtuoso
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.MethodChannel
import app.offline2.AssetIdHolder
import app.offline2.VirtuosoHolder

class DeleteFromAllDevicesCallHandler(
        private val virtuosoProvider: VirtuosoHolder,
        private val assetIdHolder: AssetIdHolder,
        private val resultCallback: MethodChannel.Result,
        private val coroutineScope: CoroutineScope,
        private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Reports false only when deletion throws; otherwise it reports true, including when no
     * Virtuoso instance is available.
     */
    fun onCallDeleteAll() {
        coroutineScope.launch(processingDispatcher) {
            val virtuoso = virtuosoProvider.getVirtuosoOrNull()
            if (virtuoso == null) {
                sendResult(true)
                return@launch
            }
            try {
                deleteAllFromVirtuoso(virtuoso)
            } catch (t: Throwable) {
                sendResult(false)
                return@launch
            }
            sendResult(true)
        }
    }

    /**
     * On the success path nothing is sent here: the reply waits until observeDevices hands a list
     * to the callback. A throw from deletion, getServer or the subscription reports false.
     */
    fun onCallDeleteFromAllDevice() {
        coroutineScope.launch(processingDispatcher) {
            try {
                val virtuoso = virtuosoProvider.getVirtuosoOrNull()
                if (virtuoso != null) {
                    deleteAllFromVirtuoso(virtuoso)
                    val server = virtuoso.getServer()
                    server.observeDevices { devices ->
                        launchDeviceRemoval(server, devices)
                    }
                } else {
                    sendResult(true)
                }
            } catch (t: Throwable) {
                sendResult(false)
            }
        }
    }

    private fun launchDeviceRemoval(
            server: IServer,
            devices: Array<out IDownloadDevice>?
    ) {
        // Each list delivered by the observer starts its own coroutine on the processing
        // dispatcher, which calls registerDevice for the inactive devices and then reports the
        // outcome.
        coroutineScope.launch(processingDispatcher) {
            try {
                // A null device list removes nothing and reports true. Devices for which isActive() is
                // true are skipped. The first failure stops the loop and reports false.
                devices?.forEach { device ->
                    if (!device.isActive()) {
                        server.registerDevice(device)
                    }
                }
            } catch (t: Throwable) {
                sendResult(false)
                return@launch
            }
            sendResult(true)
        }
    }

    /**
     * Assets are deleted before the ids are cleared, so if deleteAll throws, the holder keeps its
     * ids.
     */
    private fun deleteAllFromVirtuoso(virtuoso: Virtuoso) {
        virtuoso.getAssetManager().deleteAll()
        assetIdHolder.clearAll()
    }

    /**
     * Switches to the callback dispatcher, which is the main thread by default, where Flutter
     * expects the result to be answered.
     */
    private suspend fun sendResult(value: Boolean) {
        withContext(callbackDispatcher) {
            resultCallback.success(value)
        }
    }

}
