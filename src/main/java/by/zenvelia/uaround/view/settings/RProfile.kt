/*
 * Settings row labelled with the profile string. A click asks the hosting MainActivity to show
 * EditProfileFragment.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.fragment.EditProfileFragment
import by.zenvelia.uaround.view.settings.abstr.RowText

class RProfile(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.profile
    }

    /**
     * Works only when the view's context is a MainActivity; any other context makes the cast
     * throw.
     */
    override fun onClick(v: View) {
        (context as MainActivity).showFragment(EditProfileFragment::class.java)
    }
}
