/*
 * Shows phone and server contacts in a searchable list, and either opens a contact's details or,
 * when the host activity asked for a contact, returns the chosen one as the activity result.
 * onCreateView reads two intent extras and builds the adapter, whose click callback picks between
 * those two paths. onViewCreated then gets the view model and starts the load, which waits for the
 * permission answer before filling the adapter. The search menu filters that adapter through a
 * debounced query stream. Two SerialDisposable fields hold the load and search subscriptions so
 * each can be cut at view and fragment teardown.
 */
package by.zenvelia.uaround.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.entity.contacts.UAContactsWrapper
import by.zenvelia.uaround.interfaces.IAction
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.ui.activity.ContactActivity
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.adapter.ContactsAdapter
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.utils.onQueryTextChange
import by.zenvelia.uaround.wm.MainViewModel

import dagger.android.support.AndroidSupportInjection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class FragmentContacts : Fragment() {

    /**
     * Filled by AndroidSupportInjection in onCreate, so it must be set before getViewModel runs in
     * onViewCreated.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Stays null if there is no activity when getViewModel runs; then the profile id, token and
     * cert read in fillContactsList are all null and no load starts.
     */
    private var viewModel: MainViewModel? = null

    /**
     * Set from the "getContact" extra. When true, a click returns the contact to the caller
     * instead of opening ContactActivity, and a denied permission empties the list instead of
     * showing stored contacts.
     */
    private var returnContact = false
    var uaContact: UAContact? = null
    private var mContactsAdapter: ContactsAdapter? = null
    /**
     * Setting a new load here disposes the previous one, so a repeated fillContactsList cancels
     * the load still running.
     */
    internal val subscription = SerialDisposable()
    private val searchSubscription = SerialDisposable()
    /**
     * When this is non-null, getObservable loads only the local phone book; the text is also
     * passed on to ContactActivity.
     */
    private var customInviteText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the factory is ready, and setHasOptionsMenu
        // makes the fragment receive onCreateOptionsMenu.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must come first, because fillContactsList reads the profile id and
        // credentials from the view model.
        initViewModel()
        fillContactsList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_contacts, container, false)
        // The extras are read each time the view is built, so they follow the activity's current
        // intent.
        returnContact = activity!!.intent.getBooleanExtra("getContact", false)
        customInviteText = activity!!.intent.getStringExtra("custom_invite")
        val rv = view.findViewById<RecyclerView>(R.id.rv_contacts)
        rv.layoutManager = LinearLayoutManager(context)
        mContactsAdapter = ContactsAdapter(context!!, object : IAction<UAContact> {
            override fun response(contact: UAContact?) {
                if (!returnContact) {
                    ContactActivity.startActivity(context, contact, customInviteText)
                } else {
                    // The !! means pick mode expects the adapter to pass a non-null contact.
                    returnProfile(contact!!)
                }
            }
        })
        rv.adapter = mContactsAdapter

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_group_search_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)

        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView

        // Looks up the edit field by its appcompat id first and falls back to the framework id
        // found by name; only the appcompat branch also sets a hint colour.
        val searchEditText = searchView.findViewById<EditText>(R.id.search_src_text)
        if (searchEditText == null) {
            val actionEditText = searchView.findViewById<EditText>(resources.getIdentifier(
                    "android:id/search_src_text", null, null))
            actionEditText.setHint(R.string.search)
            actionEditText.setTextColor(Color.BLACK)
            actionEditText.setBackgroundColor(Color.WHITE)
        } else {
            searchEditText.setHint(R.string.search)
            searchEditText.setHintTextColor(Color.GRAY)
            searchEditText.setTextColor(Color.BLACK)
            searchEditText.setBackgroundColor(Color.WHITE)
        }

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                return true
            }

            // Returning true lets the collapse go ahead, and restoreCurrentToInternal runs just as
            // it does for an empty query.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                mContactsAdapter!!.restoreCurrentToInternal()
                return true
            }
        })

        searchView.setIconifiedByDefault(true)
        searchView.setQueryHint(activity!!.resources.getString(R.string.search))

        // setQuery with false clears the text without submitting it; the view and the menu item
        // are then both collapsed and the keyboard is hidden.
        searchView.findViewById<View>(R.id.search_close_btn).setOnClickListener {
            searchView.setQuery(Constants.EMPTY, false)
            searchView.onActionViewCollapsed()
            searchItem.collapseActionView()
            Utils.hideKeyboard(activity!!)
        }
        // Waits for 1 second without typing before searching, so each keystroke does not trigger a
        // search. A menu made again replaces the search of the one before.
        searchSubscription.set(searchView.onQueryTextChange()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // An empty query calls restoreCurrentToInternal and is dropped, so only
                    // non-empty text reaches findInInternalFor. For example, deleting "an" back to
                    // nothing restores the list one second after the last keystroke.
                    val notEmpty = it.isNotEmpty()
                    if (!notEmpty) mContactsAdapter!!.restoreCurrentToInternal()
                    notEmpty
                }
                .subscribe({ query -> mContactsAdapter!!.findInInternalFor(query.toString()) }, { it.printStackTrace() }))
    }

    /**
     * All work runs in the IOnPermission callback, so the list is filled only once the activity
     * reports whether contact access was granted or denied.
     */
    fun fillContactsList() {
        (activity as BaseActivity).requestPermissionIfNeeded(Constants.ACCESS_CONTACTS, 3, object : IOnPermission {
            override fun onAccess() {
                try {
                    val userId = viewModel?.getProfileId()
                    val token = viewModel?.getToken()
                    val cert = viewModel?.getCert()
                    // All three values are needed; if any is null, nothing loads and no progress
                    // dialog appears.
                    if (null != userId && null != token && null != cert) {
                        (activity as BaseActivity).showProgressDialog()
                        // The adapter is cleared before loading so a reload does not add its
                        // contacts to the old ones.
                        mContactsAdapter!!.clear()
                        subscription.set(getObservable(userId, token, cert)
                            .subscribe(object : Consumer<ArrayList<UAContact>> {
                                // Runs once for each emitted list and appends it, so the local and
                                // server lists of a merged load add up in the adapter.
                                override fun accept(uaContacts: ArrayList<UAContact>) {
                                    (activity as BaseActivity).hideProgressDialog()
                                    mContactsAdapter!!.addAllToInternal(uaContacts)
                                }
                            }, object : Consumer<Throwable> {
                                // An error from either merged source ends the whole load; the
                                // dialog is hidden and a toast is shown.
                                override fun accept(throwable: Throwable) {
                                    (activity as BaseActivity).hideProgressDialog()
                                    Toast.makeText(context!!, getString(R.string.failed_to_download_contacts), Toast.LENGTH_LONG).show()
                                }
                            }))
                    }
                } catch (ex: Exception) {
                    // Only EmptyProfileException gets a response, a relogin; other exceptions are
                    // ignored here.
                    if (ex is EmptyProfileException)
                        (activity as? BaseActivity)?.relogin()
                }

            }

            override fun onDenied() {
                if (!returnContact) {
                    // In browse mode, the contacts stored in DBHelper for the current profile are
                    // shown instead of the phone book.
                    mContactsAdapter!!.addAllToInternal(DBHelper.getInstance(viewModel?.getProfileId()).allUAContacts)
                } else {
                    mContactsAdapter!!.clear()
                }
            }
        })
    }

    private fun initViewModel() {
        // Keeps an existing instance, so a rebuilt view reuses the same view model.
        viewModel = viewModel ?: getViewModel()
    }

    private fun getViewModel(): MainViewModel? {
        activity?.let {
            // Scoping the view model to the activity shares one instance with everything else in
            // that activity that uses the same factory.
            viewModel = ViewModelProviders.of(it, viewModelFactory).get(MainViewModel::class.java)
        }
        return viewModel
    }

    private fun returnProfile(contact: UAContact) {
        uaContact = contact
        //in case of phone contact upload avatar if exist
        if (contact.isPhoneContact && contact.avatar != null && contact.avatar!!.isNotEmpty()) {
            val photoFile = File("/sdcard/uaround_temp.jpeg")
            try {
                val bitmap = BaseActivity.getContactBitmapFromURI(context, Uri.parse(contact.avatar))
                val out = BufferedOutputStream(FileOutputStream(photoFile))
                // Writes the bitmap as a JPEG at quality 100, then recycles it to free the pixel
                // memory once it is written.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                bitmap?.recycle()
                out.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                photoFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
                photoFile.delete()
            }

            // The result is set only in onDone, once the server reports where it stored the file.
            // The contact's avatar URI is then replaced by the url built from those parts.
            viewModel?.sendPhotoToServer(photoFile, object : MainViewModel.Callback<UploadResponse> {
                override fun onProgress(progress: Int) {
                    (activity as? BaseActivity)?.showProgressDialog(progress)
                }

                override fun onDone(result: UploadResponse) {
                    val img = WebImage()
                    img.host = result.host
                    img.dirName = result.dirname
                    img.fileName = result.filename
                    img.extension = result.extension
                    contact.avatar = img.url
                    val intent = Intent()
                    intent.putExtra("contact", contact)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            })
            // Returning here stops the plain path below from finishing the activity before the
            // upload completes.
            return
        }

        // The plain path returns the contact unchanged under the "contact" extra.
        val intent = Intent()
        intent.putExtra("contact", contact)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun onDestroyView() {
        // Stops pending contact loads so their callbacks do not touch the activity after the view
        // is gone. The subscription stays usable for the load of a new view.
        subscription.set(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After dispose, the SerialDisposable disposes anything later set on it, so it is cleared
        // only when the fragment itself ends.
        searchSubscription.dispose()
        super.onDestroy()
    }

    /**
     * Without a custom invite, the local and server phone books are merged and their lists arrive
     * in whatever order they finish. Work runs on the io scheduler and results come back on the
     * main thread, where the adapter is updated.
     */
    internal fun getObservable(userId: String, token: String, cert: String): Observable<ArrayList<UAContact>> {
        val uaContactsWrapper = UAContactsWrapper()
        return if (customInviteText == null) {
            uaContactsWrapper.getLocalPhoneBookObservable().mergeWith(uaContactsWrapper.getServerPhoneBookObservable(userId, token, cert))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            uaContactsWrapper.getLocalPhoneBookObservable()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

}
