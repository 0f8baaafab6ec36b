/*
 * Tests FragmentTracker and the motion sensors against a small fragment. A resume posts a batch
 * headed with the fragment's name, and device data is posted alongside it. Taps and typing are
 * recorded, a pause posts the whole batch and removes the callbacks, and an unregistered tracker
 * posts nothing. The sensor tests add shadow sensors, reset the shared SensorCollector and feed
 * events through the shadow SensorManager, then check the motion flags that the batch footer
 * copies.
 */
package app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.tracking.touch.FragmentTracker
import app.tracking.touch.SensorCollector
import app.tracking.touch.ViewTouchTracker
import app.util.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class FragmentTrackingTest : TrackingTest() {

    /**
     * An EditText and a Pay button give one input session and one button event.
     */
    class FormFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            LinearLayout(requireContext()).apply {
                addView(EditText(context))
                addView(Button(context).apply { text = "Pay" })
            }
    }

    private val fragments get() = activity.supportFragmentManager
    private val sensors get() = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private fun show(): FormFragment {
        val fragment = FormFragment()
        // commitNow runs the transaction at once, so the fragment is resumed and its view exists
        // when show returns.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Delivers one event of the given sensor type, with these values, to every listener registered
     * for that sensor.
     */
    private fun sendSensorEvent(type: Int, vararg values: Float) =
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build())

    @Test
    fun resumeAndPauseArePostedAndTheViewTracked() {
        FragmentTracker(activity).register(fragments)
        val form = show().requireView() as LinearLayout
        val resumed = sent()
        // The resume also starts device data collection, which posts its own payload, so the batch
        // is picked out by its form_data field.
        val resume = resumed.single { it.has("form_data") }
        assertEquals("FormFragment", resume.getAsJsonObject("form_data")["screen_name"].asString)
        assertEquals(Logger.buildId, resume.getAsJsonObject("form_data")["source"].asString)
        assertEquals(ViewTouchTracker.getSessionId(), resume["session_id"].asString)
        assertTrue(resumed.any { it.has("device_data") })

        // Child 1 is the Pay button.
        tap(form.getChildAt(1))
        assertEquals("Pay", sentEvent("button_events")["text"].asString)

        // Focus plus one typed character leave an input session open, and the pause must close it
        // into the batch.
        form.getChildAt(0).requestFocus()
        (form.getChildAt(0) as EditText).append("a")
        controller.pause()
        val pause = sent().single().getAsJsonObject("form_data")
        assertEquals("Tapped", pause["action"].asString)
        // Duration is the span from the session start to the pause: a start at 1000 and a pause at
        // 1450 give 450.
        assertEquals(pause["occurred_at"].asLong - pause["session_start"].asLong, pause["duration"].asLong)
        assertEquals(1, pause.getAsJsonArray("input_sessions").size())
        // The first pause removes the callbacks.
        controller.resume()
        assertTrue(sent().isEmpty())
    }

    @Test
    fun unregisteredTrackerPostsNothing() {
        val tracker = FragmentTracker(activity)
        tracker.register(fragments)
        // Unregistering right after registering must leave no callbacks behind.
        tracker.unregister(fragments)
        show()
        assertTrue(sent().isEmpty())
    }

    @Test
    fun orientationAndMotionGoIntoTheBatch() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // The sensor is added first and the shared collector reset after, so the collector that
        // fillFooters gets can see the accelerometer.
        SensorCollector.setInstance(null)
        // ROTATION_90 is one of the two rotations that fillHeaders reports as landscape.
        ViewTouchTracker.setRotation(Surface.ROTATION_90)
        FragmentTracker(activity).register(fragments)
        show()
        // Drains the resume's payloads so that later reads see only what follows.
        sent()
        // A nonzero reading counts as motion.
        sendSensorEvent(Sensor.TYPE_ACCELEROMETER, 0.5f, 0f, 0f)
        controller.pause()
        sent()
        // The pause removed the callbacks, so a new tracker is registered before resuming.
        FragmentTracker(activity).register(fragments)
        controller.resume()
        val batch = sent().single { it.has("form_data") }.getAsJsonObject("form_data")
        assertEquals("landscape", batch.getAsJsonObject("screen_orientation_session")["screen_orientation"].asString)
        assertTrue(batch["motion_detected"].asBoolean)
        assertTrue(batch["is_accelerometer_active"].asBoolean)
        // No gyroscope was added, so its flag stays false.
        assertFalse(batch["is_gyroscope_active"].asBoolean)
    }

    @Test
    fun motionFollowsTheLastSensorAndStopClearsIt() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        SensorCollector.setInstance(null)
        val collector = SensorCollector.getOrCreate(activity)
        collector.start()
        // A reading of 0.1 on one axis is enough to count as motion.
        sendSensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0.1f, 0f)
        assertTrue(collector.motionDetected && collector.isAccelerometerActive)
        // An all-zero gyroscope reading clears motion, so the flag follows the latest event from
        // any sensor.
        sendSensorEvent(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f)
        assertFalse(collector.motionDetected || collector.isGyroscopeActive)
        // The accelerometer keeps the active flag set by its own event.
        assertTrue(collector.isAccelerometerActive)
        // stop clears the active flags.
        collector.stop()
        assertFalse(collector.isAccelerometerActive)
    }
}
