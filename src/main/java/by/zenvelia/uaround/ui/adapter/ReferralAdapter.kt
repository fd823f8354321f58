/*
 * Shows referrals in a RecyclerView: each row is inflated from item_referral and bound by
 * RelationsHolder with the click callback passed in. setData replaces all items and redraws the
 * list.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.Referral
import by.zenvelia.uaround.interfaces.IReferralClick

class ReferralAdapter (private val context: Context, private val size: Int,private val onClickListener: IReferralClick) : RecyclerView.Adapter<RelationsHolder>() {
    private val data: MutableList<Referral> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelationsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_referral, parent, false)
        // Every row gets the width passed as size, in pixels as LayoutParams expects, overriding
        // the width set in the layout XML.
        view.layoutParams.width = size
        return RelationsHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: RelationsHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<Referral>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Every position uses the same single row type.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
