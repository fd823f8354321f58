/*
 * Row holder shown when no group exists; it only routes taps on the group_not_created view to the
 * holder's own click handling.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.interfaces.IGroupClickListener

class NoGroupHolder(view: View, groupClickListener: IGroupClickListener) : AbstractGroupHolder(view, groupClickListener) {

    init {
        view.findViewById<View>(R.id.group_not_created).setOnClickListener(this)
    }

    /**
     * Left empty because this row shows no per-group data.
     */
    override fun bindGroup(groupEntity: GroupEntity) {
    }
}
