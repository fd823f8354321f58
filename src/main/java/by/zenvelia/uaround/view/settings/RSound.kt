/*
 * Settings row labelled with the sound string. A click opens SettingsSoundActivity through its
 * static startActivity helper, using the context the view was created with.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.SettingsSoundActivity
import by.zenvelia.uaround.view.settings.abstr.RowText

class RSound(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.sound
    }

    override fun onClick(v: View) {
        SettingsSoundActivity.startActivity(context)
    }

}
