package by.zenvelia.uaround.view.edit_profile

import android.text.Editable
import android.text.TextWatcher
import android.widget.RadioGroup
import android.widget.TextView

import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IProfileValidatable
import by.zenvelia.uaround.view.mitsekbar.AgeSeekBar
import by.zenvelia.uaround.view.mitsekbar.ISeekBarGestureListener

/**
 * The fields of the profile form taken together: fills them from a profile, checks them, writes
 * them back and reports any user change to the listener.
 */
class ProfileConstructor {

    fun interface ChangeListener {
        fun onChange()
    }

    private val fields = ArrayList<IProfileValidatable>()
    private var listener: ChangeListener? = null

    fun add(field: IProfileValidatable) {
        fields.add(field)
    }

    fun onProfileDownloaded(profile: Profile) = fields.forEach { it.onProfileDownloaded(profile) }

    /** Changes whenever a field's shown value changes. */
    val checkSum: Int
        get() = fields.fold(17) { sum, field -> 31 * sum + field.checkSum }

    val isDataValid: Boolean
        get() = fields.all { it.isDataValid }

    fun save(profile: Profile) = fields.forEach { it.save(profile) }

    /** The fields are watched from the first call on; later calls only replace the listener. */
    fun setListener(listener: ChangeListener) {
        if (this.listener == null) fields.forEach { watch(it) }
        this.listener = listener
    }

    private fun watch(field: IProfileValidatable) {
        when (field) {
            is TextView -> field.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { listener?.onChange() }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            is RadioGroup -> field.setOnCheckedChangeListener { _, _ -> listener?.onChange() }
            is AgeSeekBar -> field.gestureListener = object : ISeekBarGestureListener {
                override fun onSeekbarItemReleased(tag: String, leftValue: Float) { listener?.onChange() }
                override fun onSeekbarItemMoved(tag: String, leftValue: Float) {}
                override fun onSeekbarItemFocused(tag: String, leftValue: Float) {}
            }
        }
    }
}
