// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (not served by Maven Central).
// A row with two children: the first is the secondary view (e.g. a delete button), laid at the
// right edge; the second is the main view, drawn on top. Dragging the main view to the left
// reveals the secondary view; on release it slides the rest of the way open or closed.
package com.chauthai.swipereveallayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs
import kotlin.math.max

/**
 * Reads no XML attributes, so the secondary view always sits at the right edge; the real layout
 * uses app:dragEdge to pick the edge and app:mode to choose whether the main view slides over the
 * secondary view or pushes it.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)

        fun onOpened(view: SwipeRevealLayout?)

        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null

    /** Told by ViewBinderHelper when the row comes to rest open (true) or closed (false). */
    internal var stateListener: ((SwipeRevealLayout, Boolean) -> Unit)? = null

    private var isOpened = false

    private val secondaryView: View get() = getChildAt(0)
    private val mainView: View get() = getChildAt(1)
    private val revealWidth: Int get() = secondaryView.width

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child === mainView

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            animator?.cancel()
        }

        override fun getViewHorizontalDragRange(child: View) = revealWidth

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(-revealWidth, 0)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) = slid()

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = xvel < -FLING_VELOCITY || (xvel <= FLING_VELOCITY && releasedChild.left < -revealWidth / 2)
            animateTo(if (open) -revealWidth else 0)
        }
    })

    private var animator: ValueAnimator? = null

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    fun open(animation: Boolean) = moveTo(true, animation)

    fun close(animation: Boolean) = moveTo(false, animation)

    private fun moveTo(open: Boolean, animation: Boolean) {
        if (childCount < 2) {
            isOpened = open
            return
        }
        val target = if (open) -revealWidth else 0
        if (animation && isLaidOut) {
            animateTo(target)
        } else {
            animator?.cancel()
            mainView.offsetLeftAndRight(target - mainView.left)
            val changed = open != isOpened
            isOpened = open
            requestLayout()
            if (changed) report(open)
        }
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(mainView.left, target).apply {
            duration = 200
            addUpdateListener {
                mainView.offsetLeftAndRight(it.animatedValue as Int - mainView.left)
                slid()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = settled()
            })
            start()
        }
    }

    private fun slid() {
        if (revealWidth > 0) swipeListener?.onSlide(this, abs(mainView.left).toFloat() / revealWidth)
    }

    private fun settled() {
        val open = revealWidth > 0 && mainView.left <= -revealWidth
        val closed = mainView.left >= 0
        if (open || closed) {
            val changed = open != isOpened
            isOpened = open
            if (changed) report(open)
        }
    }

    private fun report(open: Boolean) {
        if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
        stateListener?.invoke(this, open)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (childCount < 2) return false
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (childCount < 2) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width = max(width, child.measuredWidth)
            height = max(height, child.measuredHeight)
        }
        // A child that asks to match the row's height gets the height of the tallest child.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.layoutParams.height == LayoutParams.MATCH_PARENT && child.measuredHeight != height) {
                child.measure(
                    getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, child.layoutParams.width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        if (childCount > 0) {
            val secondary = secondaryView
            secondary.layout(width - secondary.measuredWidth, 0, width, secondary.measuredHeight)
        }
        if (childCount > 1) {
            val main = mainView
            val left = if (isOpened) -secondaryView.measuredWidth else 0
            main.layout(left, 0, left + main.measuredWidth, main.measuredHeight)
        }
    }

    private companion object {
        const val FLING_VELOCITY = 300f
    }
}
