// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener (Anko is not
// served by Maven Central): a DSL that sets a SeekBar's change listener from a progress handler block,
// run as a coroutine on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SeekBar.onSeekBarChangeListener(init: SeekBarChangeHandlers.() -> Unit) {
    setOnSeekBarChangeListener(SeekBarChangeHandlers().apply(init))
}

class SeekBarChangeHandlers : SeekBar.OnSeekBarChangeListener {
    private var progressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(listener: suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit) {
        progressChanged = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = progressChanged ?: return
        CoroutineScope(Dispatchers.Main).launch { handler(seekBar, progress, fromUser) }
    }

    /**
     * Ignored here with no setter, unlike Anko, whose handler class also takes start- and
     * stop-tracking blocks.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
