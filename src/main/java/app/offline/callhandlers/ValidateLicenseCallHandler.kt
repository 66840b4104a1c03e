/*
 * Answers a Flutter license query for one asset with a map holding the single key "licenseState".
 * The value is 1 when the asset exists locally and its license is valid, and 0 when it exists but
 * the license is not valid. The value is 2 when arguments fail to parse, the engine is not
 * authenticated, the asset is missing, or the check throws. Work runs on the processing
 * dispatcher, and every reply goes through sendResult on the callback dispatcher.
 */
package app.offline.callhandlers

import android.content.Context
import app.offline2.VirtuosoHolder
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import license.LicenseManager2
import org.koin.core.component.KoinComponent

class ValidateLicenseCallHandler internal constructor(
    private val virtuosoProvider: VirtuosoHolder,
    private val context: Context,
    private val resultCallback: MethodChannel.Result,
    private val channel: MethodChannel,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO

) : KoinComponent {

    /**
     * Built on first use inside validateLicense from the handler's context and channel.
     */
    private val licenseChecker: LicenseManager2 by lazy { LicenseManager2(
        context,
        channel)
    }

    fun onValidateLicenseCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            // Unparseable arguments are answered with state 2 without touching the engine.
            runCatching { CallHandlerArguments(arguments) }
                .onFailure { _ ->
                    sendResult(buildLicenseStateMap(2))
                }
                .onSuccess { args ->
                    validateLicense(args)
                }
        }
    }

    private suspend fun sendResult(result: Map<String, Int>) {
        "ValidateLicenseCallHandler sendResult: $result".logIfDebug()
        // The reply is sent on callbackDispatcher, which is Main by default.
        withContext(callbackDispatcher){
            resultCallback.success(result)
        }
    }

    private suspend fun validateLicense(args: CallHandlerArguments)
    {
        // A null result from runIfAuthenticated falls through to the run block below, which yields
        // state 2.
        val licenseState = virtuosoProvider.runIfAuthenticated { virtuoso ->
            val licenseStateResult = runCatching {
                // A null asset list is treated the same as an empty one.
                val assets = virtuoso.assetManager.getByAssetId(args.assetId) ?: emptyList()
                val downloadRight = licenseChecker.isLicenseValid(args.assetId)
                when {
                    // An empty asset list wins over the license check, so no assets and a valid
                    // license still gives 2.
                    assets.isEmpty() -> 2 //no license
                    downloadRight -> 1 //active license
                    else -> 0 //inactive license
                }
            }

            if (licenseStateResult.isFailure)
            {
                "validateLicense failed for assetId: ${args.assetId}".logIfDebug()
            }

            // Any exception from the asset lookup or the license check becomes state 2.
            val result = licenseStateResult.getOrDefault(2)

            "validateLicense called. LicenseState: $result for: ${args.assetId}".logIfDebug()
            result
        } ?: run {
            "validateLicense called. Virtuoso not authenticated! assetId: ${args.assetId}".logIfDebug()
            2
        }

        sendResult(buildLicenseStateMap(licenseState))
    }

    private fun buildLicenseStateMap(licenseState: Int): Map<String, Int> {
        return mapOf("licenseState" to licenseState)
    }
}
