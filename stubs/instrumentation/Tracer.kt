// Stand-in for a monitoring agent's callbacks (outside code, not part of this library): it only
// records each traced callback's action and how long it took.
package instrumentation

import android.view.View

object Tracer {
    /** Each finished callback: its action and its duration in ms. */
    val traces = ArrayList<Pair<String, Long>>()
    private var action: String? = null
    private var started = 0L

    private fun enter(action: String) {
        this.action = action
        started = System.currentTimeMillis()
    }

    private fun exit() {
        action?.let { traces.add(it to System.currentTimeMillis() - started) }
        action = null
    }

    fun onClickEnter(view: View?) = enter("click ${view?.id}")
    fun onClickExit() = exit()
    fun onItemClickEnter(view: View?, position: Int) = enter("item click $position")
    fun onItemClickExit() = exit()
    fun onItemSelectedEnter(view: View?, position: Int) = enter("item selected $position")
    fun onItemSelectedExit() = exit()
}
