/*
 * Lists other groups, letting the model push search results into the adapter buffer and restore
 * them.
 */
package by.zenvelia.uaround.ui.fragment.group

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity

class GroupOtherFragment : AbstractGroupFragment() {
    fun bufferAdapter(list: ArrayList<GroupEntity>) {
        adapter.buffer(list)
    }

    fun restoreBuffer() {
        adapter.restore()
    }

    override fun getCharTitle(): Int {
        return R.string.all_groups
    }
}
