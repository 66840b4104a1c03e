/*
 * Uses sensor events only as a trigger to read the display's rotation. It sends a value to the
 * Flutter event channel only when that value differs from the last one sent. onCancel resets the
 * remembered value, so the next listen reports the current rotation again.
 */
package app.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import io.flutter.plugin.common.EventChannel

internal class ScreenRotationListener(
  private val context: Context,
  private val sensorManager: SensorManager,
  sensorType: Int,
  private var samplingPeriod: Int = SensorManager.SENSOR_DELAY_NORMAL
) : EventChannel.StreamHandler, SensorEventListener {

  private val sensor = sensorManager.getDefaultSensor(sensorType)
  private var eventSink: EventChannel.EventSink? = null
  /**
   * -1.0 is not one of the angles getDisplayRotation returns, so the first event after a listen
   * always emits.
   */
  private var lastRotation = -1.0

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    eventSink = events
    sensorManager.registerListener(this, sensor, samplingPeriod)
  }

  fun getDisplayRotation(): Double {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // Maps the Surface constants to degrees, with 270 reported as -90.0; ROTATION_0 and any other
    // value give 0.0.
    return when (windowManager.defaultDisplay.rotation) {
      Surface.ROTATION_90 -> 90.0
      Surface.ROTATION_180 -> 180.0
      Surface.ROTATION_270 -> -90.0
      else -> 0.0
    }
  }

  override fun onCancel(arguments: Any?) {
    sensorManager.unregisterListener(this)
    eventSink = null
    lastRotation = -1.0
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

  override fun onSensorChanged(event: SensorEvent?) {
    val rotation = getDisplayRotation()
    if (rotation != lastRotation) {
      eventSink?.success(rotation)
      lastRotation = rotation
    }
  }
}
