/*
 * Settings row that asks the user to confirm logging out before it calls Utils.logout. The
 * ProfileHelper must be supplied through setHelper before the dialog is confirmed, or confirming
 * does nothing.
 */
package by.zenvelia.uaround.view.settings

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.view.settings.abstr.RowText

class RLogout(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    /**
     * Stays unset until setHelper runs, and is read only after the isInitialized check in
     * onConfirm.
     */
    lateinit var profileHelper: ProfileHelper

    override fun initText(): Int {
        return R.string.exit
    }

    override fun onClick(v: View) {
        ConfirmDialogPattern(context, context.getString(R.string.unlogin_dialog_body),
                context.getString(R.string.yes), context.getString(R.string.no), object : ConfirmDialogOptionSelected {
            override fun onConfirm(vararg obj: Any) {
                // Guards the lateinit read, which would otherwise throw. The context must also be
                // an Activity, or the cast below fails.
                if (this@RLogout::profileHelper.isInitialized) {
                    Utils.logout(context as Activity, profileHelper)
                }
            }

            override fun onCancel() {

            }
        }).show()
    }

    fun setHelper(profileHelper: ProfileHelper) {
        this.profileHelper = profileHelper
    }
}
