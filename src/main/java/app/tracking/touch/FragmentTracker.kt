/*
 * Ties touch-tracking sessions to the fragment lifecycle of a FragmentManager. register attaches
 * one shared callbacks object and marks SessionState as registered. On resume, while tracking, it
 * starts a session, fills the event batch, starts device data collection and attaches a
 * ViewTouchTracker to the fragment's view. On pause it finishes the session, stamps the batch and
 * marks SessionState paused.
 */
package app.tracking.touch

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.events.EventSender
import app.session.EventBatch
import app.util.Clock
import app.util.Logger

class FragmentTracker(
            private val activity: Activity
            ) {

    /**
     * Passing false registers for this manager's own fragments only, not for fragments nested
     * inside them.
     */
    fun register(fragmentManager: FragmentManager){
        fragmentManager.registerFragmentLifecycleCallbacks(callbacks, false)
        SessionState.setRegistered(true)
    }

    fun unregister(fragmentManager: FragmentManager){
        fragmentManager.unregisterFragmentLifecycleCallbacks(callbacks)
        SessionState.setRegistered(false)
    }

    /**
     * Although it is declared after register and unregister, this is initialized during
     * construction, so it exists before either method can be called.
     */
    private val callbacks = object: FragmentManager.FragmentLifecycleCallbacks(){
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            try{
                // When SessionState reports callbacks, the listener removes itself at the first
                // pause, and later fragment events on this manager are no longer seen.
                if(SessionState.hasCallbacks())
                    unregister(fm)
                if(SessionState.isTracking()){
                    // The batch is created before finishSession() because it is read with !! just below.
                    SessionState.eventBatch = SessionState.eventBatch ?: EventBatch()
                    ViewTouchTracker(activity).finishSession()
                    val eventBatch = SessionState.eventBatch!!
                    eventBatch.action = "Tapped"
                    eventBatch.occurredAt = Clock.now()
                    eventBatch.recordedAt = Clock.now()
                    eventBatch.sessionStart = SessionState.sessionStart
                    eventBatch.lastEvent = SessionState.lastEvent
                    // Duration runs from the sessionStart set at resume to occurredAt; recordedAt
                    // comes from a separate Clock read.
                    eventBatch.duration = Clock.elapsed(SessionState.sessionStart, eventBatch.occurredAt)
                    EventSender(Logger.endpoint, activity)
                }
                // The paused flag is set whether or not tracking is on.
                SessionState.setPaused(true)
            }catch (ex: Exception){
                Logger.logError(javaClass.simpleName, ex)
            }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            try{
                // A fragment without a view is skipped entirely, so no session starts for it.
                val view = f.view ?: return
                if(SessionState.isTracking()){
                    SessionState.sessionStart = Clock.now()
                    SessionState.resumeTime = Clock.now()
                    SessionState.setFragmentName(f.javaClass.simpleName)
                    SessionState.eventBatch = SessionState.eventBatch ?: EventBatch()
                    DeviceDataCollector(activity).collect()
                    Logger.fillHeaders(SessionState.eventBatch, activity)
                    val eventBatch = SessionState.eventBatch!!
                    Logger.fillFooters(eventBatch, activity)
                    eventBatch.source = Logger.buildId
                    eventBatch.sessionStart = SessionState.sessionStart
                    eventBatch.lastEvent = SessionState.lastEvent
                    EventSender(Logger.endpoint, activity)
                    // The ViewTouchTracker is attached only when the fragment still has a context.
                    f.context?.let { ViewTouchTracker(view, it) }
                }
            }catch (ex: Exception){
                Logger.logError(javaClass.simpleName, ex)
            }
        }
    }

}
