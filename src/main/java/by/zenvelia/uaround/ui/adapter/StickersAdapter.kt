/*
 * Shows a mixed list in which each Sticker becomes an ImageView cell and anything else becomes a
 * centred TextView row. Holders are bare anonymous ones, and all filling happens in
 * onBindViewHolder. The adapter keeps a reference to the caller's mutable list rather than a copy,
 * so the caller must notify the adapter after changing it.
 */
package by.zenvelia.uaround.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.entity.Sticker
import by.zenvelia.uaround.entity.StickerTableHeader
import by.zenvelia.uaround.interfaces.RecyclerViewStickerClick
import by.zenvelia.uaround.ui.adapter.chat.dpToPx
import by.zenvelia.uaround.utils.StickerManager

/**
 * Sticker table: Sticker items are square cells of cellSize px (view type 0) that report taps;
 * StickerTableHeader items are full-width "title - price" rows (view type 1).
 */
class StickersAdapter(
    private val context: Context,
    private val click: RecyclerViewStickerClick,
    private val cellSize: Int,
    private val items: MutableList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any element that is not a Sticker is given the header type.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is Sticker) 0 else 1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 0) {
            ImageView(context).apply {
                // cellSize is in pixels; the 8 dp padding is taken from inside that square.
                layoutParams = RecyclerView.LayoutParams(cellSize, cellSize)
                val pad = dpToPx(8)
                setPadding(pad, pad, pad, pad)
            }
        } else {
            TextView(context).apply {
                // Header rows span the full width and take the height of their text.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER
                val pad = dpToPx(12)
                setPadding(pad, pad, pad, pad)
            }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // Both the item and the view are type-checked. An element of any other class leaves the
        // recycled view unchanged.
        if (item is Sticker && view is ImageView) {
            // The drawable resource comes from StickerManager by the sticker's id.
            view.setImageResource(StickerManager.getStickerByMessageValue(item.id))
            // The listener is reset on each bind, so a recycled cell reports the sticker it now
            // shows.
            view.setOnClickListener { click.onItemClick(item) }
        } else if (item is StickerTableHeader && view is TextView) {
            // Example: title "Cats" and price 10 give "Cats - 10".
            view.text = "${item.title} - ${item.price}"
        }
    }
}
