/*
 * Drives ExampleActivity under Robolectric from create to stop. After each half it waits until
 * device data collection and the queued posts have finished.
 */
package app.example

import android.os.Looper
import app.events.EventSender
import app.tracking.touch.DeviceDataCollector
import app.tracking.touch.ViewTouchTracker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's part: runs ExampleActivity through its lifecycle under Robolectric (mvn -Pexample test). */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).create().start().resume()
        settle()
        // Pausing is what posts the fragment's batch, so the second settle waits for that post.
        activity.pause().stop()
        settle()
    }

    /** Runs the main looper until the device data collector has called back, then lets the sender finish. */
    private fun settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (ViewTouchTracker.config == DeviceDataCollector.CollectionStatus.INPROGRESS)
        shadowOf(Looper.getMainLooper()).idle()
        // An empty task on the single-thread executor finishes only after every post queued ahead
        // of it has finished.
        EventSender.executor.submit {}.get()
    }
}
