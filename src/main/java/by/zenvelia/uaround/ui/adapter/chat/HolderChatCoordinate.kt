/*
 * Shows a coordinate message as an image. bind casts the body to BodyCoordinate, and Glide loads
 * its url into the shared image view, center-cropped to 180 by 120 dp.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyCoordinate
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

import com.bumptech.glide.Glide

class HolderChatCoordinate(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper
) : AbstractChatHolder(itemView, posClick, ph) {
    public override fun bind(bodyMessage: AbstractBody?) {
        // Nothing is loaded without a body or when the layout has no image view, so the view keeps
        // its previous image.
        if (bodyMessage == null || imageBackgroundContentNew == null) return

        val bodyCoordinate = bodyMessage as BodyCoordinate
        val context = this.itemView.context

        // The load is skipped once the hosting activity is finishing.
        if (context is AppCompatActivity && !context.isFinishing) {
            Glide.with(this.imageBackgroundContentNew)
                .load(bodyCoordinate.url)
                .override(dpToPx(180), dpToPx(120))
                .centerCrop()
                .into(this.imageBackgroundContentNew)
        }
    }
}
