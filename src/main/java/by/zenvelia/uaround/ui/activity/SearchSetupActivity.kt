/*
 * Builds a filter form in code: two numeric fields for the age bounds and a radio group for sex,
 * prefilled from intent extras with the same keys the result uses. The menu's ok item writes the
 * values into a RESULT_OK intent and closes the screen; any other menu item goes to the base
 * class.
 */
package by.zenvelia.uaround.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity

import dagger.android.AndroidInjection

/**
 * Search filter form: age range and sex. "ok" hands the filter back as the result ("ageFrom",
 * "ageTo", "sex": -1 any, 0 female, 1 male).
 */
class SearchSetupActivity : BaseActivity() {
    private lateinit var ageFrom: EditText
    private lateinit var ageTo: EditText
    private lateinit var sex: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setTitle(R.string.search_setup)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        ageFrom = ageField(R.string.age_from, intent.getIntExtra(AGE_FROM, 18))
        ageTo = ageField(R.string.age_to, intent.getIntExtra(AGE_TO, 99))
        sex = RadioGroup(this)
        for ((value, label) in listOf(-1 to R.string.sex_any, 0 to R.string.sex_female, 1 to R.string.sex_male))
            // Each radio id is the sex value plus 2, giving ids 1, 2 and 3, so none of them is -1,
            // View.NO_ID. For example, male (1) gets id 3, and the result's 3 - 2 gives 1 back.
            sex.addView(RadioButton(this).apply { id = value + 2; setText(label) })
        sex.check(intent.getIntExtra(SEX, -1) + 2)
        listOf(ageFrom, ageTo, sex).forEach { root.addView(it) }
        setContentView(root)
    }

    private fun ageField(hint: Int, value: Int) = EditText(this).apply {
        setHint(hint)
        inputType = InputType.TYPE_CLASS_NUMBER
        setText(value.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_search_setup_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.ok) return super.onOptionsItemSelected(item)
        // A field that is empty or not a number falls back to the defaults, so an empty ageTo
        // returns 99.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(AGE_FROM, ageFrom.text.toString().toIntOrNull() ?: 18)
                .putExtra(AGE_TO, ageTo.text.toString().toIntOrNull() ?: 99)
                .putExtra(SEX, sex.checkedRadioButtonId - 2))
        finish()
        return true
    }

    companion object {
        const val AGE_FROM = "ageFrom"
        const val AGE_TO = "ageTo"
        const val SEX = "sex"
    }
}
