/*
 * Loads one photo into a zoomable PhotoView, scaled to fit the view's bounds.
 */
package by.zenvelia.uaround.ui.adapter

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.view.zoomableImageView.PhotoView

import com.bumptech.glide.Glide

class PhotosHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
    private var photoView: PhotoView = convertView.findViewById(R.id.photo)
    fun bind(photo: MessageUAround) {
        val uri = photo.messageBody?.toJSON().toString()
        // A non-empty localPath is used first; otherwise the text of the message body's JSON
        // becomes the image source.
        if (TextUtils.isEmpty(photo.localPath))
            Glide.with(itemView.context).load(uri).optionalFitCenter()
                    .into(photoView)
        else
            Glide.with(itemView.context).load(photo.localPath).optionalFitCenter()
                    .into(photoView)
    }
}
