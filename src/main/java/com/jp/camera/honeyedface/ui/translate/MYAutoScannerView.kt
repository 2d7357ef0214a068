package com.jp.camera.honeyedface.ui.translate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Overlay shown while a picture is being translated: a dimmed picture with a scan line running
 * down it, and an optional text in the middle.
 */
class MYAutoScannerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF6F8F.toInt()
        strokeWidth = 4f
        textSize = 40f
        textAlign = Paint.Align.CENTER
    }
    private var text = ""
    private var lineY = 0f

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Black with a low alpha, so the picture behind shows through darkened.
        canvas.drawColor(0x33000000)
        canvas.drawLine(0f, lineY, width.toFloat(), lineY, paint)
        if (text.isNotEmpty()) {
            canvas.drawText(text, width / 2f, height / 2f, paint)
        }
        if (visibility == VISIBLE && height > 0) {
            // For example, a height of 400 means 50 frames per sweep. Once hidden, no further draw
            // is scheduled, so the animation stops.
            lineY = (lineY + 8) % height
            postInvalidateDelayed(16)
        }
    }
}
