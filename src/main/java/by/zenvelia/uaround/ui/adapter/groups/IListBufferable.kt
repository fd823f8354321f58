/*
 * Contract for showing a temporary group list and later restoring the earlier one.
 */
package by.zenvelia.uaround.ui.adapter.groups

import by.zenvelia.uaround.entity.GroupEntity

interface IListBufferable {
    fun buffer(buffer: List<GroupEntity>)
    fun restore()
}
