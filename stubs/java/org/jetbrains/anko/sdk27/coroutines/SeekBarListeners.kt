// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener (Anko is not
// served by Maven Central): a DSL that sets a SeekBar's change listener from a progress handler block,
// run as a coroutine in the given context (the main thread by default).
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun SeekBar.onSeekBarChangeListener(
    context: CoroutineContext = Dispatchers.Main,
    init: SeekBarChangeHandlers.() -> Unit
) {
    val handlers = SeekBarChangeHandlers(context)
    handlers.init()
    setOnSeekBarChangeListener(handlers)
}

class SeekBarChangeHandlers(private val context: CoroutineContext) : SeekBar.OnSeekBarChangeListener {
    private var progressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(listener: suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit) {
        progressChanged = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = progressChanged ?: return
        CoroutineScope(context).launch { handler(seekBar, progress, fromUser) }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
