package by.zenvelia.uaround.view.edit_profile

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import by.zenvelia.uaround.db.beans.GoogleCity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.interfaces.IGoogleAction
import by.zenvelia.uaround.interfaces.IProfileValidatable

/**
 * The profile's city, typed with suggestions: typed text goes to the action, which answers with
 * setCities; picking a suggestion sends its place_id to the action. Must not be blank.
 */
class ViewCityEdit(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs), IProfileValidatable {

    private var action: IGoogleAction? = null
    private var cities: List<GoogleCity> = emptyList()
    private var quiet = false

    init {
        threshold = 1
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!quiet && !s.isNullOrBlank()) action?.onTextChanged(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setOnItemClickListener { parent, _, position, _ ->
            val chosen = parent.getItemAtPosition(position)
            cities.firstOrNull { it.description == chosen }?.place_id?.let { action?.onPlaceSelected(it) }
        }
    }

    fun setAction(action: IGoogleAction) {
        this.action = action
    }

    /** Shows the suggestions for text, unless the field has changed since, or selected is set. */
    fun setCities(predictions: List<GoogleCity>?, text: String?, selected: Boolean) {
        if (text != this.text.toString()) return
        cities = predictions.orEmpty()
        setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, cities.map { it.description ?: "" }))
        if (!selected && cities.isNotEmpty() && windowToken != null) showDropDown()
    }

    // A picked suggestion replaces the text without asking for suggestions again.
    override fun replaceText(text: CharSequence?) {
        quiet = true
        super.replaceText(text)
        quiet = false
    }

    override fun onProfileDownloaded(profile: Profile) {
        quiet = true
        setText(profile.city, false)
        quiet = false
    }

    override fun isDataValid(): Boolean = text.toString().isNotBlank()

    override fun save(profile: Profile) {
        profile.city = text.toString().trim()
    }

    override fun getCheckSum(): Int = text.toString().hashCode()
}
