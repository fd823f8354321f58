/*
 * Feeds a RecyclerView of contacts from two lists: mContacts holds everything loaded, and data
 * holds what is shown, either all of mContacts or a name search over it. Loading merges,
 * de-duplicates and sorts into mContacts before copying into data, and each change redraws the
 * whole list.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.interfaces.IAction

class ContactsAdapter(private val context: Context, private val mContactIAction: IAction<UAContact>) : RecyclerView.Adapter<ContactsHolder>() {
    private val mContacts = ArrayList<UAContact>()
    private var data = ArrayList<UAContact>()

    fun clear() {
        mContacts.clear()
        data.clear()
        notifyDataSetChanged()
    }

    fun addAllToInternal(list: List<UAContact>) {
        // Appends rather than replaces, so call clear first to reload from scratch.
        mContacts.addAll(list)
        // A phone contact that the server matched (by name, as ApiPhoneBookJSONConverter matches) is shown once, as the user.
        val users = mContacts.filter { !it.isPhoneContact }.map { it.name }.toSet()
        mContacts.removeAll { it.isPhoneContact && it.name in users }
        when {
            // Sorting uses plain case-sensitive String order, so "bob" comes after "Zed".
            mContacts.size > 1 -> {
                mContacts.sortBy { it.name }
            }
        }
        restoreCurrentToInternal()
    }

    fun restoreCurrentToInternal() {
        data.clear()
        data.addAll(mContacts)
        notifyDataSetChanged()
    }

    /**
     * Case-insensitive substring match, so an empty str shows every contact; data becomes a new
     * list each time.
     */
    fun findInInternalFor(str: String) {
        data.clear()
        data = ArrayList(mContacts
                .filter {
                    it.name.toLowerCase().contains(str.toLowerCase())
                })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contacts_users, parent, false)
        return ContactsHolder(view, mContactIAction)
    }

    override fun onBindViewHolder(holder: ContactsHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
