/*
 * Draws a seek-bar thumb as a round button bitmap centred on the bar line at the current value's x
 * position, with a label bitmap beneath it that shows the value as a whole number. attachTo must
 * run before onDraw, because it prepares the white text paint and measures the width of "00" for
 * centring the number. Both draw helpers share one scratch Rect. Each helper reads the item size
 * and line height from the attached seekbar on every frame.
 */
package by.zenvelia.uaround.view.mitsekbar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.utils.getRectForTextWith
import by.zenvelia.uaround.utils.getTextBounds

class UaroundDraggable(tag: String, percent: Float) : DraggableBitmap(
    BitmapFactory.decodeResource(
        UaroundApplication.getInstance().resources,
        R.drawable.trig_btn
    ), tag, percent
) {

    /**
     * Decoded once per instance and stretched behind the number in drawSquare.
     */
    private val valueBitmap: Bitmap = BitmapFactory.decodeResource(
        UaroundApplication.getInstance().resources,
        R.drawable.count_label
    )

    /**
     * Scratch rectangle reused on every frame; drawCircle and drawSquare each overwrite it before
     * drawing, so no Rect is allocated per draw.
     */
    private var tempRect: Rect = Rect()
    private var textRect: Rect = Rect()
    private var textPaint: Paint = Paint()

    override fun attachTo(ageSeekBar: AgeSeekBar) {
        super.attachTo(ageSeekBar)

        textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.textSize = 50f
        textPaint.getRectForTextWith(
            "00",
            seekbar.attributes.itemW.toFloat(), seekbar.attributes.itemH.toFloat(), 0.7f
        )
        // textRect takes the bounds of "00", so the number is always centred as if it had two
        // digits, whatever the real value is.
        textPaint.getTextBounds("00", textRect)
    }

    override fun onDraw(canvas: Canvas) {
        // The seekbar maps the current value to a pixel x; the fraction is truncated.
        val coordinate = seekbar.valueToCoordinate(value.value).toInt()

        drawCircle(canvas, coordinate)
        drawSquare(canvas, value, coordinate)
    }

    private fun drawCircle(canvas: Canvas, coordinate: Int) {
        val itemH = seekbar.attributes.itemH
        val lineY = seekbar.lineY
        // Square of side itemH centred on (coordinate, lineY); with itemH = 60 it spans 30 px on
        // every side, and an odd itemH loses one pixel to integer division.
        tempRect.set(
            coordinate - itemH / 2, lineY.toInt() - itemH / 2,
            coordinate + itemH / 2, lineY.toInt() + itemH / 2
        )
        canvas.drawBitmap(bitmap, null, tempRect, null)
    }

    private fun drawSquare(canvas: Canvas, value: ValueWrapper, coordinate: Int) {
        val itemH = seekbar.attributes.itemH
        val lineY = seekbar.lineY
        // Label spans from lineY + 2*itemH/3 to lineY + 2*itemH; with itemH = 60 that is lineY+40
        // to lineY+120, 60 px wide.
        tempRect.set(
            coordinate - itemH / 2, lineY.toInt() + 2 * itemH / 3,
            coordinate + itemH / 2, lineY.toInt() + 2 * itemH
        )
        canvas.drawBitmap(valueBitmap, null, tempRect, null)
        // Baseline at lineY + itemH*5/3 (lineY+100 for itemH = 60), inside the label; the value is
        // truncated, not rounded.
        canvas.drawText(
            value.value.toInt().toString()
            , (coordinate - (textRect.width() / 2)).toFloat(),
            (lineY + itemH * 5 / 3), textPaint
        )
    }
}
