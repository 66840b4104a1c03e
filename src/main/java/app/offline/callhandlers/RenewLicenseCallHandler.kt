/*
 * Handles a renew-license request arriving over a Flutter method channel by parsing the raw call
 * arguments into a request object, renewing the license on processingDispatcher and replying
 * through the stored MethodChannel.Result on callbackDispatcher. The reply is a map whose
 * "licenseState" is 1 for a valid license, 0 for an invalid one and 2 when parsing or renewal
 * throws.
 */
package app.offline.callhandlers

import android.content.Context
import app.offline2.VirtuosoHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import license.LicenseManager2
import io.flutter.plugin.common.MethodChannel

class RenewLicenseCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val resultCallback: MethodChannel.Result,
    private val channel: MethodChannel,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    // licenseState: 1 or 0 from the license check, 2 on error
    private fun buildResult(
        licenseState: Int,
        additionalParam: String? = null
    ): MutableMap<String, Any> {
        // The extra value is kept only for state 0, so buildResult(1, "x") yields just
        // {licenseState=1}.
        return mutableMapOf<String, Any>("licenseState" to licenseState).apply {
            if (additionalParam != null && licenseState == 0) {
                put("additionalParam", additionalParam)
            }
        }
    }

    fun onRenewLicenseCalled(call: Any?) {
        // If building the request throws, state 2 is sent and getOrNull returns null, so
        // renewLicense is skipped and no second reply is attempted.
        coroutineScope.launch(processingDispatcher) {
            runCatching { RenewLicenseRequest(call) }
                .onFailure { sendResult(buildResult(2)) }
                .getOrNull()
                ?.let { renewLicense(it) }
        }
    }

    private suspend fun renewLicense(request: RenewLicenseRequest) {
        // Assigned inside runCatching so it outlives the block; it stays null if renewal throws
        // before this line is reached.
        var additionalParam: String? = null

        val licenseState = runCatching {
            val domainLicense = LicenseManager2(context, channel)
                .renewLicense(request.assetId, request.manifestUrl, request.token, request.drmContentId)

            additionalParam = domainLicense.additionalParam

            if (domainLicense.isLicenseValid)
                1
            else
                0
        }.getOrElse {
            // Any exception from creating LicenseManager2, renewing or reading validity maps to 2,
            // and buildResult then drops any additionalParam already read.
            2
        }

        sendResult(buildResult(licenseState, additionalParam))

    }


    private suspend fun sendResult(result: Map<String, Any>) {
        // debug text only; it is not logged
        "RenewLicenseCallHandler. sendResult: $result"
        // callbackDispatcher defaults to Main because Flutter expects channel replies on the
        // platform thread.
        withContext(callbackDispatcher) {
            resultCallback.success(result)
        }
    }

    /**
     * Properties are read in the constructor, so any exception while reading an argument surfaces
     * at construction and becomes state 2.
     */
    inner class RenewLicenseRequest(arguments: Any?) : CallHandlerArguments(arguments) {
        val manifestUrl = getString("manifestUrl")
        val token = getString("token")
        val drmContentId = getString("drmContentId")
    }


}
