/*
 * Settings row that, on click, shows a two-item dialog for taking a new photo or choosing an
 * existing one. The choice goes to the hosting BaseActivity together with wallpaper-specific
 * request codes.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.view.settings.abstr.RowText

class RWallpapersPhoto(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.text_photo
    }

    override fun onClick(v: View) {
        showWallpaperAttachmentDialog()
    }

    fun showWallpaperAttachmentDialog() {
        val builder = AlertDialog.Builder(context)
        // Items are added in a fixed order, so index 0 is take-photo and index 1 is choose-photo
        // in the handler below.
        val arrayAdapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        arrayAdapter.add(context.getString(R.string.do_photo))
        arrayAdapter.add(context.getString(R.string.choose_photo))
        builder.setNegativeButton(context.getString(R.string.dissmiss)) { dialog, _ -> dialog.dismiss() }
        // The context must be a BaseActivity for either cast to succeed. Any index other than 0 or
        // 1 just cancels the dialog.
        builder.setAdapter(arrayAdapter) { dialog, which ->
            when (which) {
                0 -> (context as BaseActivity).attachCameraPhoto(BaseActivity.WALLPAPER_CAMERA)
                1 -> (context as BaseActivity).attachGalleryPhoto(BaseActivity.WALLPAPER_GALLERY)
                else -> dialog.cancel()
            }
        }
        builder.show()
    }
}
