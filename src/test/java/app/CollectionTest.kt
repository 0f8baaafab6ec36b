/*
 * Tests device data collection. It checks that start collects and posts only while tracking is
 * enabled, and that a failing collector ends FAILED without posting. It also checks how the
 * session id is made and normalised, and how the raw collector map is parsed into DeviceData.
 */
package app

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import app.session.DeviceData
import app.tracking.touch.DeviceDataCollector
import app.tracking.touch.DeviceDataCollector.CollectionStatus
import app.tracking.touch.SessionState
import app.tracking.touch.ViewTouchTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Hashtable

class CollectionTest : TrackingTest() {

    @Test
    fun startCollectsAndPostsDeviceDataOnlyWhileEnabled() {
        ViewTouchTracker.setEnabled(false)
        ViewTouchTracker.start(activity)
        // A disabled start changes nothing, so the status keeps the value the setup reset it to.
        assertEquals(CollectionStatus.NOT_STARTED, ViewTouchTracker.config)

        ViewTouchTracker.setEnabled(true)
        ViewTouchTracker.start(activity)
        // Collection runs asynchronously: it is still in progress right after start, and sent()
        // waits for it to end.
        assertEquals(CollectionStatus.INPROGRESS, ViewTouchTracker.config)
        val payload = sent().single()
        assertEquals(CollectionStatus.COMPLETED, ViewTouchTracker.config)
        val device = payload.getAsJsonObject("device_data")
        // By default Robolectric reports its own device model and an en-US locale.
        assertEquals("robolectric", device["mdl"].asString)
        assertTrue(device["os"].asString.startsWith("Android"))
        assertEquals("en-US", device["ln"].asString)
        val cookie = activity.getSharedPreferences("app.collector", Context.MODE_PRIVATE).getString("device_cookie", null)
        // The posted cookie must be the one the collector stored in its preferences file.
        assertEquals(cookie, device["device_cookie"].asString)
        // 7 is the merchant id that TrackingTest's setup stores.
        assertEquals(7, payload["merchant_id"].asInt)
    }

    @Test
    fun collectorFailureIsFailedWithItsError() {
        val broken = object : ContextWrapper(activity) {
            // Every preferences access throws, so collection fails before anything is posted.
            override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences = throw IllegalStateException("storage locked")
        }
        DeviceDataCollector(broken).collect()
        assertTrue(sent().isEmpty())
        assertEquals(CollectionStatus.FAILED, ViewTouchTracker.config)
        // The failure carries the original exception as its cause.
        assertEquals("storage locked", ViewTouchTracker.config.getError()!!.cause!!.message)
    }

    @Test
    fun sessionIdIsMadeOnceAndStoredWithoutHyphens() {
        val id = ViewTouchTracker.getSessionId()!!
        assertTrue(id.matches(Regex("[0-9a-f]{32}")))
        assertEquals(id, ViewTouchTracker.getSessionId())
        // A set id has its hyphens stripped, so a1-b2 becomes a1b2.
        ViewTouchTracker.setSessionId("a1-b2")
        assertEquals("a1b2", ViewTouchTracker.getSessionId())
    }

    @Test
    fun deviceDataFieldsAreParsed() {
        // fillFields is private, so it is reached by reflection and called with a Hashtable of raw
        // strings.
        val fillFields = DeviceDataCollector::class.java.getDeclaredMethod("fillFields", Hashtable::class.java)
        fillFields.isAccessible = true
        val data = Hashtable(mapOf("dc_et" to "abc", "mdl_et" to "1.5", "postal_code" to "01234", "fst" to "yes"))
        fillFields.invoke(DeviceDataCollector(activity), data)
        // An unparsable number gives null, 01234 loses its leading zero, and any text other than
        // true reads as false.
        assertEquals(DeviceData(deviceCookieEt = null, mdlEt = 1.5, postalCode = 1234, fst = false), SessionState.deviceData)

        data["dc"] = "c1"
        // A postal code with letters cannot be a Long, so it parses to null.
        data["postal_code"] = "SW1A 1AA"
        fillFields.invoke(DeviceDataCollector(activity), data)
        assertEquals("c1", SessionState.deviceData!!.deviceCookie)
        assertNull(SessionState.deviceData!!.postalCode)
    }
}
