/*
 * Switch row whose state shows whether a password is stored. Turning it on opens
 * CryptoPasswordActivity with the set_PASSWORD argument and saves nothing here. Turning it off
 * clears the stored password.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.view.settings.abstr.RowSwitch

class SRPassword(context: Context, attrs: AttributeSet?) : RowSwitch(context, attrs) {
    override fun initDescriptionRes() = R.string.password

    /**
     * On when getPassword returns any non-null value, and off when it returns null.
     */
    override fun initSwitcherValue() = SharedPreference.getInstance().getPassword() != null

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            CryptoPasswordActivity.startActivity(context, "set_PASSWORD")
        } else {
            SharedPreference.getInstance().setPassword(null)
        }
    }
}
