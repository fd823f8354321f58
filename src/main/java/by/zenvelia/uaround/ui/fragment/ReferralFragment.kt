/*
 * Loads a profile's referrals and shows them in a grid that is the fragment's whole view. The
 * profile id comes from the arguments set by getFragment. onViewCreated compares that id with the
 * current profile to choose between the own-list request and the other-user request, and both
 * answer through one shared callback. Success maps each returned user to a Referral and hands the
 * list to the grid; failure shows a toast.
 */
package by.zenvelia.uaround.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.Referral
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.ReferralResponse
import by.zenvelia.uaround.view.ReferralsRecycler

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

/**
 * Grid of the users a profile has brought in: the current user's own (GET /api/v1/loyalty) or
 * another user's (GET /api/v1/loyalty/{id}).
 */
class ReferralFragment : Fragment() {

    @Inject
    lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // This fills profileHelper, which onViewCreated reads later, so it has to run first.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ReferralsRecycler(inflater.context, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateView returns the ReferralsRecycler itself.
        val recycler = view as ReferralsRecycler
        val id = requireArguments().getString(PROFILE_ID) ?: ""
        val callback = object : Callback<ReferralResponse> {
            override fun onSuccess(result: ReferralResponse) {
                val referrals = result.users.orEmpty().map { Referral(it) }
                // The grid's adapter exists once it is attached.
                recycler.post { recycler.init(referrals) }
            }

            override fun onError(throwable: ExceptionWrapper) {
                // context is null once the fragment is detached, so an error that arrives late is
                // dropped silently.
                context?.let { Toast.makeText(it, R.string.error, Toast.LENGTH_LONG).show() }
            }
        }
        // If reading the current id throws, the profile is treated as someone else's and the
        // other-user request is sent.
        val mine = try { id == profileHelper.getCurrentProfileId() } catch (e: Exception) { false }
        if (mine) profileHelper.getMyReferrals(callback) else profileHelper.getUserReferrals(id, callback)
    }

    companion object {
        private const val PROFILE_ID = "profile_id"

        @JvmStatic
        fun getFragment(profileId: String): Fragment = ReferralFragment().apply {
            arguments = Bundle().apply { putString(PROFILE_ID, profileId) }
        }
    }
}
