package by.zenvelia.uaround.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import dagger.android.AndroidInjection

/**
 * A screen without a face: it clears the app's notifications and closes.
 */
class ClearActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        NotificationManagerCompat.from(this).cancelAll()
        finish()
    }
}
