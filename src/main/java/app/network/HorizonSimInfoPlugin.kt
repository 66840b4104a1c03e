/*
 * Answers three method-channel queries from Dart about the device's SIM: the carrier name, whether
 * a SIM is present, and the network country code. Each call runs on an IO coroutine, reads system
 * services through the context held since engine attach, and replies on the main thread. Any
 * exception or missing service falls back to an empty string or false.
 */
package app.network

import android.content.Context
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HorizonSimInfoPlugin : FlutterPlugin, MethodCallHandler, CoroutineScope {

  private val job = SupervisorJob()
  private val scope = CoroutineScope(Dispatchers.Main + job)
  private var context: Context? = null
  private lateinit var channel: MethodChannel
  /**
   * Computed once on first access and then kept, so a null context at that moment leaves every
   * later read null.
   */
  private val telephonyLazy = lazy {
    context?.let { NetworkExtensionsKt.getTelephonyManager(it) }
  }

  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext

  private val telephonyManager: TelephonyManager?
    get() = telephonyLazy.value

  private suspend fun getAndSendCarrierName(result: Result) {
    val carrierName = runCatching { telephonyManager?.simOperatorName ?: "" }.getOrDefault("")
    sendResult(result, carrierName)
  }

  private suspend fun getAndSendHasSimCard(result: Result) {
    val hasSimCard =
      runCatching {
        // SIM presence is inferred from a non-empty SIM country ISO, so a SIM that reports no
        // country counts as absent.
        val simCountryIso = telephonyManager?.simCountryIso
        (!simCountryIso.isNullOrEmpty())
      }.getOrDefault(false)
    sendResult(result, hasSimCard)
  }

  private suspend fun getAndSendSimCountryCode(result: Result) {
    val simCountryCode = runCatching { getCountryCode() }.getOrDefault("")
    sendResult(result, simCountryCode)
  }

  private fun getCountryCode(): String {
    val ctx = context ?: return ""
    // The code is only read while the active network uses cellular transport, so a device on Wi-Fi
    // alone gets an empty string.
    return if (ctx.isCellularAvailable()) {
      NetworkExtensionsKt.getNetworkCountryIsoOrEmpty(ctx) ?: ""
    } else {
      ""
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(
      flutterPluginBinding.binaryMessenger,
      "com.melvato.plugins/horizon_sim_info"
    )
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    context = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Lookups run off the main thread; every branch replies on Main, because Flutter results must
    // be sent from the platform thread.
    scope.launch(Dispatchers.IO) {
      when (call.method) {
        "getSimCountryCode" -> getAndSendSimCountryCode(result)
        "hasSimCard" -> getAndSendHasSimCard(result)
        "carrierName" -> getAndSendCarrierName(result)
        else -> launch(Dispatchers.Main) {
          result.notImplemented()
        }
      }
    }
  }

  private fun Context.isCellularAvailable(): Boolean = hasCellularTransport()

  private fun Context.hasCellularTransport(): Boolean {
    val cm = NetworkExtensionsKt.getConnectivityManager(this) ?: return false
    // No active network, or no capabilities for it, counts as not cellular.
    val activeNetwork = cm.activeNetwork ?: return false
    val nwCaps = cm.getNetworkCapabilities(activeNetwork) ?: return false

    return nwCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
  }

  private suspend fun sendResult(result: Result, value: Any?) {
    withContext(Dispatchers.Main) {
      result.success(value)
    }
  }
}
