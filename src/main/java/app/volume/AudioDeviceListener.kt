package app.volume

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

/**
 * Tells [listener] when an audio output is connected or disconnected (Bluetooth, USB, HDMI; the
 * wired headset also arrives through HeadsetReceiver), so the volume controller can switch to
 * the level stored for the new output.
 */
class AudioDeviceListener(private val listener: DeviceChangeListener) : AudioDeviceCallback() {
    private val handler = Handler(Looper.getMainLooper())
    private var registered = false

    fun register(audioManager: AudioManager) {
        if (registered) return
        audioManager.registerAudioDeviceCallback(this, handler)
        registered = true
    }

    fun unregister(audioManager: AudioManager) {
        if (!registered) return
        audioManager.unregisterAudioDeviceCallback(this)
        registered = false
    }

    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
        if (registered && addedDevices.hasOutput()) listener.onDeviceChanged()
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
        if (!addedOrRemovedIsEmpty(removedDevices)) listener.onDeviceChanged()
    }

    private fun Array<out AudioDeviceInfo>?.hasOutput() = this?.any { it.isSink } == true

    private fun addedOrRemovedIsEmpty(devices: Array<out AudioDeviceInfo>?) = !devices.hasOutput()
}
