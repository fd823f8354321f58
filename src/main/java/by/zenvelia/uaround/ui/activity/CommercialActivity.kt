/*
 * Hosts ReferralFragment for the user whose id comes in the "objectID" extra, under a toolbar
 * titled with the commercial string. Callers go through startActivity, which puts the id in the
 * intent, and onCreate reads it back and shows the fragment in frame_host. The activity also acts
 * as the fragment injector, so the hosted fragment gets its dependencies from the same graph.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.fragment.ReferralFragment
import by.zenvelia.uaround.utils.showFragmentIn
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

/**
 * The referral screen of one user (the referrals of a referral opened from the list).
 */
class CommercialActivity : BaseActivity(), HasSupportFragmentInjector {
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    /**
     * Fragments attached here get their injector from their host, so the dispatching injector
     * filled by AndroidInjection.inject is handed to them.
     */
    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injector field is set before any restored
        // fragment is re-attached and asks for it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity_default_toolbar)
        findViewById<MyDefaultToolbar>(R.id.tb)?.setToolbarText(R.string.commercial)
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a second copy in frame_host.
        if (savedInstanceState == null)
            showFragmentIn(ReferralFragment.getFragment(intent.getStringExtra(OBJECT_ID)), R.id.frame_host)
    }

    companion object {
        private const val OBJECT_ID = "objectID"

        @JvmStatic
        fun startActivity(context: Context, objectID: String?) {
            context.startActivity(Intent(context, CommercialActivity::class.java).putExtra(OBJECT_ID, objectID))
        }
    }
}
