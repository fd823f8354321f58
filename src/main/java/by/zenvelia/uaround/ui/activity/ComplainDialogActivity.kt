/*
 * Shows a complaint form about another profile and sends it as a chat message through WssManager.
 * The profile arrives as a Parcelable extra under "profile", and both onCreate and onNewIntent
 * read it through init; the activity closes if the extra is missing or is not a Profile. A text
 * watcher keeps the send button disabled and dimmed while the field is empty. Pressing send builds
 * a text from the profile's id, its name and the cleaned complaint, then sends it to a fixed
 * recipient string; pressing cancel hides the keyboard and closes the screen.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.ui.activity.abstr.AndroidMarshPermissionActivity
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Utils

import dagger.android.AndroidInjection

import javax.inject.Inject

class ComplainDialogActivity : AndroidMarshPermissionActivity(), View.OnClickListener {
    @Inject
    lateinit var profileHelper: ProfileHelper
    private lateinit var editTextMessage: EditText
    private lateinit var profile: Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // A transparent window background and an empty title mean only the layout's own views are
        // drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        title = ""
        try {
            setContentView(R.layout.activity_complain_dialog)

            findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
            findViewById<View>(R.id.btn_send).setOnClickListener(this)
            // The button starts disabled at half opacity because the field is empty at launch.
            findViewById<View>(R.id.btn_send)?.apply {
                isEnabled = false
                alpha = 0.5F
            }

            editTextMessage = findViewById(R.id.claim_body)
            editTextMessage.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    findViewById<View>(R.id.btn_send)?.apply {
                        // For example, typing "x" makes the text non-empty, so the button is
                        // enabled at full opacity; deleting it again returns the button to
                        // disabled at 0.5.
                        isEnabled = (!(s == null || s.isEmpty()))
                        alpha = if (s == null || s.isEmpty()) {
                            0.5F
                        } else {
                            1F
                        }
                    }

                }

                override fun beforeTextChanged(s: CharSequence?,
                                               start: Int,
                                               count: Int,
                                               after: Int) {

                }

                override fun onTextChanged(s: CharSequence?,
                                           start: Int,
                                           before: Int,
                                           count: Int) {

                }
            })

            init(intent)
        } catch (ex: Exception) {
            // Any failure while inflating or wiring the views closes the screen.
            finish()
        }
    }

    private fun init(intent: Intent) {
        try {
            // A missing extra, or one of another type, becomes null; the elvis then throws, and
            // the catch finishes the activity.
            profile = intent.getParcelableExtra<Parcelable>("profile") as? Profile ?: throw Exception()

        } catch (e: Exception) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent replaces the profile, while the typed text stays in the field.
        init(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                Utils.hideKeyboard(this)
                finish()
            }
            R.id.btn_send -> {
                // Characters matched by Constants.NON_CHAR are replaced with Constants.EMPTY. If
                // nothing is left, the click does nothing, even though the watcher enabled the
                // button for the raw text.
                val message = editTextMessage.text.toString().replace(Constants.NON_CHAR.toRegex(), Constants.EMPTY)
                if (message.isEmpty()) return
                try {
                    val contentMessage = "User Id - " + profile.objectID +
                            ",\n" + "user name - " + profile.name + ",\n" + "complain - " + message
                    val messageUAround = MessageUAround("57d4893bedeb80a6c485594723e354943c813e3f5d11baaad06ce7ed6a0a22ab",
                            contentMessage, MessageUAround.CONTENT.MESSAGE)
                    WssManager.sendChatMessage(messageUAround)
                    Toast.makeText(this, "Your complaint is successfully sent", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // The dialog stays open with the text, so the user can send it again.
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    return
                }
                // Once sent, the keyboard is hidden and the dialog closed.
                Utils.hideKeyboard(this)
                finish()
            }
        }
    }

    companion object {
        fun startActivity(ctx: Context, profile: Profile) {
            val intent = Intent(ctx, ComplainDialogActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a caller start this activity from a context that is not
            // an activity.
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("profile", profile)
            ctx.startActivity(intent)
        }
    }
}
