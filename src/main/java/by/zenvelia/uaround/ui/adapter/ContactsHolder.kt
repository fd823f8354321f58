/*
 * Binds one contact row: the name, a circular avatar loaded with Glide, and two extra views shown
 * only for non-phone contacts. A tap anywhere on ll_block passes the bound contact to the listener
 * that ContactsAdapter supplies.
 */
package by.zenvelia.uaround.ui.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.interfaces.IAction
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

class ContactsHolder(convertView: View, private val mClickListener: IAction<UAContact>) : RecyclerView.ViewHolder(convertView), View.OnClickListener {
    private val mIvAvaUserContacts: ImageView = convertView.findViewById(R.id.iv_ava_user_contacts)
    private val mIvUaround: ImageView = convertView.findViewById(R.id.iv_u)
    private val mTvUserNameContacts: TextView = convertView.findViewById(R.id.tv_user_name_contacts)
    private val avatarR:ImageView = convertView.findViewById(R.id.round_avatar)
    /**
     * Set by bind; a click before the first bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var mContact: UAContact

    init {
        convertView.findViewById<View>(R.id.ll_block).setOnClickListener(this)
    }


    internal fun bind(contact: UAContact) {
        mContact = contact
        val avatar = contact.avatar
        // Turns & into > and ! into <, so "!b&Ann!/b&" becomes "<b>Ann</b>", which Html.fromHtml
        // then renders in bold.
        val name = contact.name.replace("&",">").replace("!","<")
        mTvUserNameContacts.text = Html.fromHtml(name)
        // The image is sized to 58dp square and cropped to a circle, with no_av_contacts shown
        // while it loads.
        Glide.with(mIvAvaUserContacts).load(avatar)
                .override(58.dpToPx(), 58.dpToPx())
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(mIvAvaUserContacts)
        // Both branches set visibility, because a recycled holder keeps the previous row's state.
        if (contact.isPhoneContact()) {
            avatarR.visibility = View.INVISIBLE
            mIvUaround.visibility = View.INVISIBLE
        }else{
            avatarR.visibility = View.VISIBLE
            mIvUaround.visibility = View.VISIBLE
        }
    }

    override fun onClick(v:View) {
        mClickListener.response(mContact)
    }
}
