/*
 * Shared base for chat rows that carry a downloadable file; it drives a progress bar and a play or
 * download icon. checkFileExistance asks VideoCache for the file and switches the row to the ready
 * look or the not-downloaded look. The download listener callbacks then update the progress or
 * show an error image.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.IVideoDownloadListener
import by.zenvelia.uaround.utils.video_cache.VideoCache

import com.bumptech.glide.Glide

abstract class HolderFilable(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper) : AbstractChatHolder(itemView, posClick, ph), IVideoDownloadListener {

    val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
    val playIcon: ImageView = itemView.findViewById(R.id.play)

    fun checkFileExistance(file: BodyFile) {
        val fileCache = VideoCache.get().checkFile(file)

        if (fileCache != null) {
            this.onVideoDownloaded(fileCache)
        } else {
            this.onNotDownloaded()
        }
    }

    override fun onVideoDownloaded(cacheFile: FileCache?) {
        // INVISIBLE keeps the bar's layout space, unlike GONE in setProgress.
        this.progressBar.visibility = View.INVISIBLE
        playIcon.setImageResource(R.drawable.play_video)
    }

    fun setProgress(progress: Int) {
        try {
            // Only 1 to 99 shows the bar: 0 or 100 hides it and resets it to 0, while 50 shows it
            // at 50.
            if (1 > progress || 99 < progress) {
                this.progressBar.visibility = View.GONE
                this.progressBar.progress = 0
            } else {
                this.progressBar.visibility = View.VISIBLE
                this.progressBar.progress = progress
            }
        } catch (e: Exception) {

        }
    }

    override fun onProgress(progress: Int) {
        // Sets the value without touching visibility, so a hidden bar stays hidden.
        this.progressBar.progress = progress
    }

    override fun onError() {
        if (imageBackgroundContentNew != null) {
            val ctx = itemView.context as? AppCompatActivity
            // Skipped while the activity is finishing or when the context is not an
            // AppCompatActivity.
            if(ctx != null && !ctx.isFinishing) {
                Glide.with(imageBackgroundContentNew)
                    .load(R.drawable.error_big)
                    .into(imageBackgroundContentNew)
            }
        }
    }

    private fun onNotDownloaded() {
        // Shown at zero with the download icon until progress arrives.
        this.progressBar.progress = 0
        this.progressBar.visibility = View.VISIBLE
        playIcon.setImageResource(R.drawable.download_file_icon)
    }
}
