/*
 * Turns the shared session state into one JSON POST each time an EventSender is constructed. The
 * init block snapshots SessionState on the caller's thread, resets the batch and stamps lastEvent,
 * then hands the request to a shared single-thread executor. Creating an instance is therefore the
 * act of sending, and the instance itself holds nothing.
 */
package app.events

import android.content.Context
import app.session.PostPayLoad
import app.tracking.touch.SessionState
import app.tracking.touch.ViewTouchTracker
import app.util.Clock
import app.util.Logger
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Posts what SessionState holds (device data, the event batch, merchant and session id) as JSON to
 * the endpoint. The batch is cleared once it is taken, so no event is posted twice. Posts run one
 * after another off the main thread; a failure is logged, never thrown.
 */
class EventSender(endpoint: String?, context: Context) {

    companion object {
        /**
         * Property names are sent in snake case, so merchantId goes out as merchant_id.
         */
        private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        /**
         * One worker thread keeps posts in the order they were made. It is internal so tests can
         * queue an empty task on it and wait for earlier posts.
         */
        internal val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    init {
        val payload = PostPayLoad(SessionState.deviceData, SessionState.eventBatch, SessionState.merchantId, ViewTouchTracker.getSessionId())
        // Serialising happens before the batch is nulled, so clearing the field on the next line
        // cannot empty this post.
        val json = gson.toJson(payload)
        SessionState.eventBatch = null
        // lastEvent is set when the post is queued, whether or not the post later succeeds.
        SessionState.lastEvent = Clock.now()
        executor.execute {
            try {
                val connection = URL(endpoint).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(json.toByteArray()) }
                // Any status of 300 or more is logged as an error. The body of the answer is never
                // read.
                if (connection.responseCode >= 300) Logger.logError(javaClass.simpleName, IllegalStateException("$endpoint answered ${connection.responseCode}"))
                connection.disconnect()
            } catch (e: Exception) {
                Logger.logError(javaClass.simpleName, e)
            }
        }
    }
}
