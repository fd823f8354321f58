/*
 * Callbacks that a group list sends to its owner: selecting, deleting or unsubscribing from a
 * group, and creating or editing one's own group.
 */
package by.zenvelia.uaround.interfaces

import by.zenvelia.uaround.entity.GroupEntity

interface IGroupClickListener {
    fun onGroupSelectedEvent(group: GroupEntity)

    fun onGroupDeleteEvent(group: GroupEntity)

    fun onGroupUnsubscribeEvent(group: GroupEntity)

    fun onCreateMyGroupRequest()

    fun onEditMyGroupRequest(group: GroupEntity)
}
