/*
 * Shows three group lists (other, subscribed and own groups) as tabs of a pager and handles the
 * events they raise: open, unsubscribe, delete, create, edit and requests for more items. The
 * pages call onReady, which pushes into a subject; the subscription set up at construction skips
 * the first push and reloads groups from offset 0 through GroupFragmentModel. That model is built
 * in onCreateView from the current pages and ProfileHelper, so pagination, menu setup and reloads
 * need onCreateView to have run first. Screens started from here report back through
 * onActivityResult, keyed by result code, which refreshes the own-groups page or moves a group
 * between the subscribed and other adapters.
 */
package by.zenvelia.uaround.ui.fragment.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import androidx.viewpager.widget.ViewPager

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.observer.messages.TimerTrigger
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.ui.activity.EditGroupActivity
import by.zenvelia.uaround.ui.activity.GroupActivity
import by.zenvelia.uaround.ui.adapter.MyGroupPagerAdapter
import by.zenvelia.uaround.ui.dialog.confirm.DialogUnsub
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils

import com.google.android.material.tabs.TabLayout

import dagger.android.support.AndroidSupportInjection

import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

/**
 * Acts as IGroupHelper for pagination and readiness and as IGroupClickListener for item actions,
 * so each page calls back into this one instance.
 */
class GroupFragment : Fragment(), IGroupHelper, IGroupClickListener {

    /**
     * Set by AndroidSupportInjection in onCreate; used for unsubscribe and delete, and passed to
     * the model.
     */
    @Inject
    lateinit var profileHelper: ProfileHelper

    private lateinit var searchView: SearchView
    /**
     * Assigned only in onCreateView, so reading it earlier (menu creation, a reload) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var groupFragmentModel: GroupFragmentModel
    private lateinit var pagerAdapter: MyGroupPagerAdapter

    /**
     * Every onReady emits true here; the subscription in init ignores the first emission and
     * reloads on each later one.
     */
    var fragmentsReadyObservable: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Public reads with private writes, so only onCreate can swap in a restored page.
     */
    var fragmentOther = GroupOtherFragment()
        private set
    var fragmentSubs = GroupSubsFragment()
        private set
    /**
     * No moreItemsRequest is set on this page in onCreateView, so only the other and subscribed
     * pages ask for further items.
     */
    private var fragmentMine = GroupMineFragment()

    init {
        // The first ready signal is skipped; later ones reload the groups from the start.
        val fragmentsReady = fragmentsReadyObservable.skip(1)
        // The subscription is never disposed. With three emissions, the first is dropped and the
        // second and third each call getGroups(0).
        fragmentsReady.subscribe { onPaginated(0) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so profileHelper is set before onCreateView
        // passes it to the model.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        // After a restore the child manager holds the earlier pages, and the pager shows those, so
        // they take the place of the new ones.
        for (child in childFragmentManager.fragments) when (child) {
            is GroupOtherFragment -> fragmentOther = child
            is GroupSubsFragment -> fragmentSubs = child
            is GroupMineFragment -> fragmentMine = child
        }
        // Without this call, onCreateOptionsMenu and the search setup would not run.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragments = ArrayList<Fragment>()
        fragments.add(fragmentOther)
        fragments.add(fragmentSubs)
        fragments.add(fragmentMine)
        // Listeners are reassigned on each view creation, so pages restored in onCreate also point
        // at this fragment.
        fragmentOther.iGroupClickListener = this
        fragmentSubs.iGroupClickListener = this
        fragmentMine.iGroupClickListener = this
        fragmentOther.moreItemsRequest = this
        fragmentSubs.moreItemsRequest = this

        // Rebuilt on each view creation so it wraps the page instances that are current now.
        groupFragmentModel = GroupFragmentModel(fragmentOther, fragmentSubs, fragmentMine, profileHelper)

        val view = inflater.inflate(R.layout.fragment_groups, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = view.findViewById<ViewPager>(R.id.group_pager)
        // With three pages, a limit of 3 keeps every page alive while swiping; one off-screen page
        // each side would otherwise be torn down.
        viewPager.offscreenPageLimit = 3
        // Pages belong to childFragmentManager, and that is what lets onCreate find them again
        // after a restore.
        pagerAdapter = MyGroupPagerAdapter(viewPager.context, childFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_group_search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        searchView = MenuItemCompat.getActionView(item) as SearchView
        val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
        // The AppCompat id lookup can fail, so the platform id resolved by name is tried instead.
        if (searchText == null) {
            // Fall back to the platform search field id
            val id =
                resources.getIdentifier("android:id/search_src_text", null, null)
            val platformSearchText = searchView.findViewById<EditText>(id)
            // Unlike the AppCompat branch, this branch leaves the hint colour unchanged.
            platformSearchText.setHint(R.string.search)
            platformSearchText.setTextColor(Color.BLACK)
            platformSearchText.setBackgroundColor(Color.WHITE)
        } else {
            searchText.setHint(R.string.search)
            searchText.setHintTextColor(Color.GRAY)
            searchText.setTextColor(Color.BLACK)
            searchText.setBackgroundColor(Color.WHITE)
        }
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionExpand(menuItem: MenuItem?): Boolean {
                return true
            }

            // Collapsing the search lets the model react through onSearchCollapsed, and returning
            // true lets the collapse proceed.
            override fun onMenuItemActionCollapse(menuItem: MenuItem?): Boolean {
                groupFragmentModel.onSearchCollapsed()
                return true
            }


        })
        searchView.setIconifiedByDefault(true)

        val searchHint = activity!!.resources.getString(R.string.search)
        searchView.queryHint = searchHint
        val exit = searchView.findViewById<View>(R.id.search_close_btn)
        // Close clears the query without submitting it, collapses both the view and the menu item,
        // then hides the keyboard.
        exit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                searchView.setQuery(Constants.EMPTY, false)
                searchView.onActionViewCollapsed()
                item.collapseActionView()
                Utils.hideKeyboard(activity!!)
            }
        })
        // The model receives the configured SearchView and drives queries from it.
        groupFragmentModel.searchGroups(searchView)
    }

    override fun onGroupSelectedEvent(group: GroupEntity) {
        val intent = Intent(context, GroupActivity::class.java)
        intent.putExtra("group", group)
        // Request code 227; onActivityResult switches on the result code, not this value.
        startActivityForResult(intent, 227)
    }

    override fun onGroupUnsubscribeEvent(group: GroupEntity) {
        // The server call runs only after the user confirms; cancelling does nothing.
        val dialogUnsub = DialogUnsub(context, object : ConfirmDialogOptionSelected {
            override fun onConfirm(vararg o: Any) {
                profileHelper.unsubscribeToGroup(group.getID(), object : Callback<BaseResponse> {
                    // On success the group loses one follower, becomes OTHER and moves from the
                    // subscribed list to the other list. On error nothing changes but a toast.
                    override fun onSuccess(result: BaseResponse) {
                        group.removeFollower()
                        group.setGroupType(Enums.GROUP_TYPE.OTHER)
                        fragmentOther.adapter.addItem(group).notifyDataSetChanged()
                        fragmentSubs.adapter.removeItem(group).notifyDataSetChanged()
                    }

                    override fun onError(throwable: ExceptionWrapper) {
                        // The toast is skipped when the fragment is already detached, whereas the
                        // delete error path uses requireContext, which throws in that case.
                        context?.let { Toast.makeText(it, throwable.msg, Toast.LENGTH_SHORT).show() }
                    }
                })
            }

            override fun onCancel() {

            }
        })
        dialogUnsub.show()
    }

    override fun onGroupDeleteEvent(group: GroupEntity) {
        // deleteGroup takes no group; on success the own-groups page is told its group was
        // deleted.
        profileHelper.deleteGroup(object : Callback<BaseResponse> {
            override fun onSuccess(result: BaseResponse) {
                fragmentMine.onDeleteMyGroup()
            }

            override fun onError(throwable: ExceptionWrapper) {
                throwable.printStackTrace()
                Toast.makeText(requireContext(), throwable.msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onCreateMyGroupRequest() {
        // Request code 233 for creating a group.
        EditGroupActivity.startActivity(this, 233)
    }

    override fun onEditMyGroupRequest(group: GroupEntity) {
        // Started without a request code from this class, so the group passed in is the only thing
        // that identifies what is being edited.
        EditGroupActivity.startActivityEditGroup(this, group)
    }

    override fun onPaginated(from: Int) {
        // from is the list offset; 0 reloads from the start.
        groupFragmentModel.getGroups(from)
    }

    override fun onReady() {
        fragmentsReadyObservable.onNext(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("kkklll","group onActivityResult")
        // Missing data ends handling for every result code, even those that never read
        // editedGroup.
        if (data == null) return
        val editedGroup = data.getParcelableExtra<GroupEntity>("edited_group")
        // Result codes 233, 227 and 228 refresh the own-groups page; 229 moves the group from
        // other to subscribed, and 230 moves it back, matching the unsubscribe success path.
        when (resultCode) {
            233 -> fragmentMine.onUpdateMyGroup()
            227 ->
            {
                Log.d("kkklll","group open")
                fragmentMine.onUpdateMyGroup()
            }
            228 ->
            {
                Log.d("kkklll","group open")
                fragmentMine.onUpdateMyGroup()
            }
            229 -> {
                fragmentSubs.adapter.addItem(editedGroup).notifyDataSetChanged()
                fragmentOther.adapter.removeItem(editedGroup).notifyDataSetChanged()
            }
            230 -> {
                fragmentOther.adapter.addItem(editedGroup).notifyDataSetChanged()
                fragmentSubs.adapter.removeItem(editedGroup).notifyDataSetChanged()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Emits a timer trigger tagged "GroupFragment" on every attach, including reattachment.
        Observers.timerTriggerFired(TimerTrigger("GroupFragment"))
    }
}
