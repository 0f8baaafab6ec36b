/*
 * Tests the input sessions recorded for text fields. Each test focuses a field, changes its text
 * and moves focus to a second field, and the session is expected to be posted at that moment.
 * Together the tests cover how focus was reached, typing speed, hardware keys, a field reused by a
 * RecyclerView, deletions, paste and an autocomplete pick.
 */
package app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

class InputSessionTest : TrackingTest() {

    @Test
    fun inputSessionIsStoredWhenFocusLeaves() {
        val field = EditText(activity)
        val next = EditText(activity)
        track(field, next)
        // A touch before focus makes the focus method Tapped. Without one, as in the deletion
        // test, it is Tabbed.
        touch(field, MotionEvent.ACTION_DOWN)
        field.requestFocus()
        field.append("a")
        field.append("b")
        // Moving focus away is what ends the session and posts it.
        next.requestFocus()
        val session = sentEvent("input_sessions")
        assertEquals("Tapped", session["focus_method"].asString)
        assertEquals(2, session["input_length"].asInt)
        assertEquals(2, session["number_of_keys_tapped"].asInt)
        val typing = session["last_character_timestamp"].asLong - session["first_character_timestamp"].asLong
        // The span is divided by the character count, as Clock.msPerCharacter does, so 10 ms
        // between the first and second key gives 5 ms per character.
        assertEquals(typing / 2f, session["current_ms_per_character"].asFloat, 0.01f)
        // Only a lower bound is asserted, because gaining and losing focus can fall in the same
        // millisecond.
        assertTrue(session["ms_total_time_focused"].asInt >= 0)
    }

    @Test
    @Config(qualifiers = "qwerty")
    fun hardwareKeysReachTheField() {
        val field = EditText(activity)
        val next = EditText(activity)
        track(field, next)
        field.requestFocus()
        // Each key is sent as a down event and an up event, and the field turns the three keys
        // into a b.
        listOf(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_B).forEach {
            field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
            field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        }
        next.requestFocus()
        assertEquals("a b", field.text.toString())
        assertTrue(sentEvent("input_sessions")["is_hardware_keyboard"].asBoolean)
    }

    @Test
    fun listFieldIsWatchedOnceOverManyLayouts() {
        val row = EditText(activity)
        val rows = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(row) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 1
            }
        }
        val next = EditText(activity)
        track(rows, next)
        // The same row goes through several layout passes, and the single key count asserted below
        // shows its typing is counted once.
        repeat(3) {
            rows.requestLayout()
            shadowOf(Looper.getMainLooper()).idle()
        }
        row.requestFocus()
        row.append("a")
        next.requestFocus()
        assertEquals(1, sentEvent("input_sessions")["number_of_keys_tapped"].asInt)
    }

    @Test
    fun deletionsAreTimedOnlyInEpochInputKeys() {
        val field = EditText(activity)
        val next = EditText(activity)
        track(field, next)
        field.requestFocus()
        field.append("a")
        field.append("b")
        field.text.delete(1, 2)
        next.requestFocus()
        val session = sentEvent("input_sessions")
        assertEquals("Tabbed", session["focus_method"].asString)
        // Every change, the deletion included, is an entry in epoch_input_keys.
        // all_epoch_input_keys holds only the two typed keys, and epoch_deletions holds the one
        // removal.
        assertEquals(3, session["epoch_input_keys"].asJsonArray.size())
        assertEquals(2, session["all_epoch_input_keys"].asJsonArray.size())
        assertEquals(1, session["epoch_deletions"].asJsonArray.size())
    }

    @Test
    fun pasteIsFlaggedWithoutTiming() {
        val field = EditText(activity)
        val next = EditText(activity)
        track(field, next)
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "4111 1111"))
        field.requestFocus()
        field.append("4111 1111")
        next.requestFocus()
        val session = sentEvent("input_sessions")
        assertTrue(session["is_pasted"].asBoolean)
        // A pasted change adds no timings between characters.
        assertEquals(0, session["all_ms_difference_between_characters"].asJsonArray.size())
    }

    @Test
    fun autocompletePickIsRecorded() {
        val field = AutoCompleteTextView(activity).apply { setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("Card", "Cash"))) }
        val next = EditText(activity)
        track(field, next)
        field.requestFocus()
        field.showDropDown()
        // Advancing the clock lets the drop-down be shown and laid out before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The user taps the second item of the drop-down list.
        val list = (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as ListPopupWindow).listView!!
        // performItemClick with position and id 1 goes through the list's item-click listener, as
        // a real tap would.
        list.performItemClick(list.getChildAt(1), 1, 1)
        next.requestFocus()
        val session = sentEvent("input_sessions")
        // The picked index, its time and where it was touched are each stored once.
        assertEquals(1, session["autofilled_item_indices"].asJsonArray[0].asInt)
        assertEquals(1, session["epoch_autofill"].asJsonArray.size())
        assertEquals(1, session["autofilled_item_coordinates"].asJsonArray.size())
    }
}
