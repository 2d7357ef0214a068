/*
 * Draws one line of text over the picture, centred horizontally on its x position with its
 * baseline at y. The position starts unset and is placed in the view's middle on the first draw
 * that has text. Any touch moves the text there, and setText, setTextColor and clearAll only
 * change what is drawn next.
 */
package com.jp.camera.honeyedface.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent

/** The picture with one line of text, which a finger moves. */
class TextCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditImageView(context, attrs) {

    private var text = ""
    /**
     * Negative means not placed yet, and drawOverlay then centres the text.
     */
    private var textX = -1f
    private var textY = -1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // 28 density-independent pixels turned into screen pixels.
        textSize = 28 * context.resources.displayMetrics.density
        textAlign = Paint.Align.CENTER
    }

    /** The view has only the text mode, so the type changes nothing. */
    fun setEditType(type: Int) {
    }

    fun setText(str: String) {
        text = str
        invalidate()
    }

    fun setTextColor(color: String) {
        // Expects "#rrggbb" as held in TextColorBean. Color.parseColor throws on a string it
        // cannot read.
        paint.color = Color.parseColor(color)
        invalidate()
    }

    fun clearAll() {
        // The position is kept, so new text reappears where the old text was.
        text = ""
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas) {
        if (text.isEmpty()) return
        // Placement waits until there is text to draw, so the view has its size by then.
        if (textX < 0) {
            textX = width / 2f
            textY = height / 2f
        }
        canvas.drawText(text, textX, textY, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        textX = event.x
        textY = event.y
        invalidate()
        return true
    }
}
