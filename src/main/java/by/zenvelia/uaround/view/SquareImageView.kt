/*
 * An image view that always measures as a square whose side is the smaller of the offered width
 * and height.
 */
package by.zenvelia.uaround.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class SquareImageView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Spec modes are ignored, so an offer of 300×200 gives 200×200 and 150×400 gives 150×150.
        if (width >= height) {
            width = height
        }

        setMeasuredDimension(width, width)
    }

}
