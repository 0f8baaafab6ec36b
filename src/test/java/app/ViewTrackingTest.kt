/*
 * Checks, for each kind of view, which event a tracked tap posts and which fields it carries. Each
 * test builds views on the shared activity and passes them to track, which returns the root that
 * holds them. It then drives them with tap, touch, performClick or setSelection. Finally it reads
 * the posted payload by its event name through sentEvent and asserts on its JSON fields. Several
 * tests also check that listeners the app set itself keep working after tracking.
 */
package app

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking.touch.ViewTouchTracker
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ViewTrackingTest : TrackingTest() {

    @Test
    fun buttonPressAndReleaseArePosted() {
        val button = Button(activity).apply { text = "Pay" }
        val root = track(button)
        // Tracking the same tree again adds no second listener.
        ViewTouchTracker(root, activity)
        tap(button)
        val event = sentEvent("button_events")
        assertEquals("Pay", event["text"].asString)
        // 5.0 has to equal the x at which tap touches the view; containerTapIsPosted checks the
        // matching y of 6.0.
        assertEquals(5.0, event["x_coordinate"].asDouble, 0.0)
        assertTrue(event["last_timestamp"].asLong >= event["first_timestamp"].asLong)
        // A quick tap leaves is_double_tap false; buttonHeldOver2000msIsFlagged shows it turns
        // true for a hold longer than 2000 ms.
        assertFalse(event["is_double_tap"].asBoolean)
    }

    @Test
    fun buttonHeldOver2000msIsFlagged() {
        val button = Button(activity)
        track(button)
        // Down and up are sent separately so that real time passes between them; 2001 ms puts the
        // hold just past 2000 ms rather than on the boundary.
        touch(button, MotionEvent.ACTION_DOWN)
        Thread.sleep(2001)
        touch(button, MotionEvent.ACTION_UP)
        assertTrue(sentEvent("button_events")["is_double_tap"].asBoolean)
    }

    @Test
    fun togglesRecordTheirStateBeforeTheTap() {
        val checked = CheckBox(activity).apply { isChecked = true }
        val chip = Chip(activity).apply { text = "Fast" }
        var appTouches = 0
        val withAppListener = CheckBox(activity).apply { setOnTouchListener { _, _ -> appTouches++; false } }
        track(checked, chip, withAppListener)

        tap(checked)
        // The box starts checked and the tap unchecks it, yet the event holds true: the state
        // before the tap is what gets recorded.
        assertTrue(sentEvent("toggle_events")["checked"].asBoolean)
        tap(chip)
        val chipEvent = sentEvent("toggle_events")
        assertEquals("Chip", chipEvent["view_type"].asString)
        // For the chip the field is absent rather than false.
        assertNull(chipEvent["checked"])
        // The app's touch listener stays; the tap is recorded from the click instead.
        tap(withAppListener)
        val clickEvent = sentEvent("toggle_events")
        // false is this box's unchecked state before the tap, as with the box that has no app
        // listener.
        assertFalse(clickEvent["checked"].asBoolean)
        assertTrue(clickEvent.has("screen_x_coordinate"))
        // Two counts mean both touches of the tap still reached the app's own listener, which
        // returns false and so consumes neither.
        assertEquals(2, appTouches)
    }

    @Test
    fun appClickListenerStaysBesideItsTouchListener() {
        var clicks = 0
        val label = TextView(activity).apply {
            setOnTouchListener { _, _ -> false }
            setOnClickListener { clicks++ }
        }
        track(label)
        label.performClick()
        // One click shows that tracking left the app's click listener in place rather than
        // replacing it.
        assertEquals(1, clicks)
    }

    @Test
    fun imageTapIsPosted() {
        val image = ImageView(activity).apply { contentDescription = "logo"; setBackgroundColor(Color.BLUE) }
        track(image)
        tap(image)
        assertEquals("logo", sentEvent("image_events")["content_description"].asString)
    }

    @Test
    fun textTapIsPostedWithCheckedState() {
        val text = CheckedTextView(activity).apply { text = "Terms"; isChecked = true }
        track(text)
        tap(text)
        val event = sentEvent("text_events")
        assertEquals("Terms", event["text"].asString)
        assertTrue(event["is_checked"].asBoolean)
    }

    @Test
    fun seekBarDragIsPosted() {
        val bar = SeekBar(activity).apply { max = 10; progress = 3 }
        track(bar)
        tap(bar)
        val event = sentEvent("progressbar_sessions")
        // Progress and max are reported as they were set, 3 of 10.
        assertEquals(3, event["current_progress"].asInt)
        assertEquals(10, event["max_progress"].asInt)
        // A positive end timestamp shows that the session closed when the tap lifted.
        assertTrue(event["progressbar_tap_end_timestamp"].asLong > 0)
    }

    @Test
    fun spinnerSelectionKeepsTheTap() {
        val spinner = Spinner(activity).apply { adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, listOf("Card", "Cash")) }
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        track(spinner)
        touch(spinner, MotionEvent.ACTION_DOWN)
        // No ACTION_UP is sent: the event is posted on selection and still carries the x and
        // timestamp of the earlier down touch.
        spinner.setSelection(1)
        val event = sentEvent("spinner_events")
        assertEquals(1, event["selected_item_index"].asInt)
        assertEquals(5.0, event["x_coordinate"].asDouble, 0.0)
        assertTrue(event["spinner_tap_timestamp"].asLong > 0)
    }

    @Test
    fun containerTapIsPosted() {
        val root = track()
        // The root returned by track with no views is itself tracked as a container.
        tap(root)
        assertEquals(6.0, sentEvent("view_group_events")["y_coordinate"].asDouble, 0.0)
    }

    @Test
    fun recyclerRowsAreTrackedOnLayout() {
        val rows = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(activity)) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = "row $position"
                }
                override fun getItemCount() = 2
            }
        }
        track(rows)
        // Rows become children only after a layout pass, so the tracker has to pick them up on
        // layout, not when track runs.
        rows.requestLayout()
        sent()
        tap(rows.getChildAt(1))
        // The second child is bound at position 1, so its text is "row 1", and a TextView row
        // posts a text event.
        assertEquals("row 1", sentEvent("text_events")["text"].asString)
    }
}
