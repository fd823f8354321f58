/*
 * Builds one ChatRow per given user id from the current profile's local database, then sorts the
 * rows and redraws them. The adapter owns the rows, and remove and sort edit them and refresh the
 * whole list. Each holder keeps its bound row, so a click or the popup menu acts on the chat that
 * row currently shows and hands its contact to the IChatListener. unreadCount is also used by the
 * navigation drawer to total unread messages.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.entity.message.BodyMessage
import by.zenvelia.uaround.interfaces.IChatListener
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

/**
 * Chat list: one row per user that has messages, with the last message, its date and the unread
 * count, newest chat first. A tap opens the chat; a long press offers remove and block.
 */
class ChatAdapter(
    private val context: Context,
    private val ph: ProfileHelper,
    private val listener: IChatListener
) : RecyclerView.Adapter<ChatAdapter.ChatHolder>() {

    /**
     * last is null when the query returned no messages; unread is counted only among the messages
     * that were loaded.
     */
    class ChatRow(val contact: UAContact, val last: MessageUAround?, val unread: Int)

    private val rows = ArrayList<ChatRow>()

    fun setNewData(userIds: ArrayList<String>) {
        val db = DBHelper.getInstance(ph.getCurrentProfileId())
        rows.clear()
        for (id in userIds) {
            // The last message and the unread count come only from the batch this query returns,
            // with Long.MAX_VALUE as the time bound. Unread messages outside that batch are not
            // counted.
            val messages = db.getTwentyMessagesByProfileIDFromMS(id, Long.MAX_VALUE)
            // The latest message is picked by createdAt rather than list position, so the query's
            // order does not matter; it is null for an empty batch.
            val last = messages.maxByOrNull { it.createdAt }
            val contact = db.getContactByID(id) ?: UAContact(last?.name?.takeIf { it.isNotEmpty() } ?: id, null, id)
            rows.add(ChatRow(contact, last, unreadCount(messages)))
        }
        /**
         * sort also calls notifyDataSetChanged, so setNewData needs no separate refresh.
         */
        sort()
    }

    fun remove(contact: UAContact) {
        // Matches by objectID, so every row for that user goes, duplicates included.
        rows.removeAll { it.contact.objectID == contact.objectID }
        notifyDataSetChanged()
    }

    fun sort() {
        // Chats without a loaded message count as time 0 and sort after any chat with a positive
        // timestamp.
        rows.sortByDescending { it.last?.createdAt ?: 0L }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder =
        ChatHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: ChatHolder, position: Int) = holder.bind(rows[position])

    inner class ChatHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.avatar)
        private val name: TextView = view.findViewById(R.id.name)
        private val lastMessage: TextView = view.findViewById(R.id.last_message)
        private val date: TextView = view.findViewById(R.id.date)
        private val counter: TextView = view.findViewById(R.id.counter)
        private lateinit var row: ChatRow

        init {
            view.setOnClickListener { listener.onChatItemClick(row.contact) }
            view.setOnLongClickListener { v ->
                val menu = PopupMenu(v.context, v)
                // Menu item ids 1 and 2 tell the options apart below; any id other than 1 is
                // treated as block.
                menu.menu.add(0, 1, 0, R.string.delete)
                menu.menu.add(0, 2, 1, R.string.block2)
                menu.setOnMenuItemClickListener {
                    if (it.itemId == 1) listener.onRemoveChat(row.contact) else listener.onBlockChat(row.contact)
                    true
                }
                menu.show()
                // Returning true consumes the long press, so the plain click listener does not
                // also open the chat.
                true
            }
        }

        fun bind(row: ChatRow) {
            this.row = row
            name.text = row.contact.name
            val body = row.last?.messageBody
            // A text message shows its text. Any other message shows its content type's name in
            // lower case, and a chat with no last message or no content shows an empty string.
            lastMessage.text = if (body is BodyMessage) body.messageText else row.last?.content?.name?.toLowerCase() ?: ""
            date.text = row.last?.lastModifiedAsText ?: ""
            counter.text = row.unread.toString()
            // The counter is hidden when there are no unread messages instead of showing 0.
            counter.visibility = if (row.unread > 0) View.VISIBLE else View.GONE
            Glide.with(avatar).load(row.contact.avatar)
                .override(dpToPx(48), dpToPx(48))
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(avatar)
        }
    }

    companion object {
        /** Incoming messages not yet seen (status below 3), among the given ones. */
        @JvmStatic
        fun unreadCount(messages: List<MessageUAround>): Int =
            messages.count { it.type == MessageUAround.TYPE.TO_ME && it.messageStatus < 3 }
    }
}
