/*
 * Builds, for a Flutter method call, a list of maps that each hold an "assetId" and a "metadata"
 * entry. The list covers assets from the SDK asset manager, first the active ones and then the
 * expired ones. Both queries run on processingDispatcher and only when VirtuosoHolder reports an
 * authenticated session. Each cursor row is decoded by readCursorRows, and the list is sent back
 * on callbackDispatcher.
 */
package app.expiry

import android.database.Cursor
import app.database.forEachRow
import app.database.readString
import com.google.gson.Gson
import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetListOfShortAssetsCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    fun onGetListOfAssetsCalled() {
        coroutineScope.launch(processingDispatcher) {
            val assets = virtuosoProvider.runIfAuthenticated { virtuoso ->
                val resultList: MutableList<Map<String, String>> = mutableListOf()
                // Both queries share one runCatching, so a failure in the first skips the expired
                // query, but rows already collected are still returned.
                runCatching {
                    val manager = virtuoso.assetManager
                    // A null cursor is skipped, and use closes each cursor after reading.
                    manager.queryFiltered(
                        OfflineUtils.getIdDescriptionProjection(),
                        null,
                        null
                    )
                        ?.use { readCursorRows(it, resultList) }
                    // Expired rows are appended after the active ones, and an asset in both
                    // results appears twice.
                    manager.getExpired().queryFiltered(
                        OfflineUtils.getIdDescriptionProjection(),
                        null,
                        null
                    )
                        ?.use { readCursorRows(it, resultList) }
                }
                resultList
            }

            // When runIfAuthenticated yields null, an empty list is sent, so the caller always
            // gets a reply.
            sendResult(assets.orEmpty())
        }
    }

    private fun readCursorRows(
        cursor: Cursor,
        outList: MutableList<Map<String, String>>
    ) = cursor.forEachRow {
        // A row is silently dropped if its description is missing or is not valid wrapper JSON, if
        // hgoMetadata is null, or if assetId is null.
        val id = cursor.readString("assetId")
        runCatching {
            val description = cursor.readString("description")
            Gson().fromJson(description, MetadataAssetWrapper::class.java)
        }.getOrNull()?.hgoMetadata?.let { metadata ->
            if (id != null) {
                outList.add(
                    mapOf(
                        "assetId" to id,
                        "metadata" to metadata
                    )
                )
            }
        }
    }

    private suspend fun sendResult(result: List<Map<String, String>>) {
        withContext(callbackDispatcher) {
            resultCallback.success(result)
        }
    }
}
