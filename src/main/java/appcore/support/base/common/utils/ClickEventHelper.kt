package appcore.support.base.common.utils

/**
 * The screens' click handlers: each subscribes a throttled RxView.clicks and hands every click here,
 * which runs the listener's onEventClick (under the dispatcher name the screen uses).
 */
object ClickEventHelper {

    interface EventClickListener {
        fun onEventClick()
    }

    fun handleClick(listener: EventClickListener, click: Any?) {
        listener.onEventClick()
    }

    fun dispatchClick(listener: EventClickListener, click: Any?) = handleClick(listener, click)
    fun onEvent(listener: EventClickListener, click: Any?) = handleClick(listener, click)
    fun onThrottledClick(listener: EventClickListener, click: Any?) = handleClick(listener, click)
}
