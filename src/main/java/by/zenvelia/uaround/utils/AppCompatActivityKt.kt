/*
 * Helpers for an activity that hide the soft keyboard and place a fragment into a container view.
 */
package by.zenvelia.uaround.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun AppCompatActivity.hideKeyboard() {
    val view = currentFocus
    // Without a focused view there is no window token to hide from, so nothing happens.
    view?.let {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * commit() schedules the replacement rather than running it immediately.
 */
fun AppCompatActivity.showFragmentIn(fragment: Fragment, @IdRes viewGroup: Int) = supportFragmentManager.beginTransaction()
    .replace(viewGroup, fragment)
    .commit()
