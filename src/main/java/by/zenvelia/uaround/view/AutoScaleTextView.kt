/*
 * A text view that picks its text size from preset sizes read from a resource array, in sp. It
 * fits the text to a single line unless a line limit was set.
 */
package by.zenvelia.uaround.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import by.zenvelia.uaround.R

class AutoScaleTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // A maxLines above 10000 is treated as unset, such as the default, and forced to one line,
        // so autosizing fits the text on a single line.
        if (maxLines > 10000) {
            maxLines = 1
        }

        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
            this,
            resources.getIntArray(R.array.autosize_text_sizes),
            TypedValue.COMPLEX_UNIT_SP
        )
    }

}
