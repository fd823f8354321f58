/*
 * Opens a black, zoomable, full-screen PhotoView and loads one message's image into it with Glide.
 * startActivity passes the message and whether it comes from a group, and imageOf turns the
 * message body into a local path or a URL. A missing message closes the screen, and a body of any
 * other type passes null to Glide.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.entity.message.BodyMessage
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.video_cache.VideoCache
import by.zenvelia.uaround.view.zoomableImageView.PhotoView

import com.bumptech.glide.Glide

import dagger.android.AndroidInjection

/**
 * Full-screen, zoomable picture of an image message, or of an image file already downloaded.
 */
class ImageViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        val message = intent.getSerializableExtra(MESSAGE) as? MessageUAround
        if (message == null) {
            finish()
            return
        }
        val photoView = PhotoView(this)
        photoView.setBackgroundColor(Color.BLACK)
        setContentView(photoView)
        Glide.with(photoView).load(imageOf(message, intent.getBooleanExtra(FROM_GROUP, false))).into(photoView)
    }

    /**
     * Group posts are not encrypted with a chat key, so their body is used as it is.
     */
    private fun imageOf(message: MessageUAround, fromGroup: Boolean): String? =
            when (val body = if (fromGroup) message.messageBody else message.messageBody?.getDeStatedClone(message)) {
                is BodyMessage -> if (body.localPath.isNullOrEmpty()) body.messageText else body.localPath
                is BodyFiles -> (body.get(0) as? BodyFile)?.let { VideoCache.get().checkFile(it)?.path ?: it.urlToFile }
                else -> null
            }

    companion object {
        private const val MESSAGE = "message"
        private const val FROM_GROUP = "from_group"

        @JvmStatic
        @JvmOverloads
        fun startActivity(context: Context, message: MessageUAround, fromGroup: Boolean = false) {
            context.startActivity(Intent(context, ImageViewActivity::class.java)
                    .putExtra(MESSAGE, message).putExtra(FROM_GROUP, fromGroup))
        }
    }
}
