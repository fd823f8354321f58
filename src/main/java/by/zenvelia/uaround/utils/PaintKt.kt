package by.zenvelia.uaround.utils

import android.graphics.Paint
import android.graphics.Rect

/**
 * Lowers this paint's textSize by 1 until the text fits within shrinkCoef of the box, e.g. 80x40
 * for 100x50. Bounds are measured again after each decrement.
 */
fun Paint.getRectForTextWith(text: String, width: Float, height: Float, shrinkCoef: Float = 0.8f): Rect {
    val bounds = Rect()
    this.getTextBounds(text, bounds)
    while (bounds.width() > width * shrinkCoef || bounds.height() > height * shrinkCoef) {
        this.textSize -= 1
        this.getTextBounds(text, bounds)
    }
    return bounds
}

fun Paint.getTextBounds(text: String, rect: Rect) {
    this.getTextBounds(text, 0, text.length, rect)
}
