/*
 * Puts a one-time overlay on the activity that dims everything except a cutout around one view and
 * writes a hint above it. addView, listenter and dismiss only store settings and return the helper
 * for chaining. show reads those settings once when it attaches the overlay, so they must be set
 * before show is called. The overlay finds the target's position again on every onDraw, so the
 * hole follows where the target sits in the window.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * First-run guide: a dark overlay over the activity with a hole around the target view
 * (shape 0 = rectangle, else oval). A tap on the overlay closes it once listenter() was called.
 */
class TTGuideViewHelper(private val activity: FragmentActivity?) {

    private var targetId = 0
    private var shape = 0
    private var tapToClose = false
    private var onDismiss: (() -> Unit)? = null

    fun addView(viewId: Int, shape: Int): TTGuideViewHelper {
        targetId = viewId
        this.shape = shape
        return this
    }

    fun listenter(): TTGuideViewHelper {
        tapToClose = true
        return this
    }

    fun dismiss(block: () -> Unit): TTGuideViewHelper {
        onDismiss = block
        return this
    }

    fun show() {
        // A null activity, or a missing content root or target, makes show do nothing.
        val root = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val target = activity.findViewById<View>(targetId) ?: return
        val overlay = GuideView(activity, target, shape)
        // Without listenter the overlay still takes the taps but never removes itself.
        overlay.setOnClickListener {
            if (tapToClose) {
                root.removeView(overlay)
                onDismiss?.invoke()
            }
        }
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @SuppressLint("ViewConstructor")
    private class GuideView(context: Context, val target: View, val shape: Int) : View(context) {
        private val dimPaint = Paint().apply { color = Color.parseColor("#B3000000") }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // 16 sp converted to pixels for the current font scale.
            textSize = 16 * context.resources.displayMetrics.scaledDensity
            textAlign = Paint.Align.RIGHT
        }

        override fun onDraw(canvas: Canvas) {
            val targetPos = IntArray(2)
            val overlayPos = IntArray(2)
            target.getLocationInWindow(targetPos)
            getLocationInWindow(overlayPos)
            // Both positions are window coordinates, so their difference places the hole in
            // overlay coordinates: a target at 100,300 under an overlay at 0,80 gives a hole
            // starting at 100,220.
            val hole = RectF(
                (targetPos[0] - overlayPos[0]).toFloat(), (targetPos[1] - overlayPos[1]).toFloat(),
                (targetPos[0] - overlayPos[0] + target.width).toFloat(), (targetPos[1] - overlayPos[1] + target.height).toFloat()
            )
            val path = Path().apply {
                // EVEN_ODD leaves the area covered by both shapes unfilled, which is what cuts the
                // hole.
                fillType = Path.FillType.EVEN_ODD
                addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
                if (shape == 0) addRect(hole, Path.Direction.CW) else addOval(hole, Path.Direction.CW)
            }
            canvas.drawPath(path, dimPaint)
            // Right-aligned to the hole's right edge, with the baseline one text size above the
            // hole's top.
            canvas.drawText("点击这里添加闹钟", hole.right, hole.top - textPaint.textSize, textPaint)
        }
    }
}
