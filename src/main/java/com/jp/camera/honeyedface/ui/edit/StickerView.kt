/*
 * Keeps a list of sticker bitmaps, each with a centre point in view coordinates, and draws them
 * over the picture in list order, so later stickers cover earlier ones. A touch-down picks the
 * topmost sticker under the finger, and every following event of that gesture moves its centre to
 * the finger. Because positions are in view coordinates, the inherited cropBitmap maps them onto
 * the full-size picture.
 */
package com.jp.camera.honeyedface.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent

/** The picture with up to 10 stickers; a finger moves the sticker it lands on. */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditImageView(context, attrs) {

    private class Sticker(val bitmap: Bitmap, val at: PointF)

    private val stickers = ArrayList<Sticker>()
    private var moving: Sticker? = null

    /** Adds a sticker in the middle; false when 10 are already placed. */
    fun addResouceId(id: Int): Boolean {
        if (stickers.size >= 10) return false
        val bitmap = BitmapFactory.decodeResource(resources, id) ?: return false
        // The centre is the view's middle at the time of the call.
        stickers.add(Sticker(bitmap, PointF(width / 2f, height / 2f)))
        invalidate()
        return true
    }

    override fun drawOverlay(canvas: Canvas) {
        for (s in stickers) {
            canvas.drawBitmap(s.bitmap, s.at.x - s.bitmap.width / 2f, s.at.y - s.bitmap.height / 2f, null)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // lastOrNull searches from the top of the drawing order, so with overlapping stickers
            // the visible one is picked. A miss yields null, and the gesture then moves nothing.
            moving = stickers.lastOrNull {
                Math.abs(event.x - it.at.x) < it.bitmap.width / 2f && Math.abs(event.y - it.at.y) < it.bitmap.height / 2f
            }
        }
        // Every action, including the lift, snaps the sticker's centre to the finger, so it jumps
        // to centre under the touch rather than keeping its grab offset.
        moving?.at?.set(event.x, event.y)
        invalidate()
        // Consuming the down event is what makes the view receive the move events that follow.
        return true
    }

    override fun recycle() {
        super.recycle()
        stickers.clear()
    }
}
