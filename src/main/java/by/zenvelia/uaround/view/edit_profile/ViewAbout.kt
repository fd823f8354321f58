/*
 * Profile form field for the about text: loaded from the profile, checked, saved, and hashed so
 * ProfileConstructor notices edits.
 */
package by.zenvelia.uaround.view.edit_profile

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IProfileValidatable

/**
 * The profile's "about me" text; any text, blank included, is valid.
 */
class ViewAbout(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs), IProfileValidatable {

    override fun onProfileDownloaded(profile: Profile) = setText(profile.about)

    override fun isDataValid(): Boolean = true

    override fun save(profile: Profile) {
        // Null text is saved as an empty string, and outer whitespace is trimmed.
        profile.about = text?.toString()?.trim() ?: ""
    }

    override fun getCheckSum(): Int = text.toString().hashCode()
}
