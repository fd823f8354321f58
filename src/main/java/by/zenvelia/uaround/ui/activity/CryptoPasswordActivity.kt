package by.zenvelia.uaround.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.utils.SharedPreference

import dagger.android.AndroidInjection

/**
 * The PIN screen. Mode "PASSWORD" asks for the stored PIN and lets the user on only when it
 * matches; "set_PASSWORD" stores a new one. It is not a CryptoWatcher, so it never calls itself.
 */
class CryptoPasswordActivity : AppCompatActivity() {

    private val isSetMode get() = intent.getStringExtra(MODE) == SET

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crypto_password)
        findViewById<TextView>(R.id.title).setText(if (isSetMode) R.string.pin_set else R.string.pin_enter)
        val pin = findViewById<EditText>(R.id.pin)
        findViewById<View>(R.id.ok).setOnClickListener {
            val typed = pin.text.toString()
            when {
                isSetMode && typed.length >= 4 -> {
                    SharedPreference.getInstance().setPassword(typed)
                    finish()
                }
                !isSetMode && typed == SharedPreference.getInstance().getPassword() -> finish()
                else -> {
                    pin.text.clear()
                    Toast.makeText(this, if (isSetMode) R.string.pin_hint else R.string.pin_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Leaving the PIN prompt closes the app instead of showing what it guards.
     */
    override fun onBackPressed() {
        if (isSetMode) super.onBackPressed() else finishAffinity()
    }

    companion object {
        private const val MODE = "mode"
        private const val SET = "set_PASSWORD"

        @JvmStatic
        fun startActivity(context: Context, mode: String) {
            val intent = Intent(context, CryptoPasswordActivity::class.java).putExtra(MODE, mode)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
