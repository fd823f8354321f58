/*
 * A settings row switch that shows and sets whether the profile is searchable, through a
 * ProfileHelper given by setHelper. Saving goes through setSearchable with a callback that only
 * acts on failure.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.view.settings.abstr.RowSwitch

class SRPublicSearch(context: Context, attrs: AttributeSet?) :
	RowSwitch(context, attrs) {
	
	/**
	 * Stays unset until setHelper runs, so every use checks isInitialized first.
	 */
	lateinit var profileHelper: ProfileHelper
	
	override fun initSwitcherValue() =
		if (this::profileHelper.isInitialized) {
			profileHelper.isSearchableInLocal()
		} else false
	
	override fun initDescriptionRes() = R.string.public_search
	
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		// With no helper, the toggle is saved nowhere and the switch keeps its new position.
		if (this::profileHelper.isInitialized) {
			profileHelper.setSearchable(isChecked, object : Callback<BaseResponse> {
				override fun onSuccess(result: BaseResponse) {
				}
				
				override fun onError(throwable: ExceptionWrapper) {
					// Not saved: the switch goes back to the stored value, without asking again
					switcher.setOnCheckedChangeListener(null)
					// !isChecked is the position the switch had before this toggle.
					switcher.isChecked = !isChecked
					switcher.setOnCheckedChangeListener(this@SRPublicSearch)
				}
			})
		}
	}
	
	fun setHelper(profileHelper: ProfileHelper) {
		this.profileHelper = profileHelper
	}
}
