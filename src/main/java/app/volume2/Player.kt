package app.volume2

import app.volume.DeviceChangeListener

/**
 * The hardware-volume side of the player, bound in Koin (PlayerModule) to [VolumeController].
 * MainActivity drives it from the volume keys and hands its listeners to the cast controller:
 * the mute listener follows the cast session (muted while a cast session is active), the volume
 * listener receives the cast device's level.
 */
interface Player : DeviceChangeListener {
    fun getVolumeChangeListener(): (Double) -> Unit
    fun getMuteListener(): (Boolean) -> Unit
    fun onVolumeDeviceChanged()
    fun getVolume(): Double
    fun volumeUp()
    fun volumeDown()
    fun setVolume(vol: Double)

    // A headset plug or a mute change means the audio route changed.
    override fun onDeviceChanged() = onVolumeDeviceChanged()
}
