/*
 * Holds all tracking state in one process-wide object, so trackers, the sender and tests read and
 * write the same fields. Nothing here is saved: values last only as long as the process, and tests
 * reset them before each run.
 */
package app.tracking.touch

import android.view.Surface
import app.session.DeviceData
import app.session.EventBatch

/**
 * The one tracking state of the app: the ids the app sets, the session, the device data and the
 * batch of events waiting to be posted.
 */
object SessionState {
    /**
     * Returns the object itself, so current and SessionState give the same fields.
     */
    val current get() = this

    var accountId: String? = null
    var merchantId: Int? = null
    var enabled: Boolean = false
    var sessionId: String? = null
    var rotation: Int = Surface.ROTATION_0
    var status: DeviceDataCollector.CollectionStatus = DeviceDataCollector.CollectionStatus.NOT_STARTED
    var deviceData: DeviceData? = null
    var eventBatch: EventBatch? = null
    var sessionStart: Long = 0
    var resumeTime: Long = 0
    var lastEvent: Long = 0
    /**
     * Writable only through setFragmentName. fillHeaders copies it into each batch as the screen
     * name.
     */
    var fragmentName: String? = null
        private set
    private var registered: Boolean = false
    private var paused: Boolean = false

    fun isTracking(): Boolean = enabled

    fun hasCallbacks(): Boolean = registered

    fun setRegistered(registered: Boolean) {
        this.registered = registered
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setFragmentName(fragmentName: String) {
        this.fragmentName = fragmentName
    }
}
