/*
 * Answers a Flutter method-channel request with the device's name, read from Android settings on a
 * background dispatcher and delivered on the callback dispatcher. The global "device_name" setting
 * is the primary source, and the system setting is read first as the value to use if the global
 * read throws.
 */
package app.offline.callhandlers

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.MethodChannel

class DeviceNameCallHandler(
        private val context: Context,
        private val resultCallback: MethodChannel.Result,
        private val coroutineScope: CoroutineScope,
        private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Returns the system setting, or an empty string if reading it throws.
     */
    private fun readDeviceName(): String? {
        return try {
            Settings.System.getString(context.contentResolver, "device_name")
        } catch (t: Throwable) {
            ""
        }
    }

    fun onDeviceNameCalled() {
        coroutineScope.launch(processingDispatcher) {
            val fallbackDeviceName = readDeviceName()
            // The fallback is used only when this call throws; a null returned here is passed to
            // the channel unchanged.
            val deviceName = try {
                Settings.Global.getString(context.contentResolver, "device_name")
            } catch (t: Throwable) {
                fallbackDeviceName
            }
            withContext(callbackDispatcher) {
                resultCallback.success(deviceName)
            }
        }
    }
}
