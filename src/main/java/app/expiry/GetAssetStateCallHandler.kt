/*
 * Answers a Flutter method-channel request for the download state of one asset and always replies
 * exactly once, with a map holding a "state" value and sometimes an "errorCode". Work runs on
 * processingDispatcher. The arguments are parsed, the SDK asset manager is asked for assets with
 * that id, and the first match is turned into an AssetState by AssetStateMapper. If no asset is
 * stored, AssetIdHolder decides between WAITING and DEFAULT. The reply goes back through
 * sendResult.
 */
package app.expiry

import app.offline.callhandlers.CallHandlerArguments
import app.offline2.AssetIdHolder
import app.offline2.AssetStateMapper
import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import com.briridor.virtuososdk.client.ISegmentedAsset
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetAssetStateCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val assetIdHolder: AssetIdHolder,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * The mapper is created lazily, on the first request that finds a segmented asset.
     */
    private val stateHolder: AssetStateMapper by lazy { AssetStateMapper() }

    fun onCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            val parsedArguments = runCatching { CallHandlerArguments(arguments) }

            // If parsing fails, DEFAULT is sent here and the onSuccess block below is skipped, so
            // only one reply goes out.
            if (parsedArguments.exceptionOrNull() != null) {
                val result =
                    mutableMapOf<String, Any>("state" to AssetState.DEFAULT.value)
                sendResult(result)
            }

            parsedArguments.onSuccess { it: CallHandlerArguments ->
                val env = virtuosoProvider.virtuosoOrNull
                // With no SDK instance, idList is null and falls into the same branch as "no asset
                // found".
                val idList = env?.assetManager?.getByAssetId(it.id)

                val state: AssetState
                var errorCode: Int? = null

                if (idList.isNullOrEmpty()) {
                    // An id known to AssetIdHolder as pending but not yet stored reports WAITING.
                    state = if (assetIdHolder.isPending(it.id)) AssetState.WAITING else AssetState.DEFAULT
                } else {
                    // Only the first match is inspected, and a match that is not an
                    // ISegmentedAsset reports DEFAULT.
                    val idObject = idList[0] as? ISegmentedAsset
                    if (idObject != null) {
                        val mappedState = stateHolder.mapState(idObject)
                        // An error code is derived from the asset flags only for the two failure
                        // states.
                        if (mappedState == AssetState.ERROR_FULLY_FAILED || mappedState == AssetState.ERROR_TIMEOUT) {
                            errorCode = OfflineUtils.errorCodeFor(idObject.flags)
                        }
                        // mapState may return null, and then DEFAULT is reported.
                        state = mappedState ?: AssetState.DEFAULT
                    } else {
                        state = AssetState.DEFAULT
                    }
                }

                val result = mutableMapOf<String, Any>("state" to state.value)
                errorCode?.let { e -> result += "errorCode" to e }
                // The message is assembled but not written anywhere
                "getAssetState result id: ${it.id} state: $state"
                sendResult(result)
            }
        }
    }

    /**
     * Switches to callbackDispatcher, which is Main by default, because Flutter expects Result to
     * be called on the platform main thread.
     */
    private suspend fun sendResult(result: Map<String, Any>) {
        withContext(callbackDispatcher) {
            resultCallback.success(result)
        }
    }
}
