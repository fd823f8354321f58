/*
 * Binds a plain text message into a chat row and styles it by sender: own messages get a white
 * background with black text, and others get a gradient with white text.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.graphics.Color
import android.view.View
import android.widget.TextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyMessage
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

open class HolderChatText(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper) : AbstractChatHolder(itemView, posClick, ph) {

    /**
     * Protected and mutable so that subclasses such as the referral holder can fill the same view
     * with their own text.
     */
    protected var messageText: TextView = itemView.findViewById(R.id.message_body)

    init {
        // Subclass init blocks run after this one and may replace this background.
        root?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun bind(body: AbstractBody?) {
        if (body != null) {
            messageText.text = (body as BodyMessage).messageText

            if(message.isMine){
                messageText.setBackgroundResource(R.color.white)
                messageText.setTextColor(Color.BLACK)
            } else {
                messageText.setBackgroundResource(R.drawable.gradient_app_main_text_message)
                messageText.setTextColor(Color.WHITE)
            }
        }
    }
}
