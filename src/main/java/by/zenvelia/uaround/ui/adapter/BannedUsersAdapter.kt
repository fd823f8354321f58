/*
 * Keeps a flat mixed list in which each String is a section header and the Users after it belong
 * to that section. Each row's view type comes from the element's class: 1 for a header, 0 for a
 * user. Callers fill the list in display order with addItem and addItems, which do not notify the
 * adapter, so the caller must refresh it after filling. userUnbaned both edits the list and
 * redraws it.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.User
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.interfaces.IAction
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

/**
 * Block list: section headers (String) followed by blocked users (User). A tap on a user goes to
 * the listener; userUnbaned removes the user, and the header of a section left empty.
 */
class BannedUsersAdapter(private val context: Context, private val listener: IAction<User>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Any>()

    fun addItem(header: String) {
        items.add(header)
    }

    fun addItems(users: List<Any>) {
        items.addAll(users)
    }

    fun userUnbaned(user: User) {
        // Users are matched by objectID, not by reference, so a different User instance with the
        // same id still finds the row.
        val index = items.indexOfFirst { it is User && it.objectID == user.objectID }
        if (index < 0) return
        items.removeAt(index)
        // After the removal, index points at whatever followed the user. A header before it with
        // no User at index means the section is now empty. Example: [A, u1, B, u2] minus u2 leaves
        // [A, u1, B]; getOrNull(3) is null and B is a String, so B goes too. In [A, u1, u3],
        // removing u1 keeps A because u3 is a User.
        if (items.getOrNull(index - 1) is String && items.getOrNull(index) !is User) items.removeAt(index - 1)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = if (items[position] is String) 1 else 0

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Header rows reuse the platform's one-line list layout in an anonymous holder;
        // onBindViewHolder fills its text1.
        return if (viewType == 1) object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}
        else UserHolder(inflater.inflate(R.layout.item_contacts_users, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Relies on the view type matching the element: only users get a UserHolder, so each cast
        // holds.
        if (holder is UserHolder) holder.bind(item as User)
        else holder.itemView.findViewById<TextView>(android.R.id.text1).text = item as String
    }

    inner class UserHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.iv_ava_user_contacts)
        private val name: TextView = view.findViewById(R.id.tv_user_name_contacts)
        /**
         * Set in bind, so the click listener reports the user last bound to this recycled holder.
         */
        private lateinit var user: User

        init {
            // The contact row layout is shared, and these extra views are hidden with INVISIBLE,
            // which still keeps their space.
            view.findViewById<View>(R.id.iv_u).visibility = View.INVISIBLE
            view.findViewById<View>(R.id.round_avatar).visibility = View.INVISIBLE
            view.findViewById<View>(R.id.ll_block).setOnClickListener { listener.response(user) }
        }

        fun bind(user: User) {
            this.user = user
            name.text = user.name
            Glide.with(avatar).load(user.avatar?.getUrl(WebImage.RESIZE_VALUE.VALUE200))
                .override(dpToPx(58), dpToPx(58))
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(avatar)
        }
    }
}
