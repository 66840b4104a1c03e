package app.download3

import android.content.Context
import com.briridor.common.utility.InterfaceSingeltonHolder
import download.error.DownloadError
import eventrepository.EventRepositoryImpl
import events.EventRecord
import events.AppLaunchEventData
import events.BitrateEvent
import events.DownloadStateEvent
import events.FastPlayEvent

internal interface DownloadStore {

    /**
     * DownloadOrigin object definition.
     *
     * An enumeration of the different ways an asset can be initiated.
     */
    enum class DownloadOrigin(val value: Int) {
        /**
         * Each constant carries an explicit value separate from its ordinal, so reordering the
         * constants does not change the number they carry.
         */
        UNKNOWN(0),
        USER(1),
        PLAYLIST(2),
        PUSH(3);
    }

    /**
     * AdServerType object definition.
     *
     * This enum classifies the type of ad server from which an asset was downloaded.
     */
    enum class AdServerType(val value: Int) {
        UNKNOWN(0),
        GOOGLE_CLIENT_SIDE(1),
        GOOGLE_SERVER_SIDE(2),
        FREEWHEEL_CLIENT_SIDE(3),
        VERIZON_SERVER_SIDE(4);
    }

    /**
     * AssetStatusReason object definition.
     *
     * Here we include some statuses of interest
     */
    enum class AssetStatus(val value: Int) {
        /**
         * Complete means the asset was successfully downloaded and ready for use.
         */
        COMPLETE(0),

        /**
         * Processing means the assets requires some additional steps beyond the download
         * and ingest, such as verifying its contents or preprocessing it for efficient loading.
         */
        PROCESSING(1),

        /**
         * The asset is being actively downloaded.
         */
        ACTIVE(2),

        /**
         * The asset is among the queued assets waiting on other active downloads to complete.
         */
        PENDING(3),

        /**
         * The asset is downloading but has no active bytes being received from the server.
         */
        NONE(4),

        /**
         * The asset has expired.
         */
        EXPIRED(5),

        /**
         * The asset is not available.
         * The assets download may have stalled indefinitely for a pre-fetched download
         * outside of the current download window, or it may have been deleted intentionally by the client.
         */
        NOT_AVAILABLE(6),

        /**
         * The asset is being created or initialized.
         */
        INITIALIZING(7),

        /**
         * The asset is waiting on download permission.
         */
        PENDING_ON_PERMISSION(8),

        /**
         * The asset is pending on a consistency scan for completeness.
         */
        CONSISTENCY_SCAN(9),

        /**
         * The asset is in the middle of deletion.
         */
        DELETE_IN_PROCESS(10),

        /**
         * The asset has expired because it has been succesfully played.
         */
        AD_EXPIRED(11);

        companion object {
            /**
             * AssetStatus factory method
             * Creates AssetStatus from assetStatus and permissionCode.
             *
             * @param statusCode an assets status
             * @param permissionCode an assets permission code.
             * @return returns an asset status
             */
            @JvmStatic
            fun fromAssetStatusIntAndPermissionInt(
                statusCode: Int,
                permissionCode: Int
                         ): AssetStatus {
                // Several raw codes fold into one status, so this mapping cannot be reversed. Any
                // code not listed here, such as 8, throws IllegalArgumentException instead of
                // falling back to a default status.
                return when (statusCode) {
                    // Status 1 splits on the permission code. -2 and Int.MAX_VALUE are the two
                    // codes fromPermissionCodeInt maps to NOT_REQUESTED, so an unrequested
                    // permission reports PENDING_ON_PERMISSION. Any other permission code reports
                    // plain PENDING.
                    1 -> if (permissionCode == -2 || permissionCode == Int.MAX_VALUE) PENDING_ON_PERMISSION else PENDING
                    // Codes 0, 3 to 7, 9, 20 and 21 all report NONE, so a NONE result alone does
                    // not tell which raw state produced it.
                    20, 21 -> NONE
                    0 -> NONE
                    2 -> ACTIVE
                    3, 4, 5, 6, 7, 9 -> NONE
                    -2 -> INITIALIZING
                    -3 -> PENDING
                    -1 -> ACTIVE
                    10 -> COMPLETE
                    11 -> EXPIRED
                    // All eight raw codes from 12 through 19 report PENDING_ON_PERMISSION whatever
                    // permissionCode is, unlike status 1, which depends on it.
                    12, 13, 14, 15, 16, 17, 18, 19 -> PENDING_ON_PERMISSION
                    else -> throw IllegalArgumentException("AssetStatus out-of-range")
                }
            }
        }
    } // -----------------------------------------------------------------------------------------
    // inner enum DownloadPermission definition
    // -----------------------------------------------------------------------------------------

    /**
     * DownloadPermission object definition.
     */
    enum class DownloadPermission(val value: Int) {
        /** Default state. Permission has not yet been requested.  */
        NOT_REQUESTED(0),

        /** Permission is granted for download.  */
        GRANTED(1),

        /** Permission denied because account has reached its maximum allowed downloads.  */
        DENIED_ACCOUNT_MAX(2),

        /** Permission denied because counters for max lifetime downloads has been reached.  */
        DENIED_LIFETIME_DOWNLOAD_LIMIT(3),

        /** Permission denied because maximum copies has been reached.  */
        DENIED_MAX_COPIES(4),

        /** Permission denied because of an external policy.  */
        DENIED_EXTERNAL_DOWNLOAD_POLICY_SERVICE(5);

        companion object {
            /**
             * DownloadPermission factory method
             * Creates `DownloadPermission` from int value
             *
             * @param permissionCode an assets permission code.
             * @return returns an asset's download permission
             */
            @JvmStatic
            fun fromPermissionCodeInt(permissionCode: Int): DownloadPermission {
                // Two codes map to each of NOT_REQUESTED and GRANTED, so the result cannot be
                // turned back into its input code. The result's own value also differs from the
                // input: code 0 gives GRANTED, whose value is 1. Code 15 and every other unlisted
                // code throw IllegalArgumentException.
                return when (permissionCode) {
                    -2 -> NOT_REQUESTED
                    0 -> GRANTED
                    -1 -> GRANTED
                    13 -> DENIED_ACCOUNT_MAX
                    14 -> DENIED_LIFETIME_DOWNLOAD_LIMIT
                    17 -> DENIED_MAX_COPIES
                    16 -> DENIED_EXTERNAL_DOWNLOAD_POLICY_SERVICE
                    Int.MAX_VALUE -> NOT_REQUESTED
                    else -> throw IllegalArgumentException("PermissionCode out-of-range")
                }
            }
        }
    } // -----------------------------------------------------------------------------------------
    // inner enum DrmType definition
    // -----------------------------------------------------------------------------------------

    /**
     * DrmType object definition.
     */
    enum class DrmType(val value: Int) {
        /** Not yet set / default.  */
        UNKNOWN(0),

        /** Passthrough DRM.  */
        PASSTHROUGH(1),

        /** Fairplay DRM / Apple.  */
        FAIRPLAY(2),

        /** Widevine DRM / Google.  */
        WIDEVINE(3),

        /** Clearkey DRM, AES-128 with keys.  */
        CLEARKEY(4),

        /** Windows Playready DRM / Microsoft.  */
        PLAYREADY(5);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum BitrateType definition
    // -----------------------------------------------------------------------------------------

    /**
     * BitrateType object definition.
     *
     * This enum class tracks the type of bitrate applied to an asset, as in Peak or Average.
     */
    enum class BitrateType(val value: Int) {
        PEAK(0),
        AVERAGE(1);
    }

    /**
     * BuildType is passed to insertAsset when an asset record is created.
     */
    enum class BuildType(val value: Int) {
        DEBUG(0),
        RELEASE(1);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum StreamingFormat definition
    // -----------------------------------------------------------------------------------------

    /**
     * StreamingFormat object definition.
     *
     * This enum class is used to identify type streaming format of a downloaded asset.
     */
    enum class StreamingFormat(val value: Int) {
        /**
         * UNKNOWN uses -1 because 0 already means NON_SEGMENTED. An unset zero would therefore
         * read as a real format.
         */
        UNKNOWN(-1),
        NON_SEGMENTED(0),
        HLS(1),
        DASH(2),
        HSS(3);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum DownloadState definition
    // -----------------------------------------------------------------------------------------

    /**
     * DownloadState object definition.
     *
     * This enum class tracks the download state of an external resource. The state indicates whether
     * the asset was downloaded at the time of the event, or some other condition occurred.
     */
    enum class DownloadState(val value: Int) {
        NOT_NEEDED(0),
        NOT_DOWNLOADED(1),
        DOWNLOADED(2);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum ChangeSource definition
    // -----------------------------------------------------------------------------------------

    /**
     * ChangeSource object definition.
     *
     * Reflects the various sources from which an asset can cause its or another asset state to change.
     */
    enum class ChangeSource(val value: Int) {
        INTERNAL(1),
        REMOTE(2),
        USER(3),
        USER_CHANGE(4),
        FAILED_DOWNLOAD(5),
        USER_DELETE_ALL(6),
        /**
         * UNKNOWN is -1 and no constant uses 0, so a zero value matches none of these sources.
         */
        UNKNOWN(-1);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum LimitType definition
    // -----------------------------------------------------------------------------------------

    /**
     * LimitType object definition.
     *
     * Describes the type of restriction applied to a download by the server.
     */
    enum class LimitType(val value: Int) {
        ACCOUNT(1),
        ASSET(2),
        COPIES(3),
        DEVICE(4),
        EXTERNAL(5);
    }

    // -----------------------------------------------------------------------------------------
    // inner enum EngineStatus definition
    // -----------------------------------------------------------------------------------------

    /**
     * EngineStatus object definition.
     *
     * This is a mutually exclusive download engine state
     */
    enum class EngineStatus(val value: Int) {
        // Engine is actively downloading
        DOWNLOADING(0),

        // Engine is connected to server and waiting for work
        IDLE(1),

        // Engine is paused
        PAUSED(2),

        // Engine is disabled
        DISABLED(3),

        // Engine is blocked by property setting or network status
        BLOCKED(4),

        // Engine is in a permanent error state
        ERROR(5),

        // Engine is error because of authentication failure
        AUTHENTICATION_FAILED(6);

        companion object {
            /**
             * EngineStatus factory method, Returns an EngineStatus from an integer reason
             */
            @JvmStatic
            fun fromEngineStatusInt(engineStatus: Int): EngineStatus {
                // This matches on value rather than ordinal, so reordering the constants keeps the
                // lookup stable. values() builds a fresh array on every call, and an integer
                // matching no constant throws IllegalArgumentException.
                return values()
                        .find { it.value == engineStatus }
                        ?: throw IllegalArgumentException("EngineStatus is out-of-range")
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    // inner enum RemoteCommand definition
    // -----------------------------------------------------------------------------------------
    /**
     * RemoteCommand object definition.
     *
     * Describes the type of remote command.
     * Note that RemoteWipe is the value 2 and not 1.
     */
    enum class RemoteCommand(val value: Int) {
        // Remote Command "Install".
        INSTALL(1),

        // Remote Command "RemoteWipe".
        REMOTE_WIPE(2);
    }

    /**
     * StoreHolder
     *
     * StoreHolder is a singleton holder.  Its purpose is
     * to host an instance of a downloadStore based object without exposing the
     * downloadStore object internals or repository specific code.
     */
    companion object StoreHolder
        : InterfaceSingeltonHolder<DownloadStore, Context, EventRepositoryImpl>(::EventRepositoryImpl) {

        // The holder was given the EventRepositoryImpl constructor, so the DownloadStore returned
        // here is an EventRepositoryImpl instance.
        override fun getInstance(arg: Context): DownloadStore = super.getInstance(arg)
    }

    /**
     * downloaded is a Long but total is a Double. Converting a Long total to Double loses
     * exactness above 2^53.
     */
    abstract fun updateProgress(assetId: String, devEntityId: String, downloaded: Long, total: Double)
    abstract fun queryAssets(state: Int, devId: String, fetchSize: Long): List<EventRecord>?
    abstract fun countAssets(state: Int, devId: String): Int?
    abstract fun queryAssetsInRange(offset: Int, length: Int): List<EventRecord>?
    abstract fun queryAssetsByType(type: Int): List<EventRecord>?
    abstract fun clearAll()
    abstract fun insertAsset(devId: String, assetId: String, buildType: BuildType, urlHash: String, url: String, assetPath: String, launchData: AppLaunchEventData)
    abstract fun setAssetName(assetId: String, assetName: String)
    abstract fun setAssetOwner(assetId: String, devEntityId: String)
    /**
     * Argument order differs between methods. This one takes devEntityId before assetId, while
     * most setters take assetId first. Both are String, so a swapped call still compiles.
     */
    abstract fun resetAsset(devEntityId: String, assetId: String)
    abstract fun setDownloadState(assetId: String, devEntityId: String, downloadState: DownloadStateEvent)
    abstract fun setChangeSource(assetId: String, devEntityId: String, cs: ChangeSource)
    abstract fun setExpiry(assetId: String, devEntityId: String, cs: Long)
    abstract fun setDrmType(assetId: String, devEntityId: String, drmType: FastPlayEvent)
    abstract fun setBitrateType(assetId: String, devEntityId: String, bitType: BitrateEvent)
    abstract fun handleRemoteCommand(cmd: RemoteCommand)
    /**
     * devEntityId comes before assetId here, as in resetAsset, so check the order at each call
     * site.
     */
    abstract fun deleteAsset(devEntityId: String, assetId: String)
    /**
     * devEntityId comes first here, while setPermission below takes assetId first with the same
     * DownloadError argument.
     */
    abstract fun savePermission(devEntityId: String, assetId: String, error: DownloadError)
    abstract fun setLimitType(assetId: String, devEntityId: String, lim: LimitType)
    abstract fun setPermission(assetId: String, devEntityId: String, error: DownloadError)
    abstract fun deleteByStatus(state: Int)
    abstract fun updateAssetPath(assetId: String, path: String)
    abstract fun removeRecord(assetId: String, devEntityId: String)
    abstract fun updateDownloadMetrics(assetId: String, devEntityId: String, byteSize: Long, duration: Double, segment: Int)
}
