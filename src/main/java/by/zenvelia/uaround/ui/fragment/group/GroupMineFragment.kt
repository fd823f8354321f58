/*
 * Shows the user's own group as the only item in the adapter. When there is none, it shows a
 * MINE_NOT_CREATED placeholder and a create button instead of the invite button. onUpdateMyGroup
 * first emits the group cached in ProfileHelper and then the one from the server's account data,
 * so the UI is drawn twice. RxNullable wraps the group because RxJava 2 streams cannot carry null.
 * Button clicks go either to iGroupClickListener or to the contacts invite screen.
 */
package by.zenvelia.uaround.ui.fragment.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.retrofit.ApiProfileData
import by.zenvelia.uaround.ui.activity.ContactsActivity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.RxNullable

import dagger.android.support.AndroidSupportInjection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class GroupMineFragment : AbstractGroupFragment(), View.OnClickListener {
    @Inject
    lateinit var profileHelper: ProfileHelper

    private var mCreateGroup: Button? = null
    private var mInviteToGroup: Button? = null

    /**
     * The own-group tab holds a single item, so it never pages.
     */
    override fun loadMoreGroups() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // profileHelper must be injected before onCreateView, which calls onUpdateMyGroup.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        mCreateGroup = view.findViewById(R.id.create_group)
        mInviteToGroup = view.findViewById(R.id.invite_to_group)

        // This runs after the buttons are looked up, so groupToUI can set their visibility.
        onUpdateMyGroup()

        return view
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_my_group
    }

    override fun getCharTitle(): Int {
        return R.string.my_group
    }

    fun onUpdateMyGroup() {
        // concat subscribes to the server request only after the cache read completes. If the
        // cache read throws, no server request is made.
        val cache = Observable
                .fromCallable {
                    RxNullable(profileHelper.getMyGroup())
                }
        val internet = ApiProfileData(profileHelper).getBuilder().getAccountData()
                .map { RxNullable(it.myGroup) }
        Observable
                .concat(cache, internet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ groupToUI(it) }) {
                    // The fragment may already be detached when the error arrives.
                    if(context != null) {
                        Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                    }
                }
    }

    /**
     * Only clears the local copy and the UI. No server call is made here.
     */
    fun onDeleteMyGroup() {
        profileHelper.setMyGroup(null)
        groupToUI(RxNullable(null))
    }

    private fun groupToUI(response: RxNullable<GroupEntity>) {
        val item = if(response.item == null) {
            mCreateGroup?.visibility = View.VISIBLE
            mInviteToGroup?.visibility = View.GONE
            mCreateGroup?.setOnClickListener(this)
            GroupEntity(Enums.GROUP_TYPE.MINE_NOT_CREATED)
        } else {
            mCreateGroup?.visibility = View.GONE
            mInviteToGroup?.visibility = View.VISIBLE
            mInviteToGroup?.setOnClickListener(this)
            response.item
        }
        // The list is cleared first so it always holds exactly one item, either the group or the
        // placeholder.
        adapter.clear().addItem(item).notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.create_group -> iGroupClickListener.onCreateMyGroupRequest()
            R.id.invite_to_group -> ContactsActivity.startActivityInvite(context!!)
        }
    }

}
