/*
 * Runs phone login in two steps on one screen. get_code sends the cleaned number through
 * profileHelper.login and keeps the returned requestToken, which reveals the code field and the
 * confirm button. confirm sends the typed code with that token, and on success the account is
 * loaded. requestToken is the state between the steps and is saved with the instance state, so a
 * recreated screen reopens at the code step. A Confirmation event, handled on the main thread,
 * fills in the code field.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.Confirmation
import by.zenvelia.uaround.flawor.onProfileCreated
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.ConfirmResponse
import by.zenvelia.uaround.task.responses.LoginResponse
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.Constants

import dagger.android.AndroidInjection

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import javax.inject.Inject

/**
 * Login by phone: the number goes to the server, which sends a code (by SMS, or as a "checkcode"
 * push that fills the code in); the confirmed code gives the session. Then the account is loaded
 * and the user goes on as from the splash: to the profile form, or to the main screen.
 */
class RegistrationActivity : BaseActivity(), View.OnClickListener {

    @Inject
    lateinit var profileHelper: ProfileHelper

    private lateinit var phone: EditText
    private lateinit var code: EditText
    /**
     * Null until the server answers the login call; while it is null the code step stays hidden
     * and confirm does nothing.
     */
    private var requestToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        phone = findViewById(R.id.phone)
        code = findViewById(R.id.code)
        findViewById<View>(R.id.get_code).setOnClickListener(this)
        findViewById<View>(R.id.confirm).setOnClickListener(this)
        requestToken = savedInstanceState?.getString("request_token")
        showCodeStep(requestToken != null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("request_token", requestToken)
    }

    private fun showCodeStep(show: Boolean) {
        val codeStep = if (show) View.VISIBLE else View.GONE
        code.visibility = codeStep
        findViewById<View>(R.id.confirm).visibility = codeStep
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // Everything NON_CHAR matches is replaced with EMPTY; if nothing is left, no
                // request is sent.
                val number = phone.text.toString().replace(Constants.NON_CHAR.toRegex(), Constants.EMPTY)
                if (number.isEmpty()) return
                showProgressDialog()
                profileHelper.login(number, null, object : Callback<LoginResponse> {
                    override fun onSuccess(result: LoginResponse) {
                        hideProgressDialog()
                        // A second get_code tap replaces the token, so confirm uses the token from
                        // the latest answer.
                        requestToken = result.requestToken
                        showCodeStep(true)
                        code.requestFocus()
                    }

                    override fun onError(throwable: ExceptionWrapper) {
                        hideProgressDialog()
                        showError(R.string.login_error_avatar)
                    }
                })
            }
            R.id.confirm -> {
                // Confirm before a token exists, or with a blank code, does nothing.
                val token = requestToken ?: return
                val typed = code.text.toString().trim()
                if (typed.isEmpty()) return
                showProgressDialog()
                profileHelper.confirm(typed, token, object : Callback<ConfirmResponse> {
                    // The progress dialog stays up through this call and is hidden in
                    // loadAccount's callbacks.
                    override fun onSuccess(result: ConfirmResponse) = loadAccount()

                    override fun onError(throwable: ExceptionWrapper) {
                        hideProgressDialog()
                        showError(R.string.code_wrong)
                    }
                })
            }
        }
    }

    private fun loadAccount() {
        profileHelper.getAccount(0, object : Callback<BaseResponse> {
            override fun onSuccess(result: BaseResponse) {
                hideProgressDialog()
                // Any exception from userReady counts as not ready, so the user is sent on to
                // onProfileCreated instead of being stopped here.
                val ready = try {
                    profileHelper.userReady()
                } catch (e: Exception) {
                    false
                }
                if (ready) MainActivity.startActivity(this@RegistrationActivity) else onProfileCreated()
                // The login screen closes on both paths, so back does not return to it.
                finish()
            }

            override fun onError(throwable: ExceptionWrapper) {
                hideProgressDialog()
                showError(R.string.network_error)
            }
        })
    }

    /**
     * The code the server pushed ("checkcode").
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmation(confirmation: Confirmation) {
        // This only fills the field; the user still has to tap confirm.
        code.setText(confirmation.code)
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            // NEW_TASK with CLEAR_TASK removes every activity in the task first, so login starts
            // with nothing behind it.
            context.startActivity(Intent(context, RegistrationActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
