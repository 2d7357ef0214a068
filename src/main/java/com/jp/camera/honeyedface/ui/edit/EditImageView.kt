/*
 * Decodes a picture file, keeps a matrix that scales it to fit and centres it in the view, and
 * draws it with the subclass overlay on top, in view coordinates. setImgUris and onSizeChanged
 * both recompute the matrix, so it is right whichever of picture or size comes last. cropBitmap
 * replays the overlay through the inverted matrix onto a full-size copy.
 */
package com.jp.camera.honeyedface.ui.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows the picture at setImgUris fitted to the view, with what the subclass draws over it in view
 * coordinates. cropBitmap renders the same at the picture's own size.
 */
abstract class EditImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    protected var source: Bitmap? = null
    private val fit = Matrix()

    abstract fun drawOverlay(canvas: Canvas)

    fun setImgUris(path: String) {
        source = BitmapFactory.decodeFile(path)
        updateFit()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFit()
    }

    private fun updateFit() {
        val bmp = source ?: return
        fit.setRectToRect(RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        source?.let { canvas.drawBitmap(it, fit, null) }
        drawOverlay(canvas)
    }

    val cropBitmap: Bitmap?
        get() {
            val bmp = source ?: return null
            val out = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            canvas.drawBitmap(bmp, 0f, 0f, null)
            val back = Matrix()
            // Inverting the fit matrix maps view coordinates back to picture pixels. A 2000×1000
            // picture in a 1000×1000 view is scaled by 0.5 and moved down 250, so an overlay point
            // at (500, 500) lands on pixel (1000, 500).
            fit.invert(back)
            canvas.concat(back)
            drawOverlay(canvas)
            return out
        }

    open fun recycle() {
        source?.recycle()
        // Cleared after recycling, so onDraw and cropBitmap then skip the picture instead of using
        // a recycled bitmap.
        source = null
    }
}
