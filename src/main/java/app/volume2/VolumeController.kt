/*
 * Routes music-volume reads and changes either to the inner app.volume controller or to the
 * AudioManager music stream, choosing on each call by which RenditionInfo value applies: a muted
 * inner controller gives CAST_DEVICE, any Bluetooth or wired headset output gives HEADSET, else
 * DEVICE. After construction and after every change, the current level is written to preferences
 * under that key. When the device changes, the stored level for the new key is read, applied and
 * forwarded to the listener.
 */
package app.volume2

import android.content.Context
import android.media.AudioManager
import app.volume.RenditionInfo
import app.volume.VolumeDirection
import app.datasource.DataSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import player.events.StreamValueForwarder
import kotlin.math.roundToInt

class VolumeController(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val preferences: DataSourceFactory,
    private val volumeListener: StreamValueForwarder?,
): Player {

    private val audioManagerLazy = lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    fun getAudioManager() = audioManagerLazy.value

    /**
     * The init block's saveVolume call already creates this inner controller, passing it this
     * instance.
     */
    private val castControllerLazy = lazy { app.volume.VolumeController(getAudioManager(), this) }
    fun getCastController() = castControllerLazy.value

    private fun getVolumeDevice() =
        if (getCastController().isMuted())
            RenditionInfo.CAST_DEVICE
        else if (getAudioManager().isBluetoothScoOn || getAudioManager().isBluetoothA2dpOn || getAudioManager().isWiredHeadsetOn)
            RenditionInfo.HEADSET
        else
            RenditionInfo.DEVICE

    init
    {
        saveVolume()
    }

    override fun getVolumeChangeListener()
        = getCastController().volumeHolder

    override fun getMuteListener()
        = getCastController().muteState

    override fun onVolumeDeviceChanged() {
        coroutineScope.launch {
            // The default of -1 marks a missing stored value, since real levels lie between 0 and
            // 1.
            val vol = preferences.readVolume(
                getVolumeDevice(),
                -1.0f
            )
            if (vol >= 0) {
                // setVolume saves again, rewriting the same key with the applied level.
                setVolume(vol.toDouble())
                volumeListener?.sendValue(vol.toDouble())
            }
        }
    }

    // Between 0 and 1.
    override fun getVolume(): Double {
        // On the stream path, step 7 of a maximum 15 gives about 0.467.
        return if (getVolumeDevice() == RenditionInfo.CAST_DEVICE)
            getCastController().getLevel()
        else
            getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)/ getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
    }

    override fun volumeUp() {
        if (getVolumeDevice() == RenditionInfo.CAST_DEVICE)
            getCastController().adjustVolume(VolumeDirection.RAISE)
        else
            getAudioManager().adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
            )

        // Saving after the adjustment stores the resulting level, read back through getVolume.
        saveVolume()
    }

    override fun volumeDown() {
        if (getVolumeDevice() == RenditionInfo.CAST_DEVICE)
            getCastController().adjustVolume(VolumeDirection.LOWER)
        else
            getAudioManager().adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
            )

        saveVolume()
    }

    override fun setVolume(vol: Double) {
        if (getVolumeDevice() == RenditionInfo.CAST_DEVICE)
            getCastController().setLevel(vol.toDouble())
        else {
            // The fraction is scaled to stream steps and rounded: 0.5 with a maximum of 15 gives
            // 7.5, stored as 8.
            getAudioManager().setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (vol*getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC)).roundToInt(),
                0
            )
        }

        saveVolume()
    }

    /**
     * The defaults are evaluated when the call is made, while the write itself runs later on the
     * scope.
     */
    private fun saveVolume(key: RenditionInfo = getVolumeDevice(), vol: Double = getVolume()) {
        coroutineScope.launch { preferences.writeVolume(key, vol.toFloat()) }
    }
}
