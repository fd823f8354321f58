/*
 * Shows a video message's preview image in a chat row and reports whether the video file is
 * already cached. The first item of the body decides the path. A BodyVideo loads its preview
 * through Glide and then checks the cache through HolderFilable. Any other item falls back to a
 * thumbnail made from the message's local file. thumbnailPath remembers which local file was last
 * rendered, so rebinding the same message skips rebuilding its thumbnail.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.entity.message.BodyVideo
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

import com.bumptech.glide.Glide

open class HolderChatVideoContent(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper) : HolderFilable(itemView, posClick, ph) {

    /**
     * The local path whose thumbnail is currently shown, or null when none is; it is compared on
     * every bind.
     */
    var thumbnailPath: String? = null

    override fun bind(body: AbstractBody?) {

        if (body != null) {
            val bodyFiles = body as BodyFiles
            val bodySingle = bodyFiles[0]

            val videoBody = if (bodySingle is BodyVideo) bodySingle else null

            if (imageBackgroundContentNew != null) {
                // Every bind starts from a hidden, empty progress bar and marks the message's
                // progress as -1.
                progressBar.visibility = View.GONE
                progressBar.progress = 0
                message.progress = -1
                if (videoBody == null) {

                    if (!TextUtils.isEmpty(message.localPath)) {

                        // Decoding a frame from the file is costly, so it only happens when the
                        // path differs from the one already shown.
                        if (thumbnailPath != message.localPath) {
                            thumbnailPath = message.localPath

                            val videoThumb = ThumbnailUtils.createVideoThumbnail(message.localPath,
                                MediaStore.Images.Thumbnails.MICRO_KIND)

                            // Loaded at 180 by 120 dp and cropped to fill, with the image-box
                            // placeholder shown while it loads.
                            Glide.with(this.imageBackgroundContentNew)
                                .load(videoThumb)
                                .override(dpToPx(180), dpToPx(120))
                                .centerCrop()
                                .placeholder(R.drawable.ic_image_box)
                                .into(this.imageBackgroundContentNew)
                        }
                    } else {
                        // No thumbnail: the last one loaded into a recycled row is cleared too
                        thumbnailPath = null
                        Glide.with(imageBackgroundContentNew).clear(imageBackgroundContentNew)
                        imageBackgroundContentNew.setBackgroundResource(R.drawable.ic_image_box)
                    }
                } else {
                    // The preview replaces any local thumbnail, so that path must load again later
                    thumbnailPath = null
                    val previewImage = videoBody.previewFile

                    var strPreviewImage = previewImage.urlToFile

                    // A local preview path, when set, takes priority over the preview's URL.
                    if(!TextUtils.isEmpty(videoBody.local)) {
                        strPreviewImage = videoBody.local
                    }

                    // Loads only while the hosting activity is an AppCompatActivity that is not
                    // finishing; otherwise neither the preview nor the cache check runs.
                    val ctx = itemView.context as? AppCompatActivity
                    if(ctx != null && !ctx.isFinishing) {
                        Glide.with(imageBackgroundContentNew)
                            .load(strPreviewImage)
                            .override(dpToPx(180), dpToPx(120))
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_box)
                            .into(this.imageBackgroundContentNew)

                        val videoFile = videoBody.videoFile
                        this.checkFileExistance(videoFile)
                    }
                }
            }
        }
    }
}
