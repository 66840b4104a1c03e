/*
 * Converts rotation-vector readings into Euler angles and streams them to a Flutter event channel.
 * Its lifecycle matches the accelerometer listener: register on listen, re-register on a period
 * change, unregister on cancel.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.flutter.plugin.common.EventChannel

internal class OrientationListener(
  private val sensorManager: SensorManager,
  sensorType: Int,
  private var samplingPeriod: Int = SensorManager.SENSOR_DELAY_NORMAL
) : EventChannel.StreamHandler, SensorEventListener {

  private val sensor = sensorManager.getDefaultSensor(sensorType)
  private var eventSink: EventChannel.EventSink? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    // Without a sensor of this type the listener is never registered.
    sensor?.also {
      eventSink = events
      sensorManager.registerListener(this, it, samplingPeriod)
    }
  }

  fun setSamplingPeriod(samplingPeriod: Int) {
    this.samplingPeriod = samplingPeriod
    if (eventSink != null) {
      sensorManager.unregisterListener(this)
      sensorManager.registerListener(this, sensor, this.samplingPeriod)
    }
  }

  override fun onCancel(arguments: Any?) {
    sensorManager.unregisterListener(this)
    eventSink = null
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

  override fun onSensorChanged(event: SensorEvent?) {
    // This bit transforms quaternion into orientation in euler angles
    val rotationMatrix = FloatArray(9)
    SensorManager.getRotationMatrixFromVector(rotationMatrix, event!!.values)
    // getOrientation takes an arcsine of this entry for pitch, so clamping it into -1..1 keeps
    // rounding error from producing NaN.
    if (rotationMatrix[7] > 1.0f) {
      rotationMatrix[7] = 1.0f
    }
    if (rotationMatrix[7] < -1.0f) {
      rotationMatrix[7] = -1.0f
    }
    val orientationValues = FloatArray(3)
    SensorManager.getOrientation(rotationMatrix, orientationValues)

    // The output is azimuth, pitch and roll in radians, with the first two negated: azimuth 0.5
    // and pitch -0.2 become -0.5 and 0.2, while roll passes through unchanged.
    val orientation = listOf(-orientationValues[0], -orientationValues[1], orientationValues[2])
    eventSink?.success(orientation)
  }
}
