/*
 * Holds the photo messages for a viewer and binds each one to a PhotosHolder. setData replaces the
 * list, updateData prepends a batch and updateDataLast appends one, and each call redraws the
 * whole list.
 */
package by.zenvelia.uaround.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.MessageUAround

class PhotosAdapter : RecyclerView.Adapter<PhotosHolder>() {
    private val data: MutableList<MessageUAround> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotosHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_single_photo, parent, false)
        return PhotosHolder(view)
    }

    override fun onBindViewHolder(holder: PhotosHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<MessageUAround>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun updateData(update: List<MessageUAround>) {
        // Prepending shifts existing items, so a position read before this call now points
        // update.size items later.
        data.addAll(0, update)
        notifyDataSetChanged()
    }

    fun updateDataLast(update: List<MessageUAround>) {
        data.addAll(update)
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range position, for example pos 5
     * with 5 items.
     */
    fun getVisibleMessage(pos: Int): MessageUAround? {
        return if (pos >= 0 && data.size > pos) data[pos]
        else null
    }

    /**
     * Returns null when the list is empty.
     */
    fun getLastVisibleMessage(): MessageUAround? {
        return if (data.size > 0) data[data.size - 1]
        else null
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
