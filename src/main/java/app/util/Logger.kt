/*
 * Gathers helpers the trackers share: random ids, error logging, permission, clipboard and
 * keyboard checks, and the two steps that stamp each batch. fillHeaders reads only SessionState.
 * fillFooters starts the shared SensorCollector and copies its current flags, so a batch reports
 * what the sensors had seen up to the moment it was filled.
 */
package app.util

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log
import android.view.Surface
import androidx.core.content.ContextCompat
import app.session.EventBatch
import app.session.ScreenOrientationSession
import app.tracking.touch.SensorCollector
import app.tracking.touch.SessionState
import java.util.UUID

/**
 * Shared helpers of the trackers: ids, error logging, device checks, the collection server's
 * endpoint, and the header and footer fields of every event batch.
 */
object Logger {
    /** The collection server's URL, set by the app; every payload is posted there. */
    var endpoint: String? = null

    /** The library's version, sent as the batch's source. */
    const val buildId = "1.0.0"

    /**
     * A random UUID without its hyphens is 32 lowercase hex characters.
     */
    fun generateId(): String = UUID.randomUUID().toString().replace("-", "")

    fun logError(tag: String, e: Throwable) {
        // The throwable's message, which may be null, is the log text, and the stack trace is
        // logged with it.
        Log.e(tag, e.message, e)
    }

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The text of the primary clip, or null when the clipboard holds none. */
    fun clipboardText(context: Context): String? {
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // Only the first item counts, and an item without text also yields null.
        return if (clip == null || clip.itemCount == 0) null else clip.getItemAt(0).text?.toString()
    }

    /** Key events are tracked only when a hardware keyboard is present. */
    fun shouldTrackKeys(context: Context): Boolean =
        context.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS

    /** The screen's fragment name and its orientation, from the rotation given to setRotation. */
    fun fillHeaders(batch: EventBatch?, context: Context) {
        // The non-null assertion throws NullPointerException for a null batch.
        batch!!.screenName = SessionState.fragmentName
        // Only 90 and 270 degrees count as landscape. Rotations of 0 and 180, and any other value,
        // give portrait.
        val orientation = when (SessionState.rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> "landscape"
            else -> "portrait"
        }
        // Each call makes a new orientation record with the current time and a fresh id.
        batch.screenOrientationSession = ScreenOrientationSession(Clock.now(), orientation, generateId())
    }

    /** Starts the motion sensors and copies what they report so far into the batch. */
    fun fillFooters(batch: EventBatch, context: Context) {
        val sensors = SensorCollector.getOrCreate(context)
        // The collector is started every time a batch is filled, and its flags are read right
        // after.
        sensors.start()
        batch.motionDetected = sensors.motionDetected
        batch.isAccelerometerActive = sensors.isAccelerometerActive
        batch.isGyroscopeActive = sensors.isGyroscopeActive
        batch.isMagnetometerActive = sensors.isMagnetometerActive
    }
}
