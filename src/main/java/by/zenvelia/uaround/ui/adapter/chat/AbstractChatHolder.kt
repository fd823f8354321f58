/*
 * Base view holder for one chat message row: subclasses render the message body through bind,
 * while this class fills the date, the delivery-status icon and the avatar, sends read receipts
 * and routes clicks to RecyclerViewMessageClick. Every view is looked up in init and may be absent
 * from a given layout, which is why the fields are nullable and used with safe calls.
 * bindChatMessage must run before bindHolderStatus or any click handler, because they all read the
 * lateinit message. bindHolderStatus marks incoming messages as viewed, and for outgoing ones it
 * shows the user's own avatar and the status icon.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.Utils

import com.bumptech.glide.Glide

abstract class AbstractChatHolder(
    itemView: View,
    val recyclerViewMessageClick: RecyclerViewMessageClick,
    val ph: ProfileHelper
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

    /**
     * Set only by bindChatMessage; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var message: MessageUAround
    protected val root: RelativeLayout?
    protected val rootCardView: CardView?
    private val mMessageStatus: ImageView?
    private val mDate: TextView?
    var groupId = -1
    /**
     * Clicks on this view go to onAvatarClick; for TO_ME messages it shows avatarURL, and for
     * FROM_ME messages it shows the profile's own web image.
     */
    val messageAvatarView: AppCompatImageView?

    val imageBackgroundContentNew: AppCompatImageView?
    var avatarURL: String? = null

    val progressUpload: ProgressBar?
    val deleteButton: ImageView?

    protected abstract fun bind(body: AbstractBody?)

    /**
     * With crypt false, the body is bound as a clone from getDeStatedClone; if that throws, the
     * exception is swallowed and bind is skipped for this row entirely.
     */
    fun bindChatMessage(messageUAround: MessageUAround, crypt: Boolean = false) {
        message = messageUAround
        mDate?.text = message.lastModifiedAsText
        if (crypt) {
            bind(message.messageBody)
        } else {
            try {
                bind(message.messageBody?.getDeStatedClone(message))
            } catch (ignore: Exception) {
            }
        }
    }

    fun bindHolderStatus() {
        when (message.type) {
            MessageUAround.TYPE.TO_ME -> {
                // Any status below 3 counts as not yet viewed. For example, a status of 2 becomes
                // 3 in memory and in the database, and a receipt with status 3 goes over the
                // socket only when isSeenInLocal is true.
                if (message.messageStatus < 3) {
                    if (ph.isSeenInLocal()) {
                        WssManager.getInstance()
                            .sendMessage(Utils.generateStatusMessage(message, 3, ph).toString())
                        changeMessageStatusToViewed()
                    } else {
                        changeMessageStatusToViewed()
                    }
                }
                messageAvatarView?.let { avatarView ->
                    (itemView.context as? AppCompatActivity)?.also {
                        // Nothing is loaded when the context is not an AppCompatActivity or the
                        // activity is finishing.
                        if (it.isFinishing == false) {
                            Glide.with(avatarView)
                                .load(WebImage.resize(avatarURL, WebImage.RESIZE_VALUE.VALUE200))
                                .override(dpToPx(40), dpToPx(40))
                                .optionalCircleCrop()
                                .placeholder(R.drawable.no_av_contacts)
                                .into(avatarView)
                        }
                    }
                }

            }
            MessageUAround.TYPE.FROM_ME -> {
                try {
                    // Without an avatar view or a live activity only the avatar is skipped
                    val activity = itemView.context as? AppCompatActivity
                    // getWebImage may throw EmptyProfileException; the catch below swallows it, so
                    // fillMessageStatus still runs.
                    if (ph.getWebImage().isEmpty.not() && messageAvatarView != null && activity != null && !activity.isFinishing) {
                        Glide.with(messageAvatarView)
                            .load(ph.getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE200))
                            .override(dpToPx(40), dpToPx(40))
                            .optionalCircleCrop()
                            .placeholder(R.drawable.no_av_contacts)
                            .into(messageAvatarView)
                    }
                } catch (ignore: EmptyProfileException) {
                }
                fillMessageStatus(message)
            }
            else -> {
                // Only TO_ME and FROM_ME are supported; any other type crashes here.
                throw RuntimeException("How do you managed to pass " + message.type + " as param to bindHolderStatus?")
            }
        }
    }


    private fun changeMessageStatusToViewed() {
        message.messageStatus = 3
        // The read flag is keyed in the database by createdAt rendered as a string.
        DBHelper.getInstance(ph.getCurrentProfileId()).setMessageRead(message.createdAt.toString())
    }

    fun hideMessageStatus() {
        mMessageStatus?.visibility = View.GONE
    }

    private fun fillMessageStatus(msg: MessageUAround) {
        if (mMessageStatus == null) return
        // Status 0 hides the icon, unless the message is errored, in which case it shows the
        // unsent icon. Status 1 shows sent, 2 shows sent_server, and every other value shows
        // sent_succes.
        when (msg.messageStatus) {
            0 -> if (!msg.isErrored) {
                mMessageStatus.visibility = View.INVISIBLE
                return
            } else mMessageStatus.setImageResource(R.drawable.unsent)
            1 -> mMessageStatus.setImageResource(R.drawable.sent)
            2 -> mMessageStatus.setImageResource(R.drawable.sent_server)
            else -> mMessageStatus.setImageResource(R.drawable.sent_succes)
        }
        mMessageStatus.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        // The root click passes this holder along with the message so the callback can reach its
        // views.
        when (view.id) {
            R.id.delete_subj -> recyclerViewMessageClick.deleteMessage(message)
            R.id.img_profile_image -> recyclerViewMessageClick.onAvatarClick(message)
            R.id.root_rel -> recyclerViewMessageClick.onItemClick(message, this)
        }
    }

    override fun onLongClick(view: View): Boolean {
        view.tag = groupId
        recyclerViewMessageClick.onLongItemClick(message, view)
        // Returning false leaves the long press unconsumed, so releasing it can still trigger
        // onClick as well.
        return false
    }

    init {
        messageAvatarView = itemView.findViewById(R.id.img_profile_image)
        imageBackgroundContentNew = itemView.findViewById(R.id.message_image_new)
        progressUpload = itemView.findViewById(R.id.progress_upload)
        deleteButton = itemView.findViewById(R.id.delete_subj)
        messageAvatarView?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        // The delete button starts hidden; showing it is left to subclasses or callers.
        deleteButton?.visibility = View.INVISIBLE
        root = itemView.findViewById(R.id.root_rel)
        rootCardView = itemView.findViewById(R.id.root_card)
        mDate = itemView.findViewById(R.id.date)
        mMessageStatus = itemView.findViewById(R.id.message_status)
        root?.setOnClickListener(this)
        root?.setOnLongClickListener(this)
    }
}
