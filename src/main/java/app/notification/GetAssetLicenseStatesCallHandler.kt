/*
 * Answers a channel call with text lines that pair each asset's title with its remaining license
 * seconds. The work runs on the default dispatcher: asset ids and stored descriptions are read
 * from the asset manager cursor inside runIfAuthenticated, then LicenseManager2 is asked about all
 * collected ids in one call, and the list goes to the result on the callback dispatcher.
 */
package app.notification

import android.content.Context
import app.expiry.MetadataAssetWrapper
import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import com.google.gson.Gson
import app.database.CursorReader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import license.LicenseManager2
import org.json.JSONObject
import io.flutter.plugin.common.MethodChannel

class GetAssetLicenseStatesCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val context: Context,
    private val resultCallback: MethodChannel.Result,
    private val channel: MethodChannel,
    private val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    /**
     * Built on first access, which happens only when at least one asset was read.
     */
    private val helper: LicenseManager2 by lazy {
        LicenseManager2(context, channel)
    }

    // Adds one "<title> - <seconds> sec remaining" line per asset to output.
    private fun collectLicenseStates(output: MutableList<String>) {
        virtuosoProvider.runIfAuthenticated { v ->
            val provider = v.getAssetManager()
            val list = mutableListOf<String>()
            val assets = mutableMapOf<String, String>()
            provider
                .queryFiltered(OfflineUtils.getIdDescriptionProjection(), null, null)
                ?.use { c ->
                    CursorReader.processRows(c) {
                        // A missing id becomes an empty string, and a repeated id is listed twice,
                        // with both lines showing the later title.
                        val id = CursorReader.readString(c, "assetId").orEmpty()
                        val meta =
                            runCatching {
                                Gson().fromJson(
                                        CursorReader.readString(c, "description"),
                                        MetadataAssetWrapper::class.java,
                                    )
                                    .hgoMetadata
                            }
                        // Each step rethrows the previous step's failure, so a bad description
                        // anywhere in the chain makes desc fail; readable JSON without a title
                        // gives an empty string, not the id.
                        val json = runCatching { JSONObject(meta.getOrThrow()) }
                        val desc = runCatching { json.getOrThrow().optString("title") }
                        // The asset id stands in for the title when the description can't be read.
                        val asset = desc.getOrElse { id }
                        list.add(id)
                        assets[id] = asset
                    }
                }
            if (list.isNotEmpty()) {
                val states =
                    helper.remainingSeconds(
                        list,
                    )
                list.forEach { assetId -> output.add("${assets[assetId]} - ${states[assetId]} sec remaining") }
            }
        }
    }

    fun onGetAssetLicenseStatesCalled() {
        coroutineScope.launch(defaultDispatcher) {
            val list = mutableListOf<String>()
            // A failure is ignored; whatever was collected so far is still sent back.
            runCatching { collectLicenseStates(list) }
            // Replying on the callback dispatcher, which is main by default, keeps the Flutter
            // result on the platform thread, and the reply is sent once even when the list is
            // empty.
            withContext(callbackDispatcher) { resultCallback.success(list) }
        }
    }
}
