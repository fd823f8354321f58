/*
 * Builds the about screen in code rather than from a layout: a padded TextView holding the about
 * text, a blank line, then the app name and the installed version name, wrapped in a ScrollView so
 * long text can scroll.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity

import dagger.android.AndroidInjection

/**
 * The settings' "about" page: what the app is, and its version.
 */
class SettingsAboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        // No toolbar in this screen: the window's action bar shows the title.
        setTheme(R.style.AppTheme_ActionBar)
        // The theme is set before super.onCreate so that it is in place when the window is set up.
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_about)
        // Converts 16 dp to pixels. At a density of 2.0 this gives 32 px, and toInt drops any
        // fraction.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this)
        text.setPadding(padding, padding, padding, padding)
        text.text = getString(R.string.about_text) + "\n\n" + getString(R.string.app_name) + " " +
                packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(ScrollView(this).apply { addView(text) })
    }

    companion object {
        fun startActivity(context: Context) = context.startActivity(Intent(context, SettingsAboutActivity::class.java))
    }
}
