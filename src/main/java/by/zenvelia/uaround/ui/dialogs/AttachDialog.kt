/*
 * Extends the group attachment dialog with location, gift, referral and money-transfer options. It
 * reuses the base window setup and click routing, and swaps in its own three layouts through the
 * overridden resource properties. Each extra option is reported through the same IOnOptionClick,
 * and then the dialog closes.
 */
package by.zenvelia.uaround.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.interfaces.IOnOptionClick
import by.zenvelia.uaround.utils.Enums

class AttachDialog(ctx: Context, mIOnOptionClick: IOnOptionClick) : AttachGroupsDialog(ctx, mIOnOptionClick), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first, because the base call sets the content view and the extra icons can only
        // be found after that.
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.mLocation).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPresent).setOnClickListener(this)
        findViewById<ImageView>(R.id.mAgent).setOnClickListener(this)
        findViewById<ImageView>(R.id.mCoin).setOnClickListener(this)
    }

    override fun onClick(v: View?){
        // Base options are handled and dismissed here, and the checks below then find no match for
        // them.
        super.onClick(v)

        when (v) {
            findViewById<ImageView>(R.id.mLocation) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.GEO)
                dismiss()
            }
            findViewById<ImageView>(R.id.mPresent) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.GIFT)
                dismiss()
            }
            findViewById<ImageView>(R.id.mAgent) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.REFERRAL)
                dismiss()
            }
            findViewById<ImageView>(R.id.mCoin) -> {
                mIOnOptionClick.onOptionClick(Enums.OPTION.MONEY_TRANSFER)
                dismiss()
            }
        }
    }

    /**
     * Read by the base onCreate, which runs after construction, so the override is already set
     * when the content view is inflated.
     */
    override val layoutRes = R.layout.dialog_attachment_layout

    override val layoutResPhoto = R.layout.dialog_attachment_layout_animated_photo

    override val layoutResVideo = R.layout.dialog_attachment_layout_animated_video
}
