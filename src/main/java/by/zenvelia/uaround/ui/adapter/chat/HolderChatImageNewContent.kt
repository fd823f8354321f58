/*
 * Shows an image message in a 180 by 120 dp center-cropped view. It prefers the local file and
 * otherwise uses a 500 resize of the remote URL held in messageText. setProgress lets callers show
 * upload progress on the same holder between binds.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyMessage
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

import com.bumptech.glide.Glide

class HolderChatImageNewContent(itemView: View, posClick: RecyclerViewMessageClick, ph: ProfileHelper) : AbstractChatHolder(itemView, posClick, ph) {

    public override fun bind(bodyMessage: AbstractBody?) {
        if (bodyMessage == null || imageBackgroundContentNew == null) return
        // Each bind starts with the upload bar hidden and message.progress at -1, so a recycled
        // holder shows no stale upload.
        progressUpload?.visibility = View.GONE
        progressUpload?.progress = 0
        message.progress = -1

        val bodyText = bodyMessage as BodyMessage
        val imgUrl = bodyText.messageText
        var localPath = bodyText.localPath
        // An empty or null local path means only the remote copy is available.
        if (TextUtils.isEmpty(localPath)) {
            localPath = WebImage.resize(imgUrl, WebImage.RESIZE_VALUE.VALUE500)
        }
        val context = this.itemView.context

        if (context is AppCompatActivity && !context.isFinishing) {
            Glide.with(this.imageBackgroundContentNew)
                .load(localPath)
                .override(dpToPx(180), dpToPx(120))
                .centerCrop()
                .placeholder(R.drawable.ic_image_box)
                .into(this.imageBackgroundContentNew)
        }
    }

    /**
     * Only values from 1 to 99 show the bar; 0, 100 and anything out of range hide and zero it.
     * Example: setProgress(42) shows 42, and setProgress(100) hides the bar.
     */
    fun setProgress(p: Int) {
        try {
            if (1 > p || 99 < p) {
                progressUpload?.visibility = View.GONE
                progressUpload?.progress = 0
            } else {
                progressUpload?.visibility = View.VISIBLE
                progressUpload?.progress = p
            }
        } catch (e: Exception) {
        }
    }
}
