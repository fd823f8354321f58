package by.zenvelia.uaround.view.edit_profile

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns

import androidx.appcompat.widget.AppCompatEditText

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IProfileValidatable

/**
 * Text field that must not be blank. With the id edit_email it holds the profile's e-mail, which
 * may be blank but must be an address when given; otherwise the profile's name.
 */
class ViewName(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs), IProfileValidatable {

    private val isEmail: Boolean
        get() = id == R.id.edit_email

    private val value: String
        get() = text?.toString()?.trim() ?: ""

    override fun onProfileDownloaded(profile: Profile) = setText(if (isEmail) profile.email else profile.name)

    override fun isDataValid(): Boolean =
        if (isEmail) value.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(value).matches() else value.isNotEmpty()

    override fun save(profile: Profile) {
        if (isEmail) profile.email = value else profile.name = value
    }

    override fun getCheckSum(): Int = value.hashCode()
}
