/*
 * RadioGroup that builds its two buttons in code, checks male until a profile loads, and converts
 * profile.sex to a checked button and back. Saved values and the check sum both come from which
 * button is checked.
 */
package by.zenvelia.uaround.view.edit_profile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IProfileValidatable

/**
 * The profile's sex as two choices; profile.sex is 1 for male, 0 for female.
 */
class ViewSex(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs), IProfileValidatable {

    /**
     * The ids are generated because the buttons are made in code, and check and
     * checkedRadioButtonId need distinct ids.
     */
    private val male = RadioButton(context).apply { setText(R.string.sex_male); id = View.generateViewId() }
    private val female = RadioButton(context).apply { setText(R.string.sex_female); id = View.generateViewId() }

    init {
        orientation = HORIZONTAL
        addView(male)
        addView(female)
        // Male is checked by default, so save has a value before any profile loads.
        check(male.id)
    }

    /**
     * Any value other than 0 loads as male; for example, 2 checks male.
     */
    override fun onProfileDownloaded(profile: Profile) = check(if (profile.sex == 0) female.id else male.id)

    override fun isDataValid(): Boolean = true

    override fun save(profile: Profile) {
        profile.sex = if (checkedRadioButtonId == female.id) 0 else 1
    }

    /**
     * Equals the value save writes, so changing the choice changes ProfileConstructor's checkSum.
     */
    override fun getCheckSum(): Int = if (checkedRadioButtonId == female.id) 0 else 1
}
