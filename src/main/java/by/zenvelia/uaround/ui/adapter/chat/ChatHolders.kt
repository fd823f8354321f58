package by.zenvelia.uaround.ui.adapter.chat

import android.content.res.Resources

/**
 * Converts dp to pixels with the screen density, e.g. 40 dp at density 2.0 gives 80 px.
 */
fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

/** Extension form of dpToPx, e.g. 58.dpToPx(). */
@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)
