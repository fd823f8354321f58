/*
 * Fills its whole area with a diagonal gradient between two app colors, multiplied by a vertical
 * white-to-transparent fade. The shader is rebuilt in onSizeChanged because the gradient end
 * points depend on the view's size. onDraw only paints the canvas with it.
 */
package by.zenvelia.uaround.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R

class MultiLinearGradientView(ctx: Context, attrs: AttributeSet) : View(ctx, attrs) {

    val paint = Paint()
    init {
        // Software layer, because a ComposeShader that combines two shaders of the same type is
        // not supported by hardware acceleration on older API levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val linearGradient = android.graphics.LinearGradient(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            resources.getColor(R.color.app_main_gradient_color_start),
            resources.getColor(R.color.app_main_gradient_color_end),
            android.graphics.Shader.TileMode.CLAMP
        )

        val topShade = android.graphics.LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            Color.WHITE,
            Color.TRANSPARENT,
            android.graphics.Shader.TileMode.CLAMP
        )

        // MULTIPLY with white keeps the diagonal colors, and the shade's alpha falls from 1 at the
        // top to 0 at the bottom, so the gradient shows fully at the top and fades to transparent
        // below.
        val composeShader = android.graphics.ComposeShader(linearGradient, topShade, PorterDuff.Mode.MULTIPLY)
        paint.shader = composeShader
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // drawPaint fills the whole clip with the composed shader, and the safe call skips drawing
        // when canvas is null.
        canvas?.drawPaint(paint)


    }


}
