/*
 * Builds a small form in code, a text field and a send button, and posts the entered code as the
 * parent of the current profile through ProfileHelper.acceptInvitation. Success sets the
 * registeredReferral flag in SharedPreference and shows a confirmation toast. Errors show an error
 * toast and leave the flag untouched.
 */
package by.zenvelia.uaround.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.utils.SharedPreference

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

/**
 * Registers the current user as the referral of the user whose code (objectID) is entered
 * (POST /api/v1/loyalty).
 */
class ReferralRegistration : Fragment() {

    @Inject
    lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val code = EditText(ctx).apply { setHint(R.string.referral_code_hint) }
        val send = Button(ctx).apply { setText(R.string.send) }
        send.setOnClickListener {
            // Surrounding spaces are dropped. A blank field sends nothing and gives no feedback.
            val parent = code.text.toString().trim()
            if (parent.isNotEmpty()) register(parent)
        }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(code)
            addView(send)
        }
    }

    private fun register(parentId: String) {
        // The request needs the current profile id. If reading it throws, registration stops
        // before any network call and shows nothing.
        val request = try {
            ReferralRequest(profileHelper.getCurrentProfileId(), parentId, mutableMapOf())
        } catch (e: Exception) {
            return
        }
        profileHelper.acceptInvitation(request, object : Callback<BaseResponse> {
            override fun onSuccess(result: BaseResponse) {
                // The flag is written only on success, so an error leaves its stored value as it
                // was.
                SharedPreference.getInstance().registeredReferral = true
                // context is checked because the callback may arrive after the fragment has been
                // detached.
                context?.let { Toast.makeText(it, R.string.ok, Toast.LENGTH_LONG).show() }
            }

            override fun onError(throwable: ExceptionWrapper) {
                context?.let { Toast.makeText(it, R.string.error, Toast.LENGTH_LONG).show() }
            }
        })
    }
}
