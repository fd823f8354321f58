/*
 * Binds one subscribed group into a list row: Glide loads the avatar and background images, and
 * the text views get the id, name, follower count and description from the GroupEntity. The holder
 * is the click listener for both the swipe layout's surface and the unsubscribe icon, so both taps
 * go to its shared click handling.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.View
import android.widget.ImageView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.ui.adapter.chat.dpToPx
import by.zenvelia.uaround.utils.fresco_post_proc.GreyScaleTransformation

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class SubscribedGroupHolder(
    view: View,
    groupClickListener: IGroupClickListener
) : ExistingGroupHolder(view, groupClickListener) {

    var unsubscribe: ImageView = itemView.findViewById(R.id.unsubscribe)

    init {
        swipeLayout.surfaceView.setOnClickListener(this)
        unsubscribe.setOnClickListener(this)
    }

    override fun bindGroup(groupEntity: GroupEntity) {
        // Avatar: the 180 size variant is scaled to 80dp and cut into a circle.
        Glide.with(groupAvatarImageView)
            .load(groupEntity.groupImage
                .getUrl(WebImage.RESIZE_VALUE.VALUE180))
            .override(dpToPx(80))
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CircleCrop())))
            .into(groupAvatarImageView)

        // Background: greyscale comes first, then center crop, then 20dp rounded corners, so the
        // corners are cut on the cropped bitmap. The texture placeholder shows until the load
        // finishes.
        Glide.with(itemGroupBackground)
            .load(groupEntity.backgroundImage
                .getUrl(WebImage.RESIZE_VALUE.VALUE270))
            .optionalCenterCrop()
            .apply(
                RequestOptions.bitmapTransform(MultiTransformation
                    (GreyScaleTransformation(), CenterCrop(), RoundedCorners(dpToPx(20)))))
            .placeholder(R.drawable.back_texture_gr)
            .into(itemGroupBackground)

        // The label is the localized prefix followed directly by the ID, with no separator added.
        tvGroupId.text = context.resources.getString(R.string.group_id)+groupEntity.ID
        tvGroupName.text = groupEntity.name
        tvPeopleInGroupCount.text = groupEntity.followers.toString()
        tvDescription.text = groupEntity.description
    }
}
