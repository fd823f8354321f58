/*
 * Shows a file attachment as an icon based on its extension plus the file name. HolderFilable
 * supplies the progress bar, the message and checkFileExistance. bind first clears any upload
 * progress, then reads only the first entry of the BodyFiles list.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.utils.materialfilepicker.utils.FileTypeUtils

import com.bumptech.glide.Glide

class HolderChatFileContent(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper
) : HolderFilable(itemView, posClick, ph) {

    private val fileName = itemView.findViewById<TextView>(R.id.file_name)
    override fun bind(bodyMessage: AbstractBody?) {
        if (bodyMessage == null || imageBackgroundContentNew == null) return
        // A recycled holder may still show an earlier upload. Hiding and zeroing the bar and
        // setting message.progress to -1 starts each bind with no progress.
        progressBar.visibility = View.GONE
        progressBar.progress = 0
        message.progress = -1

        val bodyFiles = bodyMessage as BodyFiles
        // Only the first file is shown, and the cast requires it to be a BodyFile.
        val bodyFile = bodyFiles[0] as BodyFile
        val context = this.itemView.context

        if (context is AppCompatActivity && !context.isFinishing) {
            Glide.with(this.imageBackgroundContentNew)
                .load(FileTypeUtils.getUArFileImage(bodyFile.ext))
                .override(dpToPx(70), dpToPx(70))
                .centerCrop()
                .placeholder(R.drawable.ic_image_box)
                .into(this.imageBackgroundContentNew)

            // The existence check and the file name are set only while the activity is still live.
            checkFileExistance(bodyFile)
            fileName.text = bodyFile.name
        }
    }
}
