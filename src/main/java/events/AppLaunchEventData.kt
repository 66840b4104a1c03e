package events

/**
 * Device figures reported with an app-launch event: the launch (session) count, device memory and
 * app-specific storage, in megabytes.
 */
data class AppLaunchEventData(
    val appLaunchCount: Long,
    val deviceMemoryAvailable: Long,
    val deviceMemoryTotal: Long,
    val deviceStorageAvailable: Long,
    val deviceStorageTotal: Long
)
