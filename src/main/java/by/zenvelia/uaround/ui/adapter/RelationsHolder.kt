/*
 * Binds one Referral into a list row, showing its name, a referral-count badge when the count is
 * positive, and a circular avatar loaded with Glide. A tap anywhere on the root_rel view hands the
 * currently bound referral to the IReferralClick callback, so bind (or setReferral) has to run
 * before the row can report a useful click.
 */
package by.zenvelia.uaround.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.Referral
import by.zenvelia.uaround.interfaces.IReferralClick
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

class RelationsHolder(convertView: View, private val iReferralClick: IReferralClick): RecyclerView.ViewHolder(convertView), View.OnClickListener {
    /**
     * Stays null until bind or setReferral runs, and onClick passes it on unchecked, so a tap on a
     * never-bound row reports null.
     */
    private var referral: Referral? = null
    private val avatar: AppCompatImageView = convertView.findViewById(R.id.avatar)
    private val avatarR: View = convertView.findViewById(R.id.round_avatar)
    private val refRoot: LinearLayout = convertView.findViewById(R.id.ref_layout)
    private val name: TextView = convertView.findViewById(R.id.name)
    private val referrals: TextView = convertView.findViewById(R.id.referrals)

    init {
        // Only the root_rel child listens; taps on other parts of the item that consume touches
        // themselves will not reach onClick.
        convertView.findViewById<View>(R.id.root_rel).setOnClickListener(this)
    }

    fun setReferral(referral: Referral) {
        this.referral = referral
    }

    override fun onClick(view: View) {
        iReferralClick.onReferralClick(referral)
    }

    fun bind(user: Referral) {
        setReferral(user)
        name.text = (user.name)
        // A count of zero or less hides both the round marker and the count layout with INVISIBLE,
        // keeping their space, and leaves the old count text from a recycled row untouched; for
        // example, 3 shows "3", while 0 hides the badge.
        if (user.referrals > 0) {
            avatarR.visibility = View.VISIBLE
            referrals.text = (user.referrals.toString())
            refRoot.visibility = View.VISIBLE
        } else {
            avatarR.visibility = View.INVISIBLE
            refRoot.visibility = View.INVISIBLE
        }

        // The avatar is requested at 40 dp square and circle-cropped, with the no-avatar drawable
        // shown while loading.
        Glide.with(avatar)
                .load(user.avatar)
                .override(dpToPx(40), dpToPx(40))
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(avatar)


    }
}
