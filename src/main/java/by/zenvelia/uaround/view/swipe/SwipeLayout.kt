package by.zenvelia.uaround.view.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Swipe-to-reveal row: the first child is the bottom view (action buttons at the end side), the
 * last child is the surface (a lone child cannot be swiped). Dragging the surface left reveals the bottom view; on release it
 * snaps open when more than half is shown, else closed.
 */
class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val surfaceView: View
        get() = getChildAt(childCount - 1)
    private val bottomWidth: Float
        get() = if (childCount > 1) getChildAt(0).width.toFloat() else 0f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var dragging = false

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (childCount < 2) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(e)
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(e.x - downX)
                if (!dragging && dx > slop && dx > Math.abs(e.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(e)
            MotionEvent.ACTION_MOVE ->
                surfaceView.translationX = Math.max(-bottomWidth, Math.min(0f, startX + e.x - downX))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (surfaceView.translationX < -bottomWidth / 2) open() else surfaceView.animate().translationX(0f)
            }
        }
        return true
    }

    private fun down(e: MotionEvent) {
        downX = e.x
        downY = e.y
        startX = surfaceView.translationX
        dragging = false
    }

    fun open() {
        surfaceView.animate().translationX(-bottomWidth)
    }

    /** Closes at once, without animation (rows call it when they are rebound). */
    fun close() {
        surfaceView.animate().cancel()
        surfaceView.translationX = 0f
    }
}
