package by.zenvelia.uaround.view.mitsekbar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

/**
 * Seek bar item drawn as a bitmap centred on the track at its value. It starts at the given
 * fraction (0..1) of the bar's range and follows the finger through onUpdate.
 */
open class DraggableBitmap(val bitmap: Bitmap, private val itemTag: String, private val percent: Float) : IDragable {

    lateinit var seekbar: AgeSeekBar
    val value = ValueWrapper(0f)
    private val rect = Rect()

    override fun getTag(): String = itemTag

    override fun attachTo(ageSeekBar: AgeSeekBar) {
        seekbar = ageSeekBar
        value.value = ageSeekBar.min + percent * (ageSeekBar.max - ageSeekBar.min)
    }

    override fun onUpdate(x: Int, y: Int) {
        value.value = seekbar.coordinateToValue(x.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        val x = seekbar.valueToCoordinate(value.value).toInt()
        val half = seekbar.attributes.itemH / 2
        rect.set(x - half, seekbar.lineY.toInt() - half, x + half, seekbar.lineY.toInt() + half)
        canvas.drawBitmap(bitmap, null, rect, null)
    }

    override fun getDraggableValueWrapper(): ValueWrapper = value
}
