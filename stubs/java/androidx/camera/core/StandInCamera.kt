// Stand-in for the camera device behind CameraX (androidx.camera, not served by Maven Central).
// It paints plain frames: a solid colour per lens, a lighter centre panel and a text line with the
// lens and the time, so successive shots differ and a mirrored shot can be told apart.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object StandInCamera {

    fun frame(lensFacing: Int, width: Int, height: Int, flash: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val front = lensFacing == CameraSelector.LENS_FACING_FRONT
        canvas.drawColor(if (front) Color.rgb(40, 110, 100) else Color.rgb(50, 60, 110))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = if (front) Color.rgb(120, 190, 170) else Color.rgb(130, 140, 200)
        canvas.drawRect(width * 0.2f, height * 0.3f, width * 0.8f, height * 0.7f, paint)
        paint.color = Color.WHITE
        paint.textSize = width / 16f
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())
        canvas.drawText(if (front) "front camera" else "back camera", width * 0.08f, height * 0.15f, paint)
        canvas.drawText(time, width * 0.08f, height * 0.15f + paint.textSize * 1.5f, paint)
        if (flash) {
            // The flash brightens the whole shot.
            canvas.drawColor(Color.argb(90, 255, 255, 255))
        }
        return bitmap
    }

    /** Degrees to turn a frame upright for a Surface.ROTATION_* value (sensor at 90 back, 270 front). */
    fun rotationDegrees(lensFacing: Int, targetRotation: Int): Int {
        val surface = targetRotation * 90
        return if (lensFacing == CameraSelector.LENS_FACING_FRONT) (270 + surface) % 360
        else (90 - surface + 360) % 360
    }
}
