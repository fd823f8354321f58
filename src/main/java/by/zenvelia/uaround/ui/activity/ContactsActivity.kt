/*
 * Hosts one FragmentContacts in a plain frame layout and keeps it in a field, so results and
 * errors reach the same instance. There are two launchers: one starts the activity for a result
 * with request code 234 and a "getContact" flag, and the other starts it normally with an invite
 * text under "custom_invite". A returning activity result refreshes the fragment's contacts list.
 * An upload error returns the fragment's current contact to the caller and closes the screen.
 */
package by.zenvelia.uaround.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.fragment.FragmentContacts
import by.zenvelia.uaround.utils.showFragmentIn
import by.zenvelia.uaround.wm.BaseViewModel
import by.zenvelia.uaround.wm.MainViewModel

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class ContactsActivity : BaseActivity(), HasSupportFragmentInjector {

    private val fragmentContacts = FragmentContacts()
    private var contactsViewModel: MainViewModel? = null

    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        showFragmentIn(fragmentContacts, R.id.frame_host)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result refreshes the list, whatever the request or result code, and even when data
        // is null.
        fragmentContacts.fillContactsList()
    }

    override fun initViewModel(): BaseViewModel? {
        contactsViewModel = contactsViewModel ?: getViewModel()
        return contactsViewModel
    }

    override fun handleErrorRequest(type: RequestType?, msg: String?) {
        when (type) {
            RequestType.UPLOAD -> {
                // runOnUiThread shows the toast on the main thread even if this method is called
                // from another thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        Toast.makeText(context, getString(R.string.no_photo_acess), Toast.LENGTH_LONG).show()
                    }
                })
                val intent = Intent()
                intent.putExtra("contact", fragmentContacts.uaContact)
                // Even on this error the caller receives RESULT_OK with the fragment's uaContact
                // under "contact", and the early return skips the log below.
                setResult(Activity.RESULT_OK, intent)
                finish()
                return
            }
            else -> {}
        }
        // Other types only log the message; a null message is logged as the text "null".
        Log.d("okh", msg.toString())
    }

    private fun getViewModel() =
            ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java).also { contactsViewModel = it }


    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    override fun canShowProgress(type: RequestType?): Boolean = false

    companion object {

        fun startActivity(ctx: Activity) {
            val intent =  Intent(ctx, ContactsActivity::class.java).apply {
                putExtra("getContact", true)
            }
            // This launcher needs an Activity because it starts for a result; the caller's
            // onActivityResult sees request code 234.
            ctx.startActivityForResult(intent, 234)
        }

        fun startActivityInvite(ctx: Context){
            val intent = Intent(ctx, ContactsActivity::class.java)
            intent.putExtra("custom_invite", ctx.getString(R.string.invite_to_uar))
            ctx.startActivity(intent)
        }
    }
}
