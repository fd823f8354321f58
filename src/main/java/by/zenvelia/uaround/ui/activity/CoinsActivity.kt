/*
 * Opens a screen with the default toolbar layout and places a new FragmentCoins in its frame.
 * Dependencies are injected before super.onCreate, so fragments can be injected through the
 * dispatcher. A MainViewModel from the injected factory is created on first request and cached in
 * a field, and progress is allowed only for USER requests.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.fragment.FragmentCoins
import by.zenvelia.uaround.utils.showFragmentIn
import by.zenvelia.uaround.wm.BaseViewModel
import by.zenvelia.uaround.wm.MainViewModel

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class CoinsActivity : BaseActivity(), HasSupportFragmentInjector {
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity_default_toolbar)
        showFragmentIn(FragmentCoins(), R.id.frame_host)
    }

    /**
     * Only RequestType.USER returns true; any other type or null returns false.
     */
    override fun canShowProgress(type: RequestType?): Boolean = type == RequestType.USER

    private var mainViewModel: MainViewModel? = null

    override fun initViewModel(): BaseViewModel? {
        // The elvis keeps the first instance, so the provider is asked only once per activity
        // object.
        mainViewModel = mainViewModel ?: getViewModel()
        return mainViewModel
    }

    private fun getViewModel() =
            ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java).also { mainViewModel = it }

    companion object {
        fun startActivity(ctx: Context) {
            // The activity starts from the given context with no extras or flags.
            ctx.startActivity(Intent(ctx, CoinsActivity::class.java))
        }
    }
}
