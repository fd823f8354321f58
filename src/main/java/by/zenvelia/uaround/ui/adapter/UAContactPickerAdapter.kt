/*
 * Holds its own copy of the contacts plus a set of selected positions. Selection is kept by
 * position, not by contact, so setData clears it along with the data. A row click toggles that
 * position and redraws only that row. bind then tints the row from the set.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

/**
 * Contacts to pick from: a tap toggles a row's selection (shown tinted); getSelected returns the
 * picked contacts in list order.
 */
class UAContactPickerAdapter(private val context: Context) : RecyclerView.Adapter<UAContactPickerAdapter.PickHolder>() {

    private val data = ArrayList<UAContact>()
    /**
     * Positions into data; they are valid only for the list loaded by the last setData.
     */
    private val selected = HashSet<Int>()

    fun setData(list: List<UAContact>) {
        data.clear()
        data.addAll(list)
        selected.clear()
        notifyDataSetChanged()
    }

    /**
     * filterIndexed returns contacts in list order, not tap order. Example: tapping rows 3 then 0
     * gives contacts 0 and 3.
     */
    fun getSelected(): List<UAContact> = data.filterIndexed { i, _ -> selected.contains(i) }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickHolder =
        PickHolder(LayoutInflater.from(context).inflate(R.layout.item_contacts_users, parent, false))

    override fun onBindViewHolder(holder: PickHolder, position: Int) = holder.bind(data[position], position)

    inner class PickHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.iv_ava_user_contacts)
        private val name: TextView = view.findViewById(R.id.tv_user_name_contacts)

        init {
            view.findViewById<View>(R.id.ll_block).setOnClickListener {
                // The position is read at click time, so the toggle hits the row's current place
                // in the list.
                val position = adapterPosition
                // remove returns false when the position was not selected, in which case it is
                // added. One call therefore toggles.
                if (!selected.remove(position)) selected.add(position)
                notifyItemChanged(position)
            }
        }

        fun bind(contact: UAContact, position: Int) {
            name.text = contact.name
            // Unselected rows are set back to transparent, so a recycled view does not keep an
            // earlier tint.
            itemView.setBackgroundColor(if (selected.contains(position)) SELECTED else Color.TRANSPARENT)
            Glide.with(avatar).load(contact.avatar)
                .override(dpToPx(58), dpToPx(58))
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(avatar)
        }
    }

    private companion object {
        /**
         * Translucent blue: alpha 60 of 255.
         */
        val SELECTED = Color.argb(60, 0, 150, 255)
    }
}
