/*
 * Reuses the PIN layout to ask for a password for one chat, named by the "objectID" extra. Without
 * an ID the screen closes at once. A non-empty password goes with the ID and profileHelper to
 * enableCrypto, and the click handler itself neither stores the password nor closes the screen.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.flawor.enableCrypto
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity

import dagger.android.AndroidInjection

import javax.inject.Inject

/**
 * Sets the password that encrypts one chat. Encryption is paid: enableCrypto asks, pays, stores
 * the key and closes this screen.
 */
class MessageCryptoPasswordActivity : BaseActivity() {
    @Inject
    lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        val objectID = intent.getStringExtra(OBJECT_ID)
        if (objectID == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_crypto_password)
        findViewById<TextView>(R.id.title).setText(R.string.encryption)
        val password = findViewById<EditText>(R.id.pin)
        findViewById<View>(R.id.ok).setOnClickListener {
            // An empty field is ignored without any message, and each tap with text calls
            // enableCrypto again.
            if (password.text.isNotEmpty()) enableCrypto(objectID, password.text.toString(), profileHelper)
        }
    }

    companion object {
        private const val OBJECT_ID = "objectID"

        @JvmStatic
        fun startActivity(context: Context, objectID: String) =
                context.startActivity(Intent(context, MessageCryptoPasswordActivity::class.java).putExtra(OBJECT_ID, objectID))
    }
}
