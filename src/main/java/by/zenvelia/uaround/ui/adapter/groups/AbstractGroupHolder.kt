/*
 * Base RecyclerView holder for one group row: bind stores the entity and then calls the subclass's
 * bindGroup, and onClick maps a clicked child view's id to the matching IGroupClickListener call.
 * Subclasses decide which child views get this holder as their click listener, so only those ids
 * can fire.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.interfaces.IGroupClickListener

abstract class AbstractGroupHolder(view: View, val groupClickListener: IGroupClickListener)
    : RecyclerView.ViewHolder(view), View.OnClickListener {

    protected val context = UaroundApplication.getInstance()
    /**
     * Set by bind, so bind must run before any click on delete, settings or unsubscribe; reading a
     * lateinit property before it is set throws.
     */
    protected lateinit var groupEntity: GroupEntity

    open fun bind(groupEntity: GroupEntity) {
        this.groupEntity = groupEntity
        bindGroup(groupEntity)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.group_not_created -> {
                groupClickListener.onCreateMyGroupRequest()
            }
            R.id.delete -> {
                groupClickListener.onGroupDeleteEvent(groupEntity)
            }
            R.id.settings -> {
                groupClickListener.onEditMyGroupRequest(groupEntity)
            }
            R.id.unsubscribe -> {
                groupClickListener.onGroupUnsubscribeEvent(groupEntity)
            }
        }
    }

    abstract fun bindGroup(groupEntity: GroupEntity)

}
