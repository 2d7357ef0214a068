/*
 * A single dispatch point between click streams and screen code: every call runs the listener's
 * onEventClick once, whatever click object arrives.
 */
package appcore.support.base.common.utils

/**
 * The screens' click handlers: each subscribes a throttled RxView.clicks and hands every click here,
 * which runs the listener's onEventClick.
 */
object ClickEventHelper {

    interface EventClickListener {
        fun onEventClick()
    }

    fun handleClick(listener: EventClickListener, click: Any?) {
        listener.onEventClick()
    }
}
