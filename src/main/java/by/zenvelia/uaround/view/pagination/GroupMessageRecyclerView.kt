/*
 * Shows group comments, fetching older pages from ProfileHelper.getGroupComments when the user
 * overscrolls upward. The view is its own pagination listener. setAdapter clears the adapter,
 * stores the group and helper, then starts the first request, which scrolls to the newest comment
 * once it arrives. The isRequesting flag keeps one request in flight at a time, and both callbacks
 * reset it. onOverScroll must not run before setAdapter, since it reads the lateinit adapter and
 * helper.
 */
package by.zenvelia.uaround.view.pagination

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupMessageUAround
import by.zenvelia.uaround.interfaces.IPaginationListener
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.GroupCommentsResponse
import by.zenvelia.uaround.ui.adapter.GroupMessageAdapter
import by.zenvelia.uaround.utils.Enums

class GroupMessageRecyclerView : OverScrollRecyclerView, IPaginationListener {

    private lateinit var profileHelper: ProfileHelper
    private var groupID: Int = 0
    /**
     * True from sending a request until its success or error callback; overscrolls in between are
     * ignored.
     */
    private var isRequesting: Boolean = false
    /**
     * Set when a request starts with an empty list, so the first successful page ends with a
     * scroll to the bottom.
     */
    private var isFirstLaunch = false
    private lateinit var groupMessageAdapter: GroupMessageAdapter

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addItemDecoration(GroupItemDecorator(context.resources))
        setLayoutManager(
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false),
            OVERSCROLL_TYPE.UP, this
        )
    }

    /**
     * Fields are assigned before onOverScroll because the request reads groupID, profileHelper and
     * groupMessageAdapter.
     */
    fun setAdapter(adapter: GroupMessageAdapter, groupID: Int, profileHelper: ProfileHelper) {
        adapter.clear()
        super.setAdapter(adapter)
        this.groupID = groupID
        this.profileHelper = profileHelper
        groupMessageAdapter = adapter
        onOverScroll()
    }

    override fun onOverScroll() {
        if (!isRequesting) {
            isRequesting = true
            var afterId: String? = null
            // The first request sends a null afterId; later ones send the ID of the top (oldest)
            // item, or null if that item is not a GroupMessageUAround.
            if (groupMessageAdapter.data.isEmpty()) isFirstLaunch = true
            else afterId = (groupMessageAdapter.data[0] as? GroupMessageUAround)?.groupMessageID
            profileHelper.getGroupComments(groupID, afterId,
                object : Callback<GroupCommentsResponse> {
                    override fun onSuccess(result: GroupCommentsResponse) {
                        isRequesting = false
                        val comments = result.comments
                        // A null or empty page calls setLastPage, marking the history as complete.
                        if (!comments.isNullOrEmpty()) {
                            val size = comments.size
                            // Each comment is prepended, so the page appears in reverse order: [a,
                            // b, c] becomes c, b, a above the existing rows.
                            for (i in 0 until size) {
                                // A comment that fails to convert is logged and skipped, and the
                                // rest of the page is still inserted.
                                try {
                                    groupMessageAdapter.data.add(
                                        0,
                                        GroupMessageUAround(profileHelper, comments[i])
                                    )
                                    groupMessageAdapter.notifyItemInserted(0)
                                } catch (e: Exception) {
                                    UaroundApplication.LOG(
                                        Enums.LOG_TYPE.WEB_API, "ERROR", "Warning, extremely high " +
                                                "level of bad format in message: " + comments[i]
                                    )
                                }
                            }
                        } else setLastPage()
                        if (isFirstLaunch) {
                            isFirstLaunch = false
                            // Jumps to the last position so the first load opens on the newest
                            // comment.
                            scrollToPosition(groupMessageAdapter.itemCount - 1)
                        }
                    }

                    override fun onError(throwable: ExceptionWrapper) {
                        // Only the flag is cleared, so the next overscroll retries; isFirstLaunch
                        // stays set, so a later success still scrolls.
                        isRequesting = false
                    }
                }
            )
        }
    }

    private class GroupItemDecorator(res: Resources) : RecyclerView.ItemDecoration() {
        /**
         * 50 dp below the last item and 20 dp above the first, converted to pixels for this
         * screen.
         */
        var spaceBot = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 50f, res.displayMetrics
        ).toInt()
        var spaceTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, res.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Because of the else-if, a lone item that is both first and last gets only the bottom
            // padding.
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                outRect.bottom = spaceBot
            } else if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spaceTop
            }
        }
    }
}
