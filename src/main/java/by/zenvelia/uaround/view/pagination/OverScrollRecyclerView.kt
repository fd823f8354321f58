package by.zenvelia.uaround.view.pagination

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.interfaces.IPaginationListener

/**
 * RecyclerView that asks its listener for more items when the list is dragged at, or scrolled to,
 * its end: the top for UP, the bottom for DOWN. setLastPage stops the requests.
 */
open class OverScrollRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    enum class OVERSCROLL_TYPE { UP, DOWN }

    private var type = OVERSCROLL_TYPE.DOWN
    private var listener: IPaginationListener? = null
    private var lastPage = false
    private var atEnd = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_DRAGGING) checkEnd(true)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) checkEnd(false)
            }
        })
    }

    fun setLayoutManager(layout: LayoutManager, type: OVERSCROLL_TYPE, listener: IPaginationListener) {
        this.layoutManager = layout
        this.type = type
        this.listener = listener
    }

    fun setLastPage() {
        lastPage = true
    }

    // A drag at the end always asks; a scroll asks once on reaching the end.
    private fun checkEnd(dragged: Boolean) {
        val end = !canScrollVertically(if (type == OVERSCROLL_TYPE.UP) -1 else 1)
        if (end && (dragged || !atEnd) && !lastPage) listener?.onOverScroll()
        atEnd = end
    }
}
