/*
 * Shows a sticker message as a 180 by 180 dp image with no bubble background. The message text
 * holds a numeric code, which StickerManager turns into a drawable resource for Glide to load.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyMessage
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.utils.StickerManager

import com.bumptech.glide.Glide

class HolderChatImageSticker(itemView: View, posClick: RecyclerViewMessageClick, ph: ProfileHelper) : AbstractChatHolder(itemView, posClick, ph) {
    init {
        // This runs once per holder, so every message bound to it keeps the transparent
        // background.
        root?.setBackgroundColor(Color.TRANSPARENT)
    }

    public override fun bind(bodyMessage: AbstractBody?) {
        if (bodyMessage == null || imageBackgroundContentNew == null) return
        val bodyText = bodyMessage as BodyMessage
        val context = this.itemView.context
        if (context is AppCompatActivity && !context.isFinishing) {
            Glide.with(this.imageBackgroundContentNew)
                .load(getStickerID(bodyText.messageText))
                .override(dpToPx(180), dpToPx(180))
                .centerCrop()
                .into(this.imageBackgroundContentNew)
        }
    }

    /**
     * Example: "12" parses to 12 and is looked up through StickerManager, while "hi" or "-3" fail
     * isDigitsOnly and give the error_big drawable.
     */
    private fun getStickerID(msg: String): Int {
        // isDigitsOnly is true for an empty string, which toInt() cannot parse
        return if (msg.isNotEmpty() && TextUtils.isDigitsOnly(msg))
            StickerManager.getStickerByMessageValue(msg.toInt())
        else R.drawable.error_big
    }
}
