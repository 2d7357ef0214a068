// Stand-in for CameraX's androidx.camera.view.PreviewView (not served by Maven Central): a view
// that shows the frames of the stand-in camera while a bound Preview streams to its
// surfaceProvider, and stays blank otherwise.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(frameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows one still frame per request, where CameraX's PreviewView streams live frames through a
     * Surface.
     */
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { request ->
        frameView.setImageBitmap(request.drawFrame())
        request.addEndListener { frameView.setImageDrawable(null) }
    }
}
