/*
 * Attachment picker dialog that offers photo, video, file or contact and reports the user's choice
 * through IOnOptionClick. onCreate builds the window from layoutRes and makes this dialog the
 * click listener of the option icons. onClick then does one of three things: it swaps the root to
 * a photo or video sub-menu with an animation, returns to the main layout on close, or reports a
 * final option and dismisses. The three layout properties are open so a subclass can supply its
 * own layouts, but those layouts must still contain every id looked up here.
 */
package by.zenvelia.uaround.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.R
import by.zenvelia.uaround.interfaces.IOnOptionClick
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.animateLayout

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

open class AttachGroupsDialog(ctx: Context, protected val mIOnOptionClick: IOnOptionClick) :
    Dialog(ctx), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets only the layout's own shapes show.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(layoutRes)

        findViewById<ImageView>(R.id.mPhoto).setOnClickListener(this)
        findViewById<ImageView>(R.id.mVideo).setOnClickListener(this)
        findViewById<ImageView>(R.id.mFile).setOnClickListener(this)
        findViewById<ImageView>(R.id.mContact).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPhotoFromCamera).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPhotoFromGallery).setOnClickListener(this)
        findViewById<ImageView>(R.id.mVideoFromCamera).setOnClickListener(this)
        findViewById<ImageView>(R.id.mVideoFromGallery).setOnClickListener(this)
        findViewById<ImageView>(R.id.mClose).setOnClickListener(this)

        var isContactAttachmentAvailable = true

        // Dating builds show the contact option only when enabled in remote config
        if (BuildConfig.IS_DATING) {

            // getBoolean gives the fetched or default value for the key, and false if neither is
            // set, which hides the option.
            isContactAttachmentAvailable =
                Firebase.remoteConfig.getBoolean("enable_contacts")
        }

        // INVISIBLE rather than GONE means the hidden icon and its label still take up their space
        // in the layout.
        findViewById<ImageView>(R.id.mContact).visibility = if (isContactAttachmentAvailable) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        findViewById<TextView>(R.id.mContactDesc).visibility =
            if (isContactAttachmentAvailable) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
    }

    override fun onClick(v: View?){

        when (v) {
            findViewById<ImageView>(R.id.mPhoto) -> {
                // Photo and video only switch the root to an animated sub-menu layout: nothing is
                // reported and the dialog stays open.
                animateLayout(context, findViewById(R.id.root), layoutResPhoto)
            }
            findViewById<ImageView>(R.id.mVideo) -> {
                animateLayout(context, findViewById(R.id.root), layoutResVideo)
            }
            // Close goes back to the main layout rather than dismissing the dialog.
            findViewById<ImageView>(R.id.mClose) -> {
                animateLayout(context, findViewById(R.id.root), layoutRes)
            }
            // Each final choice reports exactly one option and then closes the dialog.
            findViewById<ImageView>(R.id.mFile) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.FILE)
                dismiss()
            }
            findViewById<ImageView>(R.id.mContact) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.CONTACT)
                dismiss()
            }
            findViewById<ImageView>(R.id.mPhotoFromCamera) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.PHOTO_CAMERA)
                dismiss()
            }
            findViewById<ImageView>(R.id.mPhotoFromGallery) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.PHOTO_GALLERY)
                dismiss()
            }
            findViewById<ImageView>(R.id.mVideoFromCamera) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.VIDEO_CAMERA)
                dismiss()
            }
            findViewById<ImageView>(R.id.mVideoFromGallery) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.VIDEO_GALLERY)
                dismiss()
            }
        }
    }

    open val layoutRes = R.layout.dialog_attachment_group_layout

    open val layoutResPhoto = R.layout.dialog_attachment_group_layout_animated_photo

    open val layoutResVideo = R.layout.dialog_attachment_group_layout_animated_video
}
