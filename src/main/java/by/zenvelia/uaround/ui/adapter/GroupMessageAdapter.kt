package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.View

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.ui.adapter.chat.AbstractChatHolder
import by.zenvelia.uaround.ui.adapter.chat.ChatMessageAdapter

/**
 * Chat rows of a group feed. Holders carry the group id, and each row shows its own author's
 * avatar instead of one chat-wide avatar.
 */
class GroupMessageAdapter(
    context: Context,
    groupId: Int,
    recyclerViewMessageClick: RecyclerViewMessageClick,
    ph: ProfileHelper
) : ChatMessageAdapter(context, null, recyclerViewMessageClick, ph) {

    init {
        this.groupId = groupId
    }

    override fun onBindViewHolder(holder: AbstractChatHolder, position: Int) {
        holder.avatarURL = data[position].image?.url
        // every post can be deleted (or its author blocked) from its row
        holder.deleteButton?.visibility = View.VISIBLE
        super.onBindViewHolder(holder, position)
    }
}
