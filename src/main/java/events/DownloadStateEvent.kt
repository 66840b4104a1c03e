package events

import app.download3.DownloadStore

/**
 * An asset's download status as reported in a download-status event: which conditions block the
 * download, the asset's permission and download status, how much is done and the engine's status.
 */
internal interface DownloadStateEvent {
    fun blockedDisk(): Boolean
    fun blockedNetwork(): Boolean
    fun blockedAccount(): Boolean
    fun blockedAuthentication(): Boolean
    fun blockedDeviceLimit(): Boolean
    fun blockedLowMemory(): Boolean
    fun blockedCellular(): Boolean
    fun blockedBattery(): Boolean
    fun assetPermissionStatus(): DownloadStore.DownloadPermission
    fun assetDownloadStatus(): DownloadStore.AssetStatus
    fun fractionComplete(): Double
    fun engineStatus(): DownloadStore.EngineStatus
}
