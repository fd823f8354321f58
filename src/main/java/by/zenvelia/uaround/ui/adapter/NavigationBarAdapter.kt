/*
 * Binds a fixed list of ButtonMenuType items to one row layout and picks per MENU_TYPE what else
 * the row shows. Selection state lives in the SelectableMenuItem objects themselves, so
 * setCheckedAndClick changes those objects and then redraws every row. Clicks go to the listener
 * set on each row view in onCreateViewHolder; that listener receives only the view.
 * setCheckedAndClick is the method that marks a row and runs its item's onClick.
 */
package by.zenvelia.uaround.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.menu.ButtonMenuType
import by.zenvelia.uaround.entity.menu.SelectableMenuItem
import by.zenvelia.uaround.utils.Enums.MENU_TYPE
import by.zenvelia.uaround.ui.adapter.chat.dpToPx

import com.bumptech.glide.Glide

/**
 * Drawer rows by MENU_TYPE: PROFILE shows the user's avatar and name; CLICKABLE an icon and a
 * label (checked while its section shows); CLICKABLE_MESSAGE_COUNTER also the unread messages;
 * BALANCE also the coin balance; BUTTON only a label. Every row reports clicks to the listener.
 */
class NavigationBarAdapter(
    private val activity: Activity,
    private val ph: ProfileHelper,
    private val items: List<ButtonMenuType>,
    private val listener: View.OnClickListener
) : RecyclerView.Adapter<NavigationBarAdapter.MenuHolder>() {

    /** Checks the row (if it is selectable) and runs its action. */
    fun setCheckedAndClick(position: Int) {
        // A position outside the list is ignored.
        val item = items.getOrNull(position) ?: return
        // A profile row also resets the selection even when it is not selectable. Every
        // SelectableMenuItem then compares unequal and ends unselected.
        if (item is SelectableMenuItem || item.type == MENU_TYPE.PROFILE) {
            // Afterwards at most one item is selected: the clicked one, when it is selectable.
            items.forEach { (it as? SelectableMenuItem)?.isSelected = it === item }
        }
        // The item's action runs before the redraw, so rows are rebound after it.
        item.onClick()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_navigation_bar, parent, false)
        // The listener is attached once per created view, not on each bind.
        view.setOnClickListener(listener)
        return MenuHolder(view)
    }

    override fun onBindViewHolder(holder: MenuHolder, position: Int) = holder.bind(items[position])

    inner class MenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.icon)
        private val text: TextView = view.findViewById(R.id.text)
        private val counter: TextView = view.findViewById(R.id.counter)

        fun bind(item: ButtonMenuType) {
            text.text = item.text
            icon.visibility = if (item.type == MENU_TYPE.BUTTON) View.GONE else View.VISIBLE
            // Clears any earlier Glide request on a recycled icon, so a pending avatar load cannot
            // overwrite another row's icon. Only the profile row skips this, since it starts a new
            // load below.
            if (item.type != MENU_TYPE.PROFILE) Glide.with(icon).clear(icon)
            (item as? SelectableMenuItem)?.let {
                icon.setImageResource(it.iconRes)
                itemView.isSelected = it.isSelected
            }
            // An exception while reading the profile or database hides the counter instead of
            // failing the bind.
            val count: String? = try {
                when (item.type) {
                    MENU_TYPE.PROFILE -> {
                        // The profile row shows the current profile name in place of the item
                        // text.
                        text.text = ph.getCurrentProfileName()
                        Glide.with(icon).load(ph.getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE200))
                            .override(dpToPx(56), dpToPx(56))
                            .optionalCircleCrop()
                            .placeholder(R.drawable.no_av_contacts)
                            .into(icon)
                        null
                    }
                    // The balance is always shown, including 0.
                    MENU_TYPE.BALANCE -> ph.getCurrentProfileBalance().toString()
                    MENU_TYPE.CLICKABLE_MESSAGE_COUNTER -> {
                        val db = DBHelper.getInstance(ph.getCurrentProfileId())
                        // Runs one query per user with messages each time this row binds. Zero
                        // becomes null so the counter hides. Example: unread counts 2 and 0 give
                        // "2"; all zeros give no counter.
                        db.getAllUsersThatHaveMessages()
                            .sumOf { ChatAdapter.unreadCount(db.getTwentyMessagesByProfileIDFromMS(it, Long.MAX_VALUE)) }
                            .takeIf { it > 0 }?.toString()
                    }
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
            counter.text = count
            counter.visibility = if (count == null) View.GONE else View.VISIBLE
        }
    }
}
