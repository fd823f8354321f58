/*
 * A settings row switch for the preference read by isAutoLoadWifi and kept in SharedPreference.
 * Turning it on first asks the hosting activity for storage permission. The preference is set only
 * once access is granted, and a denial turns the switch back off. Turning it off saves at once.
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

class SRSavePhotos(context: Context, attrs: AttributeSet?) : RowSwitch(context, attrs) {
	
	override fun initSwitcherValue() = SharedPreference.getInstance().isAutoLoadWifi()
	
	override fun initDescriptionRes() = R.string.save_photo_album
	
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		if (isChecked) {
			// The row must sit in a BaseActivity, or this cast throws.
			// Storage permission is needed before photos can be saved automatically
			(context as BaseActivity).requestPermissionIfNeeded(Constants.ACCESS_STORAGE, 6,
			
				object : IOnPermission {
					override fun onDenied() {
						switcher.isChecked = false
						SharedPreference.getInstance().setAutoLoadWifi(false)
					}
					
					override fun onAccess() {
						// isChecked is always true here, since this branch only runs when the
						// switch is turned on.
						SharedPreference.getInstance().setAutoLoadWifi(isChecked)
					}
				})
		} else {
			SharedPreference.getInstance().setAutoLoadWifi(isChecked)
		}
	}
}
