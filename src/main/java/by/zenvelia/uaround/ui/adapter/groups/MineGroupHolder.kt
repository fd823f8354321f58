/*
 * Holder for a MINE group row. It reuses ExistingGroupHolder's view lookup and surface click, adds
 * settings and delete buttons, and draws the background blurred instead of in greyscale. Clicks on
 * the two buttons reach AbstractGroupHolder.onClick, which passes the bound entity to
 * onEditMyGroupRequest or onGroupDeleteEvent.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.View
import android.widget.ImageView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.ui.adapter.chat.dpToPx
import by.zenvelia.uaround.utils.fresco_post_proc.BlurTransformation

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class MineGroupHolder(view: View, groupClickListener: IGroupClickListener) : ExistingGroupHolder(view, groupClickListener) {

    var settings: ImageView
    var delete: ImageView

    init {
        // These lookups run after ExistingGroupHolder's init, so swipeLayout is already set when
        // the surface listener is assigned here.
        settings = itemView.findViewById(R.id.settings)
        delete = itemView.findViewById(R.id.delete)
        swipeLayout.surfaceView.setOnClickListener(this)
        settings.setOnClickListener(this)
        delete.setOnClickListener(this)
    }

    override fun bindGroup(groupEntity: GroupEntity) {
        Glide.with(groupAvatarImageView)
            .load(groupEntity.groupImage.getUrl(WebImage.RESIZE_VALUE.VALUE180))
            .override(dpToPx(80))
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CircleCrop())))
            .into(groupAvatarImageView)

        // Differs from ExistingGroupHolder only in this chain: BlurTransformation(4) replaces the
        // greyscale step, and RoundedCorners gets dpToPx(20) instead of dpToPx(10); the avatar and
        // text binding are the same.
        Glide.with(itemGroupBackground)
            .load(groupEntity.backgroundImage.getUrl(WebImage.RESIZE_VALUE.VALUE270))
            .optionalCenterCrop()
            .apply(RequestOptions.bitmapTransform(MultiTransformation(BlurTransformation(4), CenterCrop(), RoundedCorners((dpToPx(20))))))
            .placeholder(R.drawable.back_texture_gr)
            .into(itemGroupBackground)

        tvGroupId.text = (context.resources.getString(R.string.group_id)) + groupEntity.ID
        tvGroupName.text = groupEntity.name
        tvPeopleInGroupCount.text = groupEntity.followers.toString()
        tvDescription.text = groupEntity.description
    }
}
