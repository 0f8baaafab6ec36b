/*
 * Base for the Robolectric tests. Before each test it points the sender at a new collection server
 * and resets the shared SessionState. It also offers helpers to show and track views, send touches
 * and collect what was posted. SessionState and the sender's executor are process-wide, so every
 * test relies on this reset and on sent() draining the server so that each read starts clean.
 */
package app

import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.events.EventSender
import app.tracking.touch.DeviceDataCollector.CollectionStatus
import app.tracking.touch.SessionState
import app.tracking.touch.ViewTouchTracker
import app.util.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.CollectionServer

/**
 * What every test shares: a collection server of its own on a free loopback port, the app's setup
 * of SessionState, and ways to touch views and to read the payloads that reached the server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class TrackingTest {
    lateinit var server: CollectionServer
    /**
     * Built on first use; setup() takes the activity through create, start and resume.
     */
    val controller: ActivityController<FragmentActivity> by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup() }
    val activity: FragmentActivity get() = controller.get()

    @Before
    fun setUpApp() {
        // Port 0 lets the system choose the port.
        server = CollectionServer(0)
        Logger.endpoint = server.url()
        SessionState.accountId = "account"
        SessionState.merchantId = 7
        // The tracking state is a process-wide object, so values left by the previous test are
        // reset here.
        SessionState.sessionId = null
        SessionState.status = CollectionStatus.NOT_STARTED
        SessionState.rotation = Surface.ROTATION_0
        ViewTouchTracker.setEnabled(true)
        // The batch is nulled after finishSession, so a test never starts with events left over
        // from setup.
        ViewTouchTracker(activity).finishSession()
        SessionState.eventBatch = null
    }

    @After
    fun stopServer() {
        server.http.stop(0)
    }

    /** Shows the views in the activity and tracks them as an app does. */
    fun track(vararg views: View): LinearLayout {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        views.forEach { root.addView(it) }
        activity.setContentView(root)
        // Idling the looper lays the views out before the tracker is built on the root.
        shadowOf(Looper.getMainLooper()).idle()
        ViewTouchTracker(root, activity)
        return root
    }

    /**
     * Down time and event time are 0, and the point 5, 6 lies within the view.
     */
    fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 6f, 0))

    fun tap(view: View) {
        touch(view, MotionEvent.ACTION_DOWN)
        touch(view, MotionEvent.ACTION_UP)
    }

    /** Lets the main looper run until device data collection has ended, then returns every payload posted. */
    fun sent(): List<JsonObject> {
        // The loop runs at least once, so tasks posted by the test run even when no collection is
        // in progress.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        } while (ViewTouchTracker.config == CollectionStatus.INPROGRESS)
        // Waiting on an empty task queued behind the posts guarantees that every earlier post has
        // reached the server.
        EventSender.executor.submit {}.get()
        // poll removes each payload, so the next call sees only newer ones.
        return generateSequence { server.payloads.poll() }.map { JsonParser.parseString(it).asJsonObject }.toList()
    }

    /** The one payload posted since the last look, and the first entry of its batch's list. */
    fun sentEvent(list: String): JsonObject {
        val payloads = sent()
        // The payload list is the failure message, so a mismatch shows what was actually posted.
        assertEquals(payloads.toString(), 1, payloads.size)
        return payloads[0].getAsJsonObject("form_data").getAsJsonArray(list)[0].asJsonObject
    }
}
