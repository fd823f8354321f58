/*
 * Shows an image fitted to the view and lets the user pinch-zoom it between 1x and 4x and pan it
 * with one finger once zoomed. The fit is worked out afresh on each update, and the user's zoom is
 * laid over it, so a new image or a new view size only needs the zoom cleared. Taps go to
 * performClick. While zoomed, the parent view cannot take over the touch stream.
 */
package by.zenvelia.uaround.view.zoomableImageView

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that fits its image to the view and lets the user pinch-zoom it (1x to 4x) and pan
 * the zoomed image. A tap is a click. While zoomed, the parent (a pager) does not take the drag.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Holds only the user's pinch and pan, in view coordinates. It is applied after the fit, so
     * the detector's focus points line up with it.
     */
    private val zoom = Matrix()
    private val shown = Matrix()
    /**
     * The product of the clamped factors applied so far: 1 means fitted, and 4 is the most.
     */
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The step is clamped so that scale stays in 1..4. Example: scale 3 and scaleFactor 2
            // give min(4, 6) = 4, so factor = 4/3 and scale becomes 4. At scale 1, a pinch in with
            // 0.5 gives factor 1.
            val factor = Math.max(1f, Math.min(4f, scale * detector.scaleFactor)) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1x, any pan left over is dropped so the image snaps back to the plain fit.
            if (scale <= 1f) zoom.reset()
            updateMatrix()
            return true
        }
    })

    private val tapper = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // The confirmed single tap waits until the touch cannot turn into a double tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    init {
        // Without MATRIX, the view would ignore imageMatrix.
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A new image always starts unzoomed.
        resetZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event, so a pinch and a tap are each noticed whatever the
        // branch below does.
        scaler.onTouchEvent(event)
        tapper.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> {
                // Panning needs one finger, no pinch in progress and a zoom above 1x.
                if (!scaler.isInProgress && scale > 1f && event.pointerCount == 1) {
                    zoom.postTranslate(event.x - lastX, event.y - lastY)
                    updateMatrix()
                }
                // The last position is stored even when nothing pans, so the next pan does not
                // jump.
                lastX = event.x
                lastY = event.y
            }
        }
        // At 1x the parent, such as a pager, may take the drag again.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f)
        return true
    }

    private fun resetZoom() {
        // Runs from the super constructor too, before the fields above exist.
        @Suppress("SENSELESS_COMPARISON")
        if (zoom == null) return
        scale = 1f
        zoom.reset()
        updateMatrix()
    }

    private fun updateMatrix() {
        val d = drawable ?: return
        // Before layout, or for a drawable without an intrinsic size, the current matrix is left
        // as it is.
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || width == 0) return
        // Example: a 200x100 image in a 400x400 view is scaled by 2 to 400x200 and moved down by
        // 100 to sit centred.
        shown.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        shown.postConcat(zoom)
        imageMatrix = shown
    }
}
