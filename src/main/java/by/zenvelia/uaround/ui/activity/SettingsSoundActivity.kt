package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.utils.goPushSettings

import dagger.android.AndroidInjection

/**
 * The settings' "sound" row. The sounds of the app's notifications are kept by the system per
 * notification channel, so this hands over to the app's notification settings.
 */
class SettingsSoundActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        goPushSettings()
        finish()
    }

    companion object {
        fun startActivity(context: Context) = context.startActivity(Intent(context, SettingsSoundActivity::class.java))
    }
}
