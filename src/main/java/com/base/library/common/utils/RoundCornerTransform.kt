/*
 * Glide bitmap transformation: center-crops to the target size, draws the crop through a shader as
 * a rounded rectangle, then paints squares back over the chosen corners. The radius and the four
 * corner flags all go into the cache key, equals and hashCode, so Glide caches each setting apart.
 * Set the flags before handing the transformation to Glide, because the key changes with them.
 */
package com.base.library.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation: centre-crops the picture and rounds its corners by radius pixels. A corner
 * whose flag is true keeps its square edge.
 */
class RoundCornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    var leftTop = false
    var rightTop = false
    var leftBottom = false
    var rightBottom = false

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Bitmap from Glide's pool at the crop's size; ARGB_8888 keeps the cut-away corners
        // transparent.
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Both bitmaps share one size, so the shader maps source pixels one to one; CLAMP only
        // matters past the edges.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Paints a radius-by-radius square from the same shader over the rounded corner, bringing
        // back the square edge; e.g. radius 20 covers 0 to 20 on both axes.
        if (leftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (rightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (leftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (rightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    /**
     * Example: radius 12 with only leftTop set gives RoundCornerTransform12.0truefalsefalsefalse.
     */
    private fun key() = "RoundCornerTransform$radius$leftTop$rightTop$leftBottom$rightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Same string as equals uses, so disk cache entries differ exactly when the settings
        // differ.
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?) = other is RoundCornerTransform && other.key() == key()

    override fun hashCode() = key().hashCode()
}
