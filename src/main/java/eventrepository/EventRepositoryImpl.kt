/*
 * Turns download, playback and app-lifecycle callbacks into client events, stores them as JSON
 * records in the common database, announces each one by broadcast and asks for an upload once
 * enough records pile up. Every callback goes through logEvent, which runs on an IO coroutine
 * under one lock. Inside the lock it first tries updateEventInstances, which folds a repeat error
 * or warning into the matching stored record. Only if that fails does it insert a new record. The
 * database query methods serve the download store's upload side.
 */
package eventrepository

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.download3.DownloadManager
import app.download3.DownloadStore
import com.briridor.common.comms.RequestWorker
import com.briridor.common.data.events.serialized.AppLaunchEvent
import com.briridor.common.data.events.serialized.AssetDeletedEvent
import com.briridor.common.data.events.serialized.AssetExpireEvent
import com.briridor.common.data.events.serialized.AssetRemovedFromQueueEvent
import com.briridor.common.data.events.serialized.DownloadCompleteEvent
import com.briridor.common.data.events.serialized.DownloadErrorEvent
import com.briridor.common.data.events.serialized.DownloadLimitReachedEvent
import com.briridor.common.data.events.serialized.DownloadRequestedEvent
import com.briridor.common.data.events.serialized.DownloadStartEvent
import com.briridor.common.data.events.serialized.DownloadStatusEvent
import com.briridor.common.data.events.serialized.DownloadWarningEvent
import com.briridor.common.data.events.serialized.PelvaraEnabledEvent
import com.briridor.common.data.events.serialized.PelvaraInitiatedEvent
import com.briridor.common.data.events.serialized.PelvaraTriggeredEvent
import com.briridor.common.data.events.serialized.GeneralErrorEvent
import com.briridor.common.data.events.serialized.MaxErrorResetEvent
import com.briridor.common.data.events.serialized.PlaybackInitiatedEvent
import com.briridor.common.data.events.serialized.QueueForDownloadEvent
import com.briridor.common.data.events.serialized.ResetEvent
import com.briridor.common.data.events.serialized.ClientEvent
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.utility.SdkConfig
import com.briridor.common.utility.Logger
import download.error.DownloadError
import events.AppLaunchEventData
import events.BitrateEvent
import events.DownloadStateEvent
import events.FastPlayEvent
import events.EventNotification
import events.EventRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every DownloadStore callback is routed to logEvent, some of them gated by device and user
 * registration or by error retryability.
 */
internal class EventRepositoryImpl(context: Context) : DownloadStore {

    private val appContext = context.applicationContext
    /**
     * When this is null, every DAO call below does nothing and the query methods return null.
     */
    private val database: CommonDatabase? = CommonDatabase.getOrCreate(appContext.applicationContext)
    /**
     * Shared by every logEvent coroutine, so the look-for-a-match-then-insert sequence of one
     * event cannot interleave with another's.
     */
    private val logLock = Any()

    /**
     * Sends nothing when notificationEvent is null, so events logged without a notification suffix
     * are stored but never announced.
     */
    private fun broadcastEvent(
        event: ClientEvent,
        notificationEvent: String?,
        assetUuid: String?,
        jsonEvent: String
    ) {
        notificationEvent?.let {
            val welcomeEvent = EventNotification(
                event,
                notificationEvent,
                assetUuid,
                jsonEvent,
                event.name
            )
            // The action name is the manifest package followed by the suffix. For example,
            // "com.example.app" plus ".EVENT_DOWNLOAD_ERROR" gives
            // "com.example.app.EVENT_DOWNLOAD_ERROR".
            val eventName = SdkConfig.manifestPackage + notificationEvent
            val bundle = Bundle()
            // Receivers must read the parcelable under this exact key.
            bundle.putParcelable("notification_event", welcomeEvent)
            SdkConfig.BroadcastHelper.sendBroadcast(eventName, bundle)
        }
    }

    /**
     * Returns true only when a stored record of the same type equals the new event. In that case
     * that record's count is bumped, rewritten and broadcast. It returns false for any other event
     * type, a null query, or no match.
     */
    private fun updateEventInstances(event: ClientEvent, notificationEvent: String?, assetUuid: String?): Boolean {
        //Roll repeated download errors, download warnings and general errors up into the instance count of a stored event.
        if (
            event.event == 6 ||
            event.event == 7 ||
            event.event == 108
        ) {
            // Every stored record of the event's type is scanned, so the cost grows with how many
            // error records are buffered.
            queryAssetsByType(event.event)?.apply {
                forEach {
                    try {
                        it.jsonData?.let { eventJson ->
                            val clientEvent = when (event.event) {
                                // The stored JSON is parsed back with the class matching the type
                                // code, so that equality with the incoming event can be tested.
                                6 -> (ClientEvent.getMoshi().adapter(
                                    DownloadErrorEvent::class.java
                                ).fromJson(eventJson))
                                7 -> (ClientEvent.getMoshi().adapter(
                                    DownloadWarningEvent::class.java
                                ).fromJson(eventJson))
                                108 -> (ClientEvent.getMoshi().adapter(
                                    GeneralErrorEvent::class.java
                                ).fromJson(eventJson))
                                else -> null
                            }

                            //Look for an event that is equal to this new one.  When we find it up the instance count.
                            if (clientEvent == event && clientEvent is ClientEvent) {
                                // The incremented count lives in the parsed copy. It reaches
                                // storage only through the JSON rewrite below.
                                clientEvent.eventDataInstances += 1
                                val jsonString = clientEvent.toJson(clientEvent)
                                broadcastEvent(clientEvent, notificationEvent, assetUuid, jsonString)
                                if (Logger.isLoggable(Log.DEBUG)) {
                                    Logger.debug(
                                        "Updating Event Instances(${clientEvent.eventDataInstances}) for ${clientEvent.appVersion}(${clientEvent.platformCode}) ${
                                            if (notificationEvent != null) {
                                                "$notificationEvent: "
                                            } else {
                                                ""
                                            }
                                        }  ${jsonString}"
                                    )
                                }
                                // The existing row is updated in place by its id rather than
                                // inserted again, so repeats do not add rows.
                                database?.getTaskDao()?.updateJsonData(
                                    jsonString,
                                    it.id
                                )

                                requestUploadIfNeeded()
                                // forEach is inline, so this returns from updateEventInstances at
                                // the first match and skips the remaining records.
                                return true
                            }
                        }
                    } catch (e: Exception) {
                        // A record that fails to parse or update is logged and skipped, and the
                        // scan moves on to the next record.
                        Logger.error(
                            "Error updating event instances ${event.event}, exception raised: ${e.message}"
                        )
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns at once. Because each call gets its own coroutine, two events logged back to back
     * may be stored in either order.
     */
    fun logEvent(
        event: ClientEvent,
        notificationEvent: String? = null,
        assetUuid: String? = null
    ) {
        // The lock is held across both the update attempt and the insert, so two identical errors
        // arriving together still end up as a single row.
        CoroutineScope(Dispatchers.IO).launch { synchronized(logLock) {
            //Add a new event only when no stored event could be updated.
            if (!updateEventInstances(event, notificationEvent, assetUuid)) {

                try {
                    // Serialization failures land in the catch below, and the event is then
                    // dropped without being stored.
                    val jsonEvent = event.toJson(event)
                    val eventEntity = EventRecord(
                        id = 0,
                        timestamp = event.timestamp,
                        eventType = event.event,
                        assetUuid = event.assetUuid,
                        jsonData = jsonEvent
                    )
                    // As with updates, the broadcast goes out before the database write. Listeners
                    // may therefore hear of an event whose insert later fails.
                    eventEntity.jsonData?.let {
                        broadcastEvent(event, notificationEvent, assetUuid, jsonEvent)
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.debug(
                                "Adding Event ${event.name}(${event.event}) ${
                                    if (notificationEvent != null) {
                                        "$notificationEvent: "
                                    } else {
                                        ""
                                    }
                                }  $jsonEvent"
                            )
                        }
                        //The event is broadcast before it is inserted into the database.
                        database?.getTaskDao()?.insert(eventEntity)
                        // Runs after the insert, so the new row is included in the count.
                        requestUploadIfNeeded()
                    }
                } catch (e: Exception) {
                    Logger.error(
                        "Unable to add event ${event.event}, exception raised: ${e.message}"
                    )
                }
            }
        } }
    }

    /**
     * Called after every update or insert. For example, with eventMaxBuffer 50, the 50th stored
     * row triggers an immediate upload, and so does every row after it until the buffer is
     * drained.
     */
    private fun requestUploadIfNeeded() {
        val queueSize = instanceCount
        // The threshold comes from the default manager's data store on each call, so changing it
        // takes effect on the next event.
        val threshold = DownloadManager.Companion.getDefault().dataStore.eventMaxBuffer
        //Check if we have reached the threshold at which we'd like to upload
        if (queueSize != null && queueSize >= threshold) {
            RequestWorker.uploadNow(appContext)
        }
    }

    /**
     * Yields 0 when there is no database, so no upload is requested in that case.
     */
    val instanceCount: Int?
        get() = database?.getTaskDao()?.count() ?: 0

    /**
     * Returns up to count records after startId, which lets a caller page through the buffer.
     */
    override fun queryAssetsInRange(startId: Int, count: Int): List<EventRecord>? {
        return database?.getTaskDao()?.queryAfterId(startId, count)
    }

    override fun queryAssets(type: Int, assetUuid: String, id: Long): List<EventRecord>? {
        return database?.getTaskDao()?.queryByTypeAssetAfter(type, assetUuid, id)
    }

    /**
     * Deletes a single row by its id.
     */
    override fun deleteByStatus(id: Int) {
        database?.getTaskDao()?.deleteById(id)
    }

    /**
     * Empties the whole event buffer.
     */
    override fun clearAll() {
        database?.getTaskDao()?.deleteAll()
    }

    override fun countAssets(type: Int, assetUuid: String): Int? {
        return database?.getTaskDao()?.countByTypeAsset(type, assetUuid)
    }

    override fun queryAssetsByType(type: Int): List<EventRecord>? {
        return database?.getTaskDao()?.queryByType(type)
    }

    /**
     * Logs an AssetExpireEvent, but only when the device and user are registered and no type-10
     * record for this asset uuid is already stored.
     */
    override fun updateAssetPath(assetId: String, assetUuid: String) {
        // Asset expire, deleted and removed-from-queue events are logged only once the device and
        // its user are registered (deviceCreated and userCreated above 0).
        if ((DownloadManager.Companion.getInstance(appContext).dataStore.deviceCreated > 0) &&
            (DownloadManager.Companion.getInstance(appContext).dataStore.userCreated > 0)
        ) {
            countAssets(
                10,
                assetUuid
            )?.apply {
                // A null count (no database) skips the apply block, so nothing is logged.
                if (this == 0) {
                    logEvent(
                        AssetExpireEvent(assetId, assetUuid),
                        ".EVENT_ASSET_EXPIRE",
                        assetId
                    )
                }
            }

        }

    }

    /**
     * The error is always written to the log. An event is recorded only for retryable errors, and
     * repeats are folded by updateEventInstances.
     */
    override fun savePermission(assetId: String, assetUuid: String, error: DownloadError) {
        Logger.error(error.describe())
        if(error.isRetryable) {
            logEvent(
                DownloadErrorEvent(assetId, assetUuid, error),
                ".EVENT_DOWNLOAD_ERROR",
                assetId
            )
        }
    }

    /**
     * Records a PelvaraEnabledEvent carrying the id and completion percentage.
     */
    override fun updateProgress(assetId: String, assetUuid: String, id: Long, percentComplete: Double) {
        logEvent(
            PelvaraEnabledEvent(assetId, assetUuid, id, percentComplete),
            ".EVENT_PELVARA_ENABLED",
            assetId
        )
    }

    /**
     * Same gating as savePermission, but at warning level and with a DownloadWarningEvent.
     */
    override fun setPermission(assetId: String, assetUuid: String, error: DownloadError) {
        Logger.warn(error.describe())
        if(error.isRetryable) {
            logEvent(
                DownloadWarningEvent(assetId, assetUuid, error),
                ".EVENT_DOWNLOAD_WARNING",
                assetId
            )
        }
    }

    /**
     * Records a QueueForDownloadEvent for the asset.
     */
    override fun deleteAsset(assetId: String, assetUuid: String) {
        logEvent(
            QueueForDownloadEvent(assetId, assetUuid),
            ".EVENT_QUEUE_FOR_DOWNLOAD",
            assetId
        )
    }

    /**
     * The limit cause is stored by its value, not the enum itself.
     */
    override fun setLimitType(assetId: String, assetUuid: String, cause: DownloadStore.LimitType) {
        logEvent(
            DownloadLimitReachedEvent(assetId, assetUuid, cause.value),
            ".EVENT_DOWNLOAD_LIMIT_REACHED",
            assetId
        )
    }

    /**
     * No asset is attached, so the broadcast carries a null asset uuid.
     */
    override fun handleRemoteCommand(cause: DownloadStore.RemoteCommand) {
        logEvent(
            event = ResetEvent(cause.value),
            notificationEvent = ".EVENT_RESET"
        )
    }

    /**
     * No notification suffix is passed here, so status events are stored but never broadcast.
     */
    override fun setDownloadState(
        assetId: String,
        assetUuid: String,
        downloadStatus: DownloadStateEvent
    ) {
        // recordIfNew decides whether this status is new, and a repeated status is only logged to
        // info.
        val event = DownloadStatusEvent(assetId, assetUuid, downloadStatus)
        //Log the status event only if it has not already been created.
        if (DownloadStatusEvent.recordIfNew(event)) {
            logEvent(event)
        } else {
            Logger.info("Event already created: $event")
        }
    }

    /**
     * Records a DownloadRequestedEvent carrying the bitrate data.
     */
    override fun setBitrateType(assetId: String, assetUuid: String, eventData: BitrateEvent) {
        logEvent(DownloadRequestedEvent(assetId, assetUuid, eventData), ".EVENT_DOWNLOAD_REQUESTED", assetId)
    }

    /**
     * Records a PelvaraInitiatedEvent carrying the fast-play data.
     */
    override fun setDrmType(assetId: String, assetUuid: String, eventData: FastPlayEvent) {
        logEvent(PelvaraInitiatedEvent(assetId, assetUuid, eventData), ".EVENT_PELVARA_INITIATED", assetId)
    }

    /**
     * Gated like updateAssetPath: an unregistered device or user drops the event silently.
     */
    override fun setChangeSource(assetId: String, assetUuid: String, cause: DownloadStore.ChangeSource) {
        if ((DownloadManager.Companion.getInstance(appContext).dataStore.deviceCreated > 0) &&
            (DownloadManager.Companion.getInstance(appContext).dataStore.userCreated > 0)
        ) {
            logEvent(
                AssetDeletedEvent(assetId, assetUuid, cause.value),
                ".EVENT_ASSET_DELETED",
                assetId
            )
        }
    }

    /**
     * Records a PlaybackInitiatedEvent for the asset.
     */
    override fun removeRecord(assetId: String, assetUuid: String) {
        logEvent(PlaybackInitiatedEvent(assetId, assetUuid), ".EVENT_PLAYBACK_INITIATED", assetId)
    }

    /**
     * Builds an AppLaunchEvent from the SDK build fields. No asset id is passed, so the
     * broadcast's asset uuid is null.
     */
    override fun insertAsset(
        appLaunchAppId: String,
        appLaunchAppVersion: String,
        sdkBuild: DownloadStore.BuildType,
        sdkBuildDate: String,
        sdkBuildInfo: String,
        sdkBuildVersion: String,
        eventData: AppLaunchEventData
    ) {
        logEvent(
            AppLaunchEvent(
                appLaunchAppId, appLaunchAppVersion, sdkBuild.value, sdkBuildDate, sdkBuildInfo,
                sdkBuildVersion, eventData
            ),
            ".EVENT_APP_LAUNCH"
        )
    }

    /**
     * Records a MaxErrorResetEvent for the asset.
     */
    override fun resetAsset(assetId: String, assetUuid: String) {
        logEvent(MaxErrorResetEvent(assetId, assetUuid), ".EVENT_MAX_ERRORS_RESET", assetId)
    }

    /**
     * Gated like updateAssetPath. It records the remaining time with an
     * AssetRemovedFromQueueEvent.
     */
    override fun setExpiry(assetId: String, assetUuid: String, timeRemaining: Long) {
        if ((DownloadManager.Companion.getInstance(appContext).dataStore.deviceCreated > 0) &&
            (DownloadManager.Companion.getInstance(appContext).dataStore.userCreated > 0)
        ) {
            logEvent(
                AssetRemovedFromQueueEvent(assetId, assetUuid, timeRemaining),
                ".EVENT_ASSET_REMOVED_FROM_QUEUE",
                assetId
            )
        }
    }

    /**
     * Records a DownloadStartEvent for the asset.
     */
    override fun setAssetName(assetId: String, assetUuid: String) {
        logEvent(DownloadStartEvent(assetId, assetUuid), ".EVENT_DOWNLOAD_START", assetId)
    }

    /**
     * Records a PelvaraTriggeredEvent under the ".EVENT_ADD_PELVARA" suffix.
     */
    override fun setAssetOwner(assetId: String, assetUuid: String) {
        logEvent(PelvaraTriggeredEvent(assetId, assetUuid), ".EVENT_ADD_PELVARA", assetId)
    }

    /**
     * Speed, loss percentage and download time all travel in the DownloadCompleteEvent.
     */
    override fun updateDownloadMetrics(
        assetId: String,
        assetUuid: String,
        downloadSpeed: Long,
        percentLoss: Double,
        downloadTime: Int
    ) {
        logEvent(
            DownloadCompleteEvent(assetId, assetUuid, downloadSpeed, percentLoss, downloadTime),
            ".EVENT_DOWNLOAD_COMPLETE",
            assetId
        )
    }

}
