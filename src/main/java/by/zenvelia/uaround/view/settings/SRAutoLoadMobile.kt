/*
 * Switch row for auto-downloading over mobile data, with its starting state read from
 * SharedPreference. Turning it on first needs storage permission: the preference is saved as true
 * only when access is granted, and a denial flips the switch back and stores false. Turning it off
 * saves false at once.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import by.zenvelia.uaround.R
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.view.settings.abstr.RowSwitch

class SRAutoLoadMobile(context: Context, attrs: AttributeSet?) : RowSwitch(context, attrs) {
    override fun initDescriptionRes() = R.string.autodownload_gsm_data

    override fun initSwitcherValue() = SharedPreference.getInstance().isAutoLoadMobile()

    /**
     * isChecked is true inside the permission callbacks, so onAccess always stores true. The
     * context must be a BaseActivity.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // 6: permission request code for storage access
        if (isChecked)
            (context as BaseActivity).requestPermissionIfNeeded(Constants.ACCESS_STORAGE,
                    6, object : IOnPermission {
                override fun onAccess() {
                    SharedPreference.getInstance().setAutoLoadMobile(isChecked)
                }

                override fun onDenied() {
                    switcher.isChecked = false
                    SharedPreference.getInstance().setAutoLoadMobile(false)
                }
            })
        else SharedPreference.getInstance().setAutoLoadMobile(isChecked)
    }
}
