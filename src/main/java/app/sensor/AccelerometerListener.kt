/*
 * Streams raw three-axis readings from one default sensor to a Flutter event channel. onListen
 * stores the sink and registers, onSensorChanged forwards each reading, and onCancel unregisters
 * and clears the sink.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.flutter.plugin.common.EventChannel

internal class AccelerometerListener(
  private val sensorManager: SensorManager,
  sensorType: Int,
  private var samplingPeriod: Int = SensorManager.SENSOR_DELAY_NORMAL
) : EventChannel.StreamHandler, SensorEventListener {

  private val sensor = sensorManager.getDefaultSensor(sensorType)
  private var eventSink: EventChannel.EventSink? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    // Without a sensor of the requested type nothing is registered and the sink stays null, so the
    // stream emits nothing.
    sensor?.also {
      eventSink = events
      sensorManager.registerListener(this, it, samplingPeriod)
    }
  }

  fun setSamplingPeriod(samplingPeriod: Int) {
    this.samplingPeriod = samplingPeriod

    // A non-null sink means the listener is registered, so the new period is applied by
    // re-registering.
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
    val acceleration = listOf<Float>(event!!.values[0], event.values[1], event.values[2])
    eventSink?.success(acceleration)
  }
}
