package by.zenvelia.uaround.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.utils.Enums

/**
 * Clickable coin pack showing its label (attr bcvText). Attr bcvOperation names the
 * Enums.OPERATION it buys; operation is null when it names none.
 */
class BuyCoinsView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    val operation: Enums.OPERATION?

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BuyCoinsView)
        val name = a.getString(R.styleable.BuyCoinsView_bcvOperation)
        a.getString(R.styleable.BuyCoinsView_bcvText)?.let { text = it }
        a.recycle()
        operation = Enums.OPERATION.values().firstOrNull { it.name == name }
        isClickable = true
    }
}
