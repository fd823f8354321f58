/*
 * Feeds chat messages into a RecyclerView. Each row gets a two-digit view type: the tens digit
 * picks the bubble side and the ones digit picks the content holder. getItemViewType works out
 * that code from a message. onCreateViewHolder inflates a left or right bubble and adds the
 * matching content layout inside it, and onBindViewHolder fills the holder from data. The avatar
 * and groupId are handed to the holders, and setAvatar and clear rebind every row through
 * notifyDataSetChanged.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.MessageUAround.CONTENT
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.entity.message.BodyVideo
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

open class ChatMessageAdapter(
    val context: Context,
    private var avatar: String?,
    private val recyclerViewMessageClick: RecyclerViewMessageClick,
    private val ph: ProfileHelper
) : RecyclerView.Adapter<AbstractChatHolder>() {

    /**
     * This list is public and mutable, and only clear sends a change notification, so callers that
     * edit it directly must notify the adapter themselves.
     */
    val data: MutableList<MessageUAround> = mutableListOf()

    open fun clear() {
        this.data.clear()
        notifyDataSetChanged()
    }

    /**
     * The companion version needs no adapter instance, so the same code can be worked out from a
     * message anywhere.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemViewType(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AbstractChatHolder, position: Int) {
        // A chat-wide avatar reaches rows made before setAvatar; a group feed (no chat-wide
        // avatar) keeps each row's own
        if (avatar != null) holder.avatarURL = avatar
        holder.bindChatMessage(data[position])
        holder.bindHolderStatus()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractChatHolder {
        val view: View
        // Own messages have tens digit 1 and get the right bubble; anything else gets the left
        // one. Example: an own text is 11, and 11/10 = 1 gives right; an incoming text is 21, and
        // 21/10 = 2 gives left.
        view = if (viewType / 10 != 1) {
            LayoutInflater.from(context).inflate(R.layout.chat_group_left, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.chat_group_right, parent, false)
        }

        // Every content layout goes into the bubble's bubble_content container, so all holder
        // types share the same bubble frame.
        val container = view.findViewById<ViewGroup>(R.id.bubble_content)
        // The ones digit picks the holder, and type 4 reuses the image layout. A message with no
        // content gets digit 0 and, like 8, falls to the file holder.
        val viewHolder: AbstractChatHolder = when (viewType % 10) {
            1 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_text, parent, false))
                HolderChatText(view, this.recyclerViewMessageClick, this.ph)
            }
            2 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_image_new, parent, false))
                HolderChatImageNewContent(view, this.recyclerViewMessageClick, this.ph)
            }
            3 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_contact, parent, false))
                HolderChatContact(view, this.recyclerViewMessageClick, this.ph)
            }
            4 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_image_new, parent, false))
                HolderChatCoordinate(view, this.recyclerViewMessageClick, this.ph)
            }
            5 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_video, parent, false))
                HolderChatVideoContent(view, this.recyclerViewMessageClick, this.ph)
            }
            6 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_refferal, parent, false))
                HolderChatRefferalContent(view, this.recyclerViewMessageClick, this.ph)
            }
            7 -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_sticker, parent, false))
                HolderChatImageSticker(view, this.recyclerViewMessageClick, this.ph)
            }
            else -> {
                container.addView(LayoutInflater.from(this.context).inflate(R.layout.item_message_activity_file, parent, false))
                HolderChatFileContent(view, this.recyclerViewMessageClick, this.ph)
            }
        }

        // Both values are copied only when the holder is created. A later groupId change reaches
        // only holders made afterwards, while a set avatar is also pushed again on every bind.
        viewHolder.groupId = this.groupId
        viewHolder.avatarURL = avatar
        // This lets code that holds only the row view get back to its holder.
        view.tag = viewHolder

        return viewHolder
    }

    /**
     * The default is -1. Being protected, it can only be changed by this class or a subclass.
     */
    protected var groupId = -1

    /**
     * Rebinding every row makes onBindViewHolder push the new avatar into holders that already
     * exist.
     */
    fun setAvatar(avatar: String) {
        this.avatar = avatar
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The code is 10 for own messages or 20 for others, plus a content digit from 1 to 8.
         * Example: an incoming file whose first body item is a BodyVideo gives 20 + 5 = 25, and an
         * own non-video file gives 10 + 8 = 18. Null or unlisted content leaves the digit at 0.
         */
        fun getItemViewType(message: MessageUAround): Int {
            var result = 0

            if (message.isMine) {
                result += 10
            } else {
                result += 20
            }

            if (message.content != null) {
                when (message.content) {
                    CONTENT.MESSAGE -> result += 1
                    CONTENT.IMAGE -> result += 2
                    CONTENT.CONTACT -> result += 3
                    CONTENT.COORDINATE -> result += 4
                    CONTENT.FILES -> {
                        val body = message.messageBody as? BodyFiles
                        val localPath = message.localPath
                        // Since && binds tighter than ||, either a body starting with a BodyVideo
                        // or a local path ending in mp4 is enough to count as video.
                        if (body != null && body.length() > 0 && body[0] is BodyVideo || localPath != null && localPath.endsWith("mp4")) {
                            result += 5
                        } else {
                            result += 8
                        }
                    }
                    CONTENT.REFERRAL -> result += 6
                    CONTENT.STICKER -> result += 7
                    else -> {
                    }
                }
            }

            return result
        }
    }
}
