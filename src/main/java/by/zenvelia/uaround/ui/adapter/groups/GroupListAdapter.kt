/*
 * Adapter that shows a list of GroupEntity rows and picks one of four holders for each row from
 * the entity's groupType. The list mutators change data in place and return the adapter for
 * chaining, but they do not notify RecyclerView, so callers must do that; buffer and restore do
 * notify. buffer swaps in a temporary list and keeps the earlier items aside until restore puts
 * them back.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.view.swipe.adapters.RecyclerSwipeAdapter

class GroupListAdapter(private val onGroupItemClicked: IGroupClickListener) : RecyclerSwipeAdapter<AbstractGroupHolder>(), IListBufferable {

    val data = ArrayList<GroupEntity>()
    private val buffer = ArrayList<GroupEntity>()
    private var buffering = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractGroupHolder {
        var view: View? = null
        var holder: AbstractGroupHolder? = null

        // viewType is the groupType ordinal returned by getItemViewType, so values()[viewType]
        // yields the same constant again and selects the layout and holder.
        when (Enums.GROUP_TYPE.values()[viewType]) {
            Enums.GROUP_TYPE.MINE -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_mine, parent, false)
                holder = MineGroupHolder(view, onGroupItemClicked)
            }
            Enums.GROUP_TYPE.MINE_NOT_CREATED -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_create, parent, false)
                holder = NoGroupHolder(view, onGroupItemClicked)
            }
            Enums.GROUP_TYPE.SUBSCRIBED -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_subscribed, parent, false)
                holder = SubscribedGroupHolder(view, onGroupItemClicked)
            }
            Enums.GROUP_TYPE.OTHER -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_other, parent, false)
                holder = ExistingGroupHolder(view, onGroupItemClicked)
            }
        }
        view!!.tag = holder
        return holder!!
    }

    override fun onBindViewHolder(holder: AbstractGroupHolder, position: Int) {
        val obj = data[position]
        holder.bind(obj)
    }

    override fun getItemViewType(position: Int): Int {
        val obj = data[position]
        return obj.groupType.ordinal
    }

    override fun getItemCount() = data.size

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    fun clear(): GroupListAdapter {
        data.clear()
        return this
    }

    fun removeItem(group: GroupEntity): GroupListAdapter {
        data.remove(group)
        return this
    }

    fun removeAll(list: ArrayList<GroupEntity>): GroupListAdapter {
        data.removeAll(list)
        return this
    }

    fun tagSubscribed(list: ArrayList<GroupEntity>): GroupListAdapter {
        // Marks each item of data that equals an item of list as SUBSCRIBED by changing its
        // groupType in place; this changes its view type and holder once the rows are rebound.
        data.filter {
            list.contains(it)
        }.forEach { it.groupType = Enums.GROUP_TYPE.SUBSCRIBED }
        return this
    }

    fun addAll(list: ArrayList<GroupEntity>): GroupListAdapter {
        // Removing first prevents duplicates: with data [A, B] and list [B, C], data becomes [A]
        // and then [A, B, C], so B moves to the end.
        removeAll(list); data.addAll(list); return this
    }

    operator fun set(i: Int, groupEntity: GroupEntity): GroupListAdapter {
        // i must be an existing index of data; otherwise ArrayList throws.
        data[i] = groupEntity
        return this
    }

    fun addItem(obj: GroupEntity): GroupListAdapter {
        data.add(obj)
        return this
    }

    fun sortAdapter(): GroupListAdapter {
        if (data.size > 1) {
            // Most followers first; sortWith is stable, so followers [5, 12, 5] become [12, 5, 5]
            // with the two 5s in their old order.
            data.sortWith(compareByDescending { it.followers })
        }
        return this
    }

    // Saves the current items and shows the given list until restore() is called
    override fun buffer(buffer: List<GroupEntity>) {
        // The current items are saved only once, so later search results never mix into them.
        if (!buffering) this.buffer.addAll(data)
        // While buffering, removeItem, addItem and the other mutators act only on the shown list;
        // restore discards those changes and brings back the saved items.
        buffering = true
        data.clear()
        data.addAll(buffer)
        notifyDataSetChanged()
    }

    override fun restore() {
        // Only a list saved by buffer() comes back, even an empty one.
        if(buffering) {
            buffering = false
            data.clear()
            data.addAll(buffer)
            buffer.clear()
            notifyDataSetChanged()
        }
    }

    // Read-only view of the items
    fun getData(): List<GroupEntity> = data
}
