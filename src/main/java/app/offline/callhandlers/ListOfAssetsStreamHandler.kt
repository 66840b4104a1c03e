/*
 * Keeps a Flutter event channel supplied with the offline asset list. It turns the download
 * engine's asset cursors, plus placeholder maps for assets still being added, into maps keyed by
 * field name. Observer callbacks, onListen, reload and the add/cancel hooks all lead to
 * buildFullModelAndSend. That method builds the list on processingDispatcher and hands the event
 * to the sink on callbackDispatcher. assetIds and assetsById are shared between these coroutines
 * and are always touched under their own monitors. Events produced while no sink is attached are
 * not delivered anywhere.
 */
package app.offline.callhandlers

import android.content.Context
import android.database.Cursor
import android.util.Log
import app.database.CursorReader
import app.expiry.AssetEventParams
import app.expiry.AssetState
import app.expiry.EffectiveExpirationCalculator
import app.expiry.MetadataAssetWrapper
import app.offline.AssetMetadata
import app.offline.AssetExtensionsKt.getAssetPercent
import app.offline.AssetExtensionsKt.toPercent
import app.offline2.AssetIdHolder
import app.offline2.AssetRow
import app.offline2.DownloadStateMapper
import app.offline2.OfflineUtils
import app.offline2.Reloadable
import app.offline2.VirtuosoHolder
import com.google.gson.Gson
import com.briridor.virtuososdk.client.EngineObserver
import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IAssetManager
import com.briridor.virtuososdk.client.IIdentifier
import com.briridor.virtuososdk.client.ISegmentedAsset
import com.briridor.virtuososdk.client.QueueObserver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

private const val TAG = "ListOfAssetsStreamHandler"

/**
 * Both dispatchers are constructor parameters, so callers can swap in other dispatchers; by
 * default, work runs on Default and delivery on Main.
 */
class ListOfAssetsStreamHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val context: Context,
    private val assetIdHolder: AssetIdHolder,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default
) : EventChannel.StreamHandler, Reloadable {

    /**
     * Each event is serialized as a single-entry map whose key is the event name, so the receiver
     * can tell the kinds apart by that key alone.
     */
    abstract class Update(val eventName: String) {
        abstract fun toPayload(): Any?

        fun toMap(): Map<String, Any?> {
            return mapOf(eventName to toPayload())
        }

        class AssetStateUpdate(
            val assetId: String, val state: AssetState, val stateCode: Int
        ) : Update("AssetStateUpdate") {
            override fun toPayload(): Any =
                AssetEventParams.buildEventParams(assetId, state, stateCode)

            override fun toString(): String = "${eventName} assetId: $assetId ${state}"
        }

        class ProgressUpdate(
            val assetId: String, val progress: Long, val currentSize: Long
        ) : Update("ProgressUpdate") {
            override fun toPayload(): Any = mapOf(
                "assetId" to assetId, "progress" to progress, "currentSize" to currentSize
            )

            override fun toString(): String =
                "${eventName} assetId: $assetId ${progress}% size: $currentSize"

        }

        class FullAssetList(val args: List<Map<String, Any?>>) : Update("FullAssetList") {
            override fun toPayload(): Any = args
            /**
             * Used only for the log line in sendEvent; it prints the length of each asset's
             * metadata rather than the metadata itself.
             */
            override fun toString(): String {
                val sb = StringBuilder()
                sb.append("${eventName}[${args.size}]:\n")
                args.forEach { map ->
                    val assetId = map["assetId"].toString()
                    val assetState = map["assetState"].toString()
                    val progress = map["progress"].toString()
                    val currentSize = map["currentSize"].toString()
                    val metadataLength = (map["metadata"] as String).length
                    val effectiveExpiryDate = map["effectiveExpiryDate"]
                    val creationTime = map["creationTime"]
                    val downloadTime = map["downloadTime"]
                    val purl = map["posterUrl"]
                    sb.append("\tassetId: $assetId $assetState ${progress}% size: $currentSize" + " ml: $metadataLength eed: $effectiveExpiryDate ct: $creationTime dt: $downloadTime purl: $purl \n")
                }
                return sb.toString()
            }

        }
    }

    /**
     * The current event sink, set in onListen and cleared in onCancel; sendEvent skips delivery
     * while it is null.
     */
    private var result: EventChannel.EventSink? = null

    /**
     * Lazy single instances, so onCancel removes the same objects that registerObservers added.
     */
    private val engineObserverInstance by lazy { EngineObserverImpl() }
    private val queueObserverInstance by lazy { QueueObserverImpl() }
    private val stateMapperInstance by lazy { DownloadStateMapper() }
    private val expiryCalculator: EffectiveExpirationCalculator by lazy { EffectiveExpirationCalculator() }

    /**
     * Ids read from the database cursors in the most recent full build;
     * engineStartedDownloadingAsset uses it to choose between a single state update and a full
     * rebuild.
     */
    private val assetIds: MutableSet<String> = mutableSetOf()
    /**
     * Placeholder maps for assets announced through onAssetBeingAdded, keyed by asset id; they are
     * appended to each full list until a cursor returns the same id.
     */
    private val assetsById: MutableMap<String, Map<String, Any?>> = mutableMapOf()

    private inner class EngineObserverImpl : EngineObserver() {
        override fun assetExpired(identifier: IIdentifier?) {
            sendAssetStateUpdateEvent(identifier)
        }

        // The second id (eid) is treated as the asset id; a null eid leaves the cached state
        // untouched and sends nothing.
        override fun assetDeleted(id: String?, eid: String?) {
            Log.i(TAG, "EngineObserverImpl.assetDeleted() called with assetId = ${eid}")
            eid?.let { assetId ->
                coroutineScope.launch(processingDispatcher) {
                    synchronized(assetIds) {
                        assetIds.remove(assetId)
                    }
                    synchronized(assetsById) {
                        assetsById.remove(assetId)
                    }
                    buildFullModelAndSend()
                }
            }
        }

        override fun engineStatusChanged(state: Int) {
            // Only engine status 4 triggers a rebuild; every other status is ignored.
            if (state == 4) {
                buildFullModelAndSend()
            }
        }
    }

    private inner class QueueObserverImpl : QueueObserver() {
        override fun enginePerformedProgressUpdateDuringDownload(identifier: IIdentifier?) {
            // Unlike the other callbacks, the identifier is cast to IAsset without a type check.
            // The currentSize field of the event carries the asset's downloadRate.
            coroutineScope.launch(processingDispatcher) {
                val asset = (identifier as IAsset)
                val assetId = asset.assetId
                val progress = getAssetPercent(asset).toLong()
                val currentSize = asset.downloadRate.toLong()
                sendEvent(Update.ProgressUpdate(assetId, progress, currentSize))
            }
        }

        override fun engineUpdatedQueue() {
            buildFullModelAndSend()
        }

        override fun engineEncounteredErrorDownloadingAsset(identifier: IIdentifier?) {
            sendAssetStateUpdateEvent(identifier)
        }

        override fun engineStartedDownloadingAsset(identifier: IIdentifier?) {
            // A known id only needs a state update, while an unknown id means the last list lacks
            // the asset, so the whole list is rebuilt. sendAssetStateUpdateEvent launches its own
            // coroutine, so the lock is held only while that launch happens.
            coroutineScope.launch(processingDispatcher) {
                if (identifier is IAsset) {
                    synchronized(assetIds) {
                        if (assetIds.contains(identifier.assetId)) {
                            sendAssetStateUpdateEvent(identifier)
                        } else {
                            buildFullModelAndSend()
                        }
                    }
                }
            }
        }

        override fun engineCompletedDownloadingAsset(identifier: IIdentifier?) {
            buildFullModelAndSend()
        }

        override fun engineEncounteredErrorParsingAsset(error: String?) {
            Log.w(TAG, "ListOfAssetsStreamHandler. engineEncounteredErrorParsingAsset: $error")
            buildFullModelAndSend()
        }
    }

    /**
     * Does nothing while virtuosoOrNull is null; it is called again from onListen, reload and both
     * add hooks, so observers are attached once the engine exists.
     */
    fun registerObservers() {
        virtuosoProvider.virtuosoOrNull?.apply {
            addObserver(engineObserverInstance)
            addObserver(queueObserverInstance)
        }
    }

    /**
     * Builds one asset map from the current cursor row and appends it to assets, adding its id to
     * assetIds, which is the caller's local set and not the field. If the metadata JSON fails to
     * parse, the row is skipped entirely.
     */
    private fun readAssetRow(
        cursor: Cursor,
        row: AssetRow,
        manager: IAssetManager,
        assetId: String,
        assets: MutableList<Map<String, Any?>>,
        assetIds: MutableSet<String>
    ) {
        val metadataJson = CursorReader.readString(cursor, row.metadata)
        runCatching {
            Gson().fromJson(metadataJson, MetadataAssetWrapper::class.java)
        }.onFailure { Log.w(TAG, "readCursorAndAddToList failed to parse metadata: \n$metadataJson") }
            .getOrNull()?.let { wrapper ->
                val metadata = wrapper.hgoMetadata
                // Each nullable column falls back to 0. For example, a null expireAfterPlay
                // reaches the expiry calculator as 0L, while the log line still shows the raw
                // null.
                val currentSize = CursorReader.readLong(cursor, row.currentSize) ?: 0L
                val creationTime = CursorReader.readLong(cursor, row.creationTime) ?: 0L
                val downloadTimeFromDb = CursorReader.readLong(cursor, row.downloadTime)
                val downloadTime = downloadTimeFromDb ?: 0L
                val expireAfterDownloadFromDb = CursorReader.readLong(cursor, row.expireAfterDownload)
                val expireAfterDownload = expireAfterDownloadFromDb ?: 0L
                val expireAfterPlayFromDb = CursorReader.readLong(cursor, row.expireAfterPlay)
                val expireAfterPlay = expireAfterPlayFromDb ?: 0L
                val endWindowFromDb = CursorReader.readLong(cursor, row.endWindow)
                val endWindow = endWindowFromDb ?: 0L
                val firstPlayFromDb = CursorReader.readLong(cursor, row.firstPlayTime)
                val firstPlayTime = firstPlayFromDb ?: 0L
                val downloadStatus = CursorReader.readInt(cursor, row.downloadStatus) ?: 0
                val errorCount = CursorReader.readLong(cursor, row.errorCount) ?: 0L
                // The state comes from the raw download status, the parsed metadata and the error
                // count together.
                val assetState = stateMapperInstance.mapMetadataState(downloadStatus, wrapper, errorCount)
                if (assetState == AssetState.DEFAULT) {
                    Log.i(TAG, "readCursorAndAddToList DEFAULT asset state for: $downloadStatus $errorCount")
                }
                // A null progress column becomes 0f; otherwise the stored double is passed through
                // toPercent.
                val progress: Number = CursorReader.readDouble(cursor, row.progress)?.let { toPercent(it) } ?: 0f
                Log.v(TAG, "readCursorAndAddToList() for assetId= ${assetId} downloadStatus: $downloadStatus creationTime: $creationTime errorCount: ${errorCount}\nprogress: ${progress} completionTimeFromDB: $downloadTimeFromDb downloadTime: $downloadTime eadFromDB: $expireAfterDownloadFromDb expireAfterDownload: $expireAfterDownload eapFromDB: $expireAfterPlayFromDb expireAfterPlay: $expireAfterPlay endWindowFromDB: $endWindowFromDb endWindow: $endWindow firstPlayFromDB: $firstPlayFromDb firstPlayTime: $firstPlayTime ")
                val effectiveExpiry = expiryCalculator.calculateEffectiveExpiration(
                    assetId, expireAfterDownload, expireAfterPlay, endWindow, downloadTime, firstPlayTime
                )
                // Any exception here, including a failed cast to ISegmentedAsset, produces null.
                // Null is then written to the map as an empty string.
                val posterUrl: String? = runCatching {
                    val identifier = (manager.getByAssetId(assetId) ?: emptyList()).firstOrNull()
                    if (identifier != null) {
                        OfflineUtils.readAncillaryText(identifier as ISegmentedAsset, context, "posterUrl")
                    } else null
                }.getOrNull()
                val assetMap = mutableMapOf<String, Any?>(
                    "assetId" to assetId,
                    "metadata" to metadata,
                    "assetState" to assetState.value,
                    "currentSize" to currentSize,
                    "effectiveExpiryDate" to effectiveExpiry,
                    "posterUrl" to (posterUrl ?: ""),
                    "creationTime" to creationTime,
                    "progress" to progress,
                    "downloadTime" to downloadTime,

                    )
                // Only fully failed assets carry an errorCode key, derived from the raw download
                // status.
                if (assetState == AssetState.ERROR_FULLY_FAILED) {
                    assetMap["errorCode"] = OfflineUtils.errorCodeFor(downloadStatus)
                }
                assetIds.add(assetId)
                assets.add(assetMap)
            }
    }

    /**
     * Column indices are resolved once, before the row loop. Rows with a null id are skipped, and
     * so are ids that assetIdHolder reports as active. Because skipped active ids never enter the
     * seen set, their placeholder in assetsById survives and is appended later.
     */
    private fun readCursorAndAddToList(
        cursor: Cursor,
        assets: MutableList<Map<String, Any?>>,
        assetIds: MutableSet<String>,
        manager: IAssetManager
    ) {
        val row = OfflineUtils.readAssetRow(cursor)
        CursorReader.processRows(cursor) {
            val assetId: String? = cursor.getString(row.assetId)
            if (assetId != null) {
                //filter out active assets, they shall be added later for the full list
                if (assetIdHolder.isActive(assetId)) return@processRows
                readAssetRow(cursor, row, manager, assetId, assets, assetIds)
            }
        }

    }

    /**
     * Cursor-read ids retire their placeholder for good, and all other placeholders are appended.
     * Example: assetsById holds A and B and seen holds A, so A is removed from the cache and B is
     * added to the list.
     */
    private fun addUnseenStoredAssets(seenAssetIds: Set<String>, assets: MutableList<Map<String, Any?>>) {
        synchronized(assetsById) {
            val iterator = assetsById.entries.iterator()
            while (iterator.hasNext()) {
                val (assetId, asset) = iterator.next()
                if (seenAssetIds.contains(assetId)) {
                    iterator.remove()
                } else {
                    assets.add(asset)
                }
            }
        }
    }

    /**
     * Queries the main asset set, then the expired set, sharing one seen set across both. Any
     * exception is swallowed, so the caller gets whatever was collected before the failure. The
     * list is empty if runIfAuthenticated does not run its block.
     */
    private fun getListOfAssets(): List<Map<String, Any?>> {
        val assets: MutableList<Map<String, Any?>> = mutableListOf()
        runCatching {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                val manager = virtuoso.getAssetManager()
                val seenFromCursor = mutableSetOf<String>()
                manager.queryFiltered(OfflineUtils.getFullProjection(), null, null)?.use {
                    readCursorAndAddToList(it, assets, seenFromCursor, manager)
                }

                manager.getExpired().queryFiltered(OfflineUtils.getFullProjection(), null, null)?.use {
                    readCursorAndAddToList(it, assets, seenFromCursor, manager)
                }
                // Refreshed before the placeholders are appended, so assetIds holds only ids that
                // came from the cursors. A started download of a pending asset therefore still
                // causes a full rebuild.
                synchronized(assetIds) {
                    assetIds.clear()
                    assets.forEach { assetIds.add(it["assetId"] as String) }
                }
                addUnseenStoredAssets(seenFromCursor, assets)
            }
        }
        return assets
    }

    private fun buildFullModelAndSend() {
        // Each call launches an independent coroutine, so two rapid calls may deliver their lists
        // in either order.
        coroutineScope.launch(processingDispatcher) {
            val assets = getListOfAssets()
            sendEvent(Update.FullAssetList(assets))
        }
    }

    fun sendFullList() {
        buildFullModelAndSend()
    }

    /**
     * Caches a WAITING placeholder so the asset appears in the list before the engine's database
     * reports it.
     */
    fun onAssetBeingAdded(assetBeingAdded: DownloadArgs) {
        registerObservers()
        Log.i(TAG, "ListOfAssetsStreamHandler. onAssetBeingAdded: $assetBeingAdded")
        coroutineScope.launch(processingDispatcher) {
            synchronized(assetsById) {
                assetsById[assetBeingAdded.assetId] = assetBeingAdded.toAssetMap()
            }
            buildFullModelAndSend()
        }
    }

    /**
     * Drops the placeholder; if the database already has the asset, the rebuilt list still
     * includes it from the cursor.
     */
    fun onAssetAddedOrCanceled(assetBeingAdded: DownloadArgs) {
        registerObservers()
        coroutineScope.launch(processingDispatcher) {
            synchronized(assetsById) {
                assetsById.remove(assetBeingAdded.assetId)
            }
            buildFullModelAndSend()
        }
    }

    /**
     * A one-shot reply to a method call, independent of the event sink. The list is built off the
     * callback dispatcher and the result is answered back on it.
     */
    fun onGetListOfAssetsCalled(resultCallback: MethodChannel.Result) {
        coroutineScope.launch(processingDispatcher) {
            val assets = getListOfAssets()
            withContext(callbackDispatcher) {
                resultCallback.success(assets)
            }
        }
    }

    /**
     * Identifiers that are not IAsset, null included, produce no event. The raw flags value is
     * sent as the state code alongside the mapped state.
     */
    private fun sendAssetStateUpdateEvent(identifier: IIdentifier?) {
        if (identifier is IAsset) {
            coroutineScope.launch(processingDispatcher) {
                val assetState = stateMapperInstance.mapStateCode(identifier.flags, AssetMetadata(identifier).isEnabled, identifier.downloadTime)
                sendEvent(Update.AssetStateUpdate(identifier.assetId, assetState, identifier.flags))
            }
        }
    }

    /**
     * The map is built and logged on the calling dispatcher; only the sink call is switched to
     * callbackDispatcher.
     */
    private suspend fun sendEvent(event: Update) {
        val map = event.toMap()
        Log.i(TAG, "ListOfAssetsStreamHandler. sendEvent: $event")
        withContext(callbackDispatcher) {
            result?.success(map)
        }
    }

    override fun onListen(arguments: Any?, eventResult: EventChannel.EventSink?) {
        // The sink is stored before the rebuild is launched, so the first full list reaches the
        // new listener.
        result = eventResult
        registerObservers()
        buildFullModelAndSend()
    }

    override fun onCancel(arguments: Any?) {
        // The placeholder cache is kept across cancel. Observers are removed only when
        // runIfAuthenticated runs its block.
        result = null
        virtuosoProvider.runIfAuthenticated { virtuoso ->
            virtuoso.removeObserver(engineObserverInstance)
            virtuoso.removeObserver(queueObserverInstance)
        }
    }

    override fun reload() {
        // Re-registers observers and pushes a fresh full list; the log line shows whether a
        // listener is currently attached.
        Log.i(TAG, "ListOfAssetsStreamHandler. onBriridorResumed ${result != null}")
        registerObservers()
        buildFullModelAndSend()
    }
}

/**
 * Uses the same keys as the maps built in readAssetRow, with the WAITING state, zero for the
 * numeric fields and no errorCode key.
 */
private fun DownloadArgs.toAssetMap(): Map<String, Any?> {
    return mutableMapOf(
        "assetId" to assetId,
        "metadata" to metadata,
        "assetState" to AssetState.WAITING.value,
        "currentSize" to 0,
        "effectiveExpiryDate" to 0,
        "posterUrl" to posterUrl,
        "creationTime" to 0,
        "progress" to 0,
        "downloadTime" to 0
    )
}
