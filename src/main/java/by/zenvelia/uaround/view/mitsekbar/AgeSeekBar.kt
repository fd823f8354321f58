package by.zenvelia.uaround.view.mitsekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IProfileValidatable
import by.zenvelia.uaround.ui.adapter.chat.dpToPx
import by.zenvelia.uaround.utils.Utils

import java.util.Calendar

/**
 * Horizontal age range bar (min..max) with draggable items, e.g. a "from" and a "to" thumb. The
 * touched item nearest to the finger follows it; listeners hear focus, moves, release and value
 * changes by the item's tag. In the profile form it is the age field: one thumb, written to the
 * profile as a birth date that many years ago.
 */
class AgeSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs), IProfileValidatable {

    /** Size of an item's thumb in px. */
    class Attributes(val itemW: Int, val itemH: Int)

    val attributes = Attributes(dpToPx(30), dpToPx(30))
    var min = 18f
    var max = 80f
    var lineY = 0f
        private set
    var changeListener: ISeekBarChangeListener? = null
    var gestureListener: ISeekBarGestureListener? = null

    private val items = ArrayList<IDragable>()
    private var focused: IDragable? = null
    private val linePaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = dpToPx(3).toFloat()
    }

    fun add(item: IDragable) {
        items.add(item)
        item.attachTo(this)
        invalidate()
    }

    fun getValue(tag: String): Float = items.first { it.tag == tag }.draggableValueWrapper.value

    override fun onProfileDownloaded(profile: Profile) {
        if (items.isEmpty()) add(UaroundDraggable(AGE, 0f))
        items[0].draggableValueWrapper.value = Math.max(min, Math.min(max, Utils.calculateAge(profile.birthDate).toFloat()))
        invalidate()
    }

    override fun isDataValid(): Boolean = true

    override fun save(profile: Profile) {
        val age = checkSum
        if (items.isNotEmpty() && Utils.calculateAge(profile.birthDate) != age) {
            // A day before the date age years ago, so the age reads back the same in any year.
            profile.birthDate = Calendar.getInstance().apply { add(Calendar.YEAR, -age); add(Calendar.DAY_OF_YEAR, -1) }
        }
    }

    override fun getCheckSum(): Int = if (items.isEmpty()) 0 else items[0].draggableValueWrapper.value.toInt()

    private val start get() = attributes.itemW / 2f
    private val length get() = Math.max(1f, width - attributes.itemW.toFloat())

    fun valueToCoordinate(value: Float): Float = start + (value - min) / (max - min) * length

    fun coordinateToValue(x: Float): Float = Math.max(min, Math.min(max, min + (x - start) / length * (max - min)))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Thumb above and below the track, then the value label under it.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), attributes.itemH * 3)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        lineY = attributes.itemH / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawLine(start, lineY, start + length, lineY, linePaint)
        items.forEach { it.onDraw(canvas) }
    }

    private companion object {
        const val AGE = "age"
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                focused = items.minByOrNull { Math.abs(valueToCoordinate(it.draggableValueWrapper.value) - event.x) }
                focused?.let { gestureListener?.onSeekbarItemFocused(it.tag, it.draggableValueWrapper.value) }
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> focused?.let {
                it.onUpdate(event.x.toInt(), event.y.toInt())
                gestureListener?.onSeekbarItemMoved(it.tag, it.draggableValueWrapper.value)
                changeListener?.onSeekBarValueChange(it.tag, it.draggableValueWrapper.value)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                focused?.let { gestureListener?.onSeekbarItemReleased(it.tag, it.draggableValueWrapper.value) }
                focused = null
            }
        }
        return true
    }
}
