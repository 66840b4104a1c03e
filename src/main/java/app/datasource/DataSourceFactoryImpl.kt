package app.datasource

import android.content.Context
import app.volume.RenditionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the volume levels in the app's private shared preferences, one float per output, and
 * does the disk work on the IO dispatcher.
 */
class DataSourceFactoryImpl(context: Context) : DataSourceFactory {
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    // One disk task at a time, so the levels are written in the order they were set.
    private val disk = Dispatchers.IO.limitedParallelism(1)

    override suspend fun readVolume(device: RenditionInfo, defaultValue: Float): Float =
        withContext(disk) { preferences.getFloat(key(device), defaultValue) }

    override suspend fun writeVolume(device: RenditionInfo, volume: Float) {
        withContext(disk) { preferences.edit().putFloat(key(device), volume).commit() }
    }

    private fun key(device: RenditionInfo) = "volume_" + device.name.lowercase()

    companion object {
        const val PREFERENCES_NAME = "horizon_player_volume"
    }
}
