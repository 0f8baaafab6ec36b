/*
 * Tests the sender. Each post takes the batch away, so the next post holds only new events, and
 * both posts carry the same session id. A refused connection is only logged.
 */
package app

import android.widget.Button
import app.events.EventSender
import app.tracking.touch.SessionState
import app.util.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class DeliveryTest : TrackingTest() {

    @Test
    fun batchIsClearedOnceItIsPosted() {
        val button = Button(activity)
        track(button)
        tap(button)
        // The batch is cleared synchronously when the send is queued, before any network work
        // starts.
        assertNull(SessionState.eventBatch)
        tap(button)
        val payloads = sent()
        assertEquals(2, payloads.size)
        // Only the second tap is in the second payload.
        assertEquals(1, payloads[1].getAsJsonObject("form_data").getAsJsonArray("button_events").size())
        assertEquals(payloads[0]["session_id"], payloads[1]["session_id"])
    }

    @Test
    fun deadEndpointIsLoggedNotThrown() {
        // With the server stopped, the connection fails inside the executor.
        server.http.stop(0)
        EventSender(Logger.endpoint, activity)
        assertTrue(sent().isEmpty())
        // The tag is EventSender's simple name.
        assertTrue(ShadowLog.getLogsForTag("EventSender").isNotEmpty())
        assertFalse(SessionState.lastEvent == 0L)
    }
}
