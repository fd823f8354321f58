/*
 * Shows a shared contact card inside a chat bubble. bind casts the body to BodyContact, fills the
 * name and phone fields, and loads the contact photo through WebImage.resize and Glide as a
 * circle-cropped image with a placeholder.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyContact
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick

import com.bumptech.glide.Glide

class HolderChatContact(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper
) : AbstractChatHolder(itemView, posClick, ph) {

    /**
     * These views are looked up once per holder and reused on every rebind of the recycled row.
     */
    private val contactName = itemView.findViewById<TextView>(R.id.contact_name)
    private val contactPhone1 = itemView.findViewById<TextView>(R.id.contact_phone1)
    private val contactPhone2 = itemView.findViewById<TextView>(R.id.contact_phone2)
    private val messageContactAvatar = itemView.findViewById<AppCompatImageView>(R.id.message_contact_avatar)

    public override fun bind(body: AbstractBody?) {
        // A null body changes nothing, so the views keep whatever the previous binding put there.
        if (body != null) {
            val bodyContact = body as BodyContact
            // The second phone row must be shown again explicitly when present, because a recycled
            // holder keeps the GONE state from an earlier contact.
            if (bodyContact.phone2 != null) {
                contactPhone2.text = bodyContact.phone2
                contactPhone2.visibility = View.VISIBLE
            } else {
                contactPhone2.visibility = View.GONE
            }

            // A missing photo becomes an empty string so that resize gets a non-null argument.
            val uri = bodyContact.photo ?: ""
            contactName.text = bodyContact.name
            contactPhone1.text = bodyContact.phone1

            val context = itemView.context
            // The text fields are filled either way, but the image load is skipped once the
            // hosting activity is finishing.
            if (context is AppCompatActivity && !context.isFinishing) {
                val img = WebImage.resize(uri, WebImage.RESIZE_VALUE.VALUE300)

                Glide.with(messageContactAvatar)
                    .load(img)
                    .optionalCircleCrop()
                    .placeholder(R.drawable.no_av_contacts)
                    .into(messageContactAvatar)
            }
        }
    }
}
