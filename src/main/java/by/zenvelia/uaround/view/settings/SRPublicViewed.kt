/*
 * A settings row switch for the seen status. It reads isSeenInLocal and writes setSeenInLocal on a
 * ProfileHelper given by setHelper. Each toggle is written at once, with no result to wait for and
 * no revert.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.view.settings.abstr.RowSwitch

class SRPublicViewed(context: Context, attrs: AttributeSet?) :
	RowSwitch(context, attrs) {
	
	lateinit var profileHelper: ProfileHelper
	
	override fun initDescriptionRes(): Int = R.string.status_seen
	
	override fun initSwitcherValue() =
		if (this::profileHelper.isInitialized) profileHelper.isSeenInLocal() else false
	
	
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		if (this::profileHelper.isInitialized) {
			profileHelper.setSeenInLocal(isChecked)
		}
	}
	
	fun setHelper(profileHelper: ProfileHelper) {
		this.profileHelper = profileHelper
	}
}
