/*
 * Holder for a group row that already exists. The constructor looks up the row's views and makes
 * the swipe surface clickable. bind resets the swipe state and fills the views, and a tap on the
 * surface selects the group. Avatar and background load through Glide, each with its own image
 * size and transformation chain, while the text fields come straight from GroupEntity.
 * MineGroupHolder extends this class and replaces bindGroup.
 */
package by.zenvelia.uaround.ui.adapter.groups

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.interfaces.IGroupClickListener
import by.zenvelia.uaround.ui.adapter.chat.dpToPx
import by.zenvelia.uaround.utils.fresco_post_proc.GreyScaleTransformation
import by.zenvelia.uaround.view.swipe.SwipeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

open class ExistingGroupHolder(view: View, groupClickListener: IGroupClickListener) : AbstractGroupHolder(view, groupClickListener) {

    var itemGroupBackground: AppCompatImageView
    var swipeLayout: SwipeLayout
    var groupAvatarImageView: AppCompatImageView
    var tvGroupName: TextView
    var tvPeopleInGroupCount: TextView
    var tvDescription: TextView
    var tvGroupId: TextView

    init {
        swipeLayout = this.itemView.findViewById(R.id.swipe)
        groupAvatarImageView = view.findViewById(R.id.img_group)
        tvGroupName = view.findViewById(R.id.tv_group_name)
        tvPeopleInGroupCount = view.findViewById(R.id.tv_count)
        tvDescription = view.findViewById(R.id.tv_description)
        tvGroupId = this.itemView.findViewById(R.id.tv_group_id)
        itemGroupBackground = view.findViewById(R.id.item_group_background)

        // The surface is the sliding part of the row; clicks on it reach onClick below, which
        // reports the selection.
        swipeLayout.surfaceView.setOnClickListener(this)
    }

    override fun bind(groupEntity: GroupEntity) {
        super.bind(groupEntity)
        // Holders are reused across positions, so a row left open by a swipe would otherwise
        // appear open for another group; the swipe is closed after the views are filled.
        swipeLayout.close()
    }

    override fun bindGroup(groupEntity: GroupEntity) {
        Glide.with(groupAvatarImageView)
            .load(groupEntity.groupImage.getUrl(WebImage.RESIZE_VALUE.VALUE180))
            .override(dpToPx(80))
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CircleCrop())))
            .into(groupAvatarImageView)

        // MultiTransformation applies GreyScaleTransformation, then CenterCrop, then
        // RoundedCorners in that order, so the corners are cut after the crop; the placeholder
        // shows until the load finishes.
        Glide.with(itemGroupBackground)
            .load(groupEntity.backgroundImage.getUrl(WebImage.RESIZE_VALUE.VALUE270))
            .optionalCenterCrop()
            .apply(RequestOptions.bitmapTransform(MultiTransformation(GreyScaleTransformation(), CenterCrop(), RoundedCorners((dpToPx(10))))))
            .placeholder(R.drawable.back_texture_gr)
            .into(itemGroupBackground)

        tvGroupId.text = (context.resources.getString(R.string.group_id)) + groupEntity.ID
        tvGroupName.text = groupEntity.name
        // followers is shown as its plain number, so 1500 becomes "1500".
        tvPeopleInGroupCount.text = groupEntity.followers.toString()
        tvDescription.text = groupEntity.description
    }

    override fun onClick(view: View) {
        // The base class's id branches run first, then a surface tap is matched by object
        // identity, not by id.
        super.onClick(view)
        if(view == swipeLayout.surfaceView) {
            groupClickListener.onGroupSelectedEvent(groupEntity)
        }
    }
}
