/*
 * Draws finger strokes into an off-screen ARGB layer the size of the view and lays it over the
 * picture through EditImageView's drawOverlay. Each touch event joins the new point to the
 * previous one on that layer. The paint's xfermode switches between drawing and erasing, and
 * recycle frees the layer.
 */
package com.jp.camera.honeyedface.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent

/** The picture with finger strokes on a layer of its own, which the eraser clears again. */
class DrawPaintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditImageView(context, attrs) {

    /**
     * Made again on every size change, so strokes drawn before a resize are lost.
     */
    private var layer: Bitmap? = null
    private var layerCanvas: Canvas? = null
    private var lastX = 0f
    private var lastY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 10f
    }

    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
    }

    fun setTextColor(color: String) {
        paint.color = Color.parseColor(color)
    }

    fun setEraser() {
        // CLEAR makes strokes wipe the layer to transparent, showing the picture below; the color
        // no longer matters, but the width still does.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun setUnEraser() {
        paint.xfermode = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            layerCanvas = Canvas(layer!!)
        }
    }

    override fun drawOverlay(canvas: Canvas) {
        layer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN only records the start point, so a tap draws nothing; every later event draws a
        // segment from the last point.
        if (event.action != MotionEvent.ACTION_DOWN) {
            layerCanvas?.drawLine(lastX, lastY, event.x, event.y, paint)
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true
    }

    override fun recycle() {
        super.recycle()
        layer?.recycle()
        layer = null
        layerCanvas = null
    }
}
