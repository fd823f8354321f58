package by.zenvelia.uaround.view.swipe.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter whose rows hold a SwipeLayout; getSwipeLayoutResourceId names its id in each row.
 */
abstract class RecyclerSwipeAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun getSwipeLayoutResourceId(position: Int): Int
}
