/*
 * Hosts the profile edit form. After injection it inflates a layout with a toolbar and a frame,
 * sets the toolbar title, and places a new RegistrationEditProfileFragment in the frame. Fragments
 * get their dependencies through the injected dispatcher, and a MainViewModel built by the
 * injected factory serves as the view model. Request errors show a toast only for uploads, and no
 * request type allows progress.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.fragment.RegistrationEditProfileFragment
import by.zenvelia.uaround.utils.showFragmentIn
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar
import by.zenvelia.uaround.wm.BaseViewModel
import by.zenvelia.uaround.wm.MainViewModel

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class ActivityEditPhotos : BaseActivity(), HasSupportFragmentInjector {
    private var mainViewModel: MainViewModel? = null

    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that the fragment injector and the factory are
        // already set when fragments restored there ask for them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity_default_toolbar)
        findViewById<MyDefaultToolbar>(R.id.tb)?.setToolbarText(R.string.profile_edit)
        showFragmentIn(RegistrationEditProfileFragment(), R.id.frame_host)
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    override fun initViewModel(): BaseViewModel? {
        // The provider is asked only on the first call, and later calls reuse that instance;
        // ViewModelProviders also returns the same instance for this activity across recreation.
        mainViewModel = mainViewModel ?: getViewModel()
        return mainViewModel
    }

    override fun canShowProgress(type: RequestType?): Boolean = false

    override fun handleErrorRequest(type: RequestType?, msg: String) {
        when (type) {
            // Only upload failures reach the user, as a long toast with the message; delete
            // failures and every other type, including null, are ignored.
            RequestType.UPLOAD -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            RequestType.DELETE -> {
            }
            else -> {}
        }

    }

    private fun getViewModel() =
            ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java).also { mainViewModel = it }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ActivityEditPhotos::class.java)
            context.startActivity(intent)
        }
    }
}
