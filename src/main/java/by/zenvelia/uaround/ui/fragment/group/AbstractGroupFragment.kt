/*
 * Base fragment that shows a list of groups and asks for further pages when the user overscrolls
 * past the bottom. onCreateView builds the GroupListAdapter around iGroupClickListener and wires
 * the list's pagination callback to loadMoreGroups, which passes the current item count to
 * moreItemsRequest. onViewCreated then tells moreItemsRequest the view is ready. Subclasses supply
 * the title resource, may swap the layout, and call stopPagination once no pages remain.
 */
package by.zenvelia.uaround.ui.fragment.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.interfaces.IPaginationListener
import by.zenvelia.uaround.ui.adapter.groups.GroupListAdapter
import by.zenvelia.uaround.view.pagination.OverScrollRecyclerView

abstract class AbstractGroupFragment : Fragment() {

    lateinit var adapter: GroupListAdapter
        private set

    /**
     * Set this before the view is created, because onViewCreated calls onReady on it. While it is
     * null, neither the ready signal nor page requests go anywhere.
     */
    var moreItemsRequest: IGroupHelper? = null
    protected var recyclerView: OverScrollRecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)

        // The adapter captures iGroupClickListener at this point, so a subclass must assign its
        // own listener before onCreateView or its clicks reach the empty default.
        adapter = GroupListAdapter(iGroupClickListener)

        recyclerView = view.findViewById(R.id.my_groups)
        val itemAnimator = recyclerView!!.itemAnimator as SimpleItemAnimator
        // Turning off change animations stops updated items from cross-fading.
        itemAnimator.supportsChangeAnimations = false
        recyclerView!!.adapter = adapter
        initAutoLoad()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        moreItemsRequest?.onReady()
    }

    /**
     * An overriding layout must still contain an OverScrollRecyclerView with id my_groups, since
     * onCreateView looks it up and uses it with !!.
     */
    protected open fun getLayoutRes(): Int {
        return R.layout.fragment_group_list
    }

    private fun initAutoLoad() {
        recyclerView!!.setLayoutManager(LinearLayoutManager(activity),
                OverScrollRecyclerView.OVERSCROLL_TYPE.DOWN,
                object : IPaginationListener {
                    override fun onOverScroll() {
                        loadMoreGroups()
                    }
                }
        )
    }

    protected open fun loadMoreGroups(): Unit? {
        // The item count serves as the offset for the next page: with 20 groups shown,
        // onPaginated(20) is called. Returns null when no moreItemsRequest is set.
        return moreItemsRequest?.onPaginated(adapter.itemCount)
    }

    fun stopPagination() {
        // Uses recyclerView!!, so call this only after onCreateView. It tells the list it has
        // reached its last page.
        recyclerView!!.setLastPage()
    }

    abstract fun getCharTitle(): Int

    /**
     * The default listener ignores every event, so subclasses replace it to react to clicks.
     */
    var iGroupClickListener: IGroupClickListener = object : IGroupClickListener {
        override fun onGroupSelectedEvent(group: GroupEntity) {

        }

        override fun onEditMyGroupRequest(group: GroupEntity) {

        }

        override fun onCreateMyGroupRequest() {

        }

        override fun onGroupUnsubscribeEvent(group: GroupEntity) {

        }

        override fun onGroupDeleteEvent(group: GroupEntity) {

        }
    }
}
