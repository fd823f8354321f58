/*
 * Switch row for new-message notifications, with its initial state taken from SharedPreference.
 * Each change of the switch is written back immediately, with no confirmation or permission step.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import by.zenvelia.uaround.R
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.view.settings.abstr.RowSwitch

class SRNewMessage(context: Context, attrs: AttributeSet?) : RowSwitch(context, attrs) {
    override fun initDescriptionRes() = R.string.new_message

    override fun initSwitcherValue() = SharedPreference.getInstance().isNotifyNewMessage()

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SharedPreference.getInstance().setNotifyNewMessage(isChecked)
    }
}
