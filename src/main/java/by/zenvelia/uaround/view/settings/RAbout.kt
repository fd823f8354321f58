/*
 * Settings row labelled with the about string. A click starts SettingsAboutActivity through its
 * static startActivity helper, using the view's context.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.SettingsAboutActivity
import by.zenvelia.uaround.view.settings.abstr.RowText

class RAbout(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.settings_about
    }

    override fun onClick(v: View) {
        SettingsAboutActivity.startActivity(context)
    }
}
