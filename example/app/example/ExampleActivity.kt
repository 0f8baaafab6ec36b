/*
 * Stands up a host app for the tracking library. The activity fills the shared SessionState ids
 * and the endpoint, switches tracking on and starts it, and registers a FragmentTracker. It then
 * shows one FormFragment whose plain views are what the trackers observe.
 */
package app.example

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.tracking.touch.FragmentTracker
import app.tracking.touch.SessionState
import app.tracking.touch.ViewTouchTracker
import app.util.Logger

/** An app that embeds the library: it starts collection and tracks its one form fragment. */
class ExampleActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ids are stored before start, so the first payload already carries the merchant id.
        SessionState.accountId = "example-account"
        SessionState.merchantId = 100100
        // The endpoint comes from the collector.endpoint system property and falls back to a local
        // default, so a launcher run can point it elsewhere.
        Logger.endpoint = System.getProperty("collector.endpoint", "http://127.0.0.1:8765/")
        // Tracking has to be enabled before start, because a disabled start leaves collection
        // NOT_STARTED.
        ViewTouchTracker.setEnabled(true)
        ViewTouchTracker.start(this)
        // The tracker is registered before the fragment is added, so the fragment's first resume
        // is seen.
        FragmentTracker(this).register(supportFragmentManager)
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would show two forms.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, FormFragment()).commit()
        }
    }
}

class FormFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(EditText(context).apply { hint = "Name" })
            addView(CheckBox(context).apply { text = "Send me news" })
            addView(Spinner(context).apply {
                adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, listOf("Card", "Cash"))
            })
            addView(Button(context).apply { text = "Pay" })
        }
    }
}
