/*
 * Listens to the accelerometer, gyroscope and magnetometer and keeps flags that say whether each
 * sensor's latest reading had any nonzero axis. One instance is shared through the companion
 * object. start registers this listener for whichever of the three sensors the device has, and
 * stop unregisters it and resets every flag to false.
 */
package app.tracking.touch

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal class SensorCollector private constructor(context: Context) : SensorEventListener {

    companion object {
        private var instance: SensorCollector? = null
        fun getInstance(): SensorCollector? = instance
        fun setInstance(sensorCollector: SensorCollector?) {
            instance = sensorCollector
        }

        /**
         * The context is used only when no instance exists; later calls return the existing one
         * and ignore their argument. After setInstance(null), the next call builds a new instance.
         */
        fun getOrCreate(context: Context): SensorCollector {
            if (getInstance() == null)
                setInstance(SensorCollector(context))
            return getInstance() as SensorCollector
        }
    }
    /**
     * Holds the result of the most recent reading from any of the three sensors, so a later
     * all-zero reading from one sensor clears it even while another sensor is active.
     */
    var motionDetected: Boolean = false
        private set
    var isAccelerometerActive: Boolean = false
        private set
    var isGyroscopeActive: Boolean = false
        private set
    var isMagnetometerActive: Boolean = false
        private set

    /**
     * Only the SensorManager is kept from the context passed in.
     */
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        when (event!!.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // A reading counts as activity when any axis is nonzero: (0, 0, 9.8) gives true
                // and (0, 0, 0) gives false.
                motionDetected = event.values[0] != 0f || event.values[1] != 0f || event.values[2] != 0f
                isAccelerometerActive = motionDetected
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                motionDetected = event.values[0] != 0f || event.values[1] != 0f || event.values[2] != 0f
                isMagnetometerActive = motionDetected
            }
            Sensor.TYPE_GYROSCOPE -> {
                motionDetected = event.values[0] != 0f || event.values[1] != 0f || event.values[2] != 0f
                isGyroscopeActive = motionDetected
            }
        }
    }

    private fun registerAccelerometer() {
        // Registration is skipped when the device lacks the sensor, which leaves that sensor's
        // flag false.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun registerGyroscope() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun registerMagnetometer() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun start() {
        registerGyroscope()
        registerAccelerometer()
        registerMagnetometer()
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        motionDetected = false
        isGyroscopeActive = false
        isAccelerometerActive = false
        isMagnetometerActive = false
    }
}
