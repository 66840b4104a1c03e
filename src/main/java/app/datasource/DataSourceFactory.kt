package app.datasource

import app.volume.RenditionInfo

/**
 * The store behind the volume controller: one volume level (0..1) per audio output, kept across
 * app starts, so that plugging a headset in or out restores the level last used on that output.
 */
interface DataSourceFactory {
    /** The stored level for [device], or [defaultValue] when none was stored. */
    suspend fun readVolume(device: RenditionInfo, defaultValue: Float): Float

    suspend fun writeVolume(device: RenditionInfo, volume: Float)
}
