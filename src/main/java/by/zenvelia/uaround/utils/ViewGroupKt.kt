@file:JvmName("ViewGroupKt")

package by.zenvelia.uaround.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

/**
 * Runs action for each direct child, in layout order.
 */
fun ViewGroup.forEachChild(action: (View) -> Unit) {
    for (i in 0 until childCount) action(getChildAt(i))
}

/**
 * Touching this layout or any descendant that is not an EditText hides the soft keyboard. The
 * touch is not consumed, so clicks still work.
 */
fun ViewGroup.hideKeyboardWhenClick() {
    val hide = View.OnTouchListener { v, _ ->
        v.context.findActivity()?.let { Utils.hideKeyboard(it) }
        false
    }
    setOnTouchListener(hide)
    forEachChild {
        when (it) {
            is EditText -> Unit
            is ViewGroup -> it.hideKeyboardWhenClick()
            else -> it.setOnTouchListener(hide)
        }
    }
}

private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
