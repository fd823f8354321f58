/*
 * Shows chat messages and loads older ones from the local database when the user overscrolls past
 * the top. Setting an adapter installs a vertical linear layout with an upward overscroll listener
 * and a decoration that pads the last item. setProfileHelper must be called before the first
 * overscroll, because the listener reads the lateinit profileHelper. Fetched messages are inserted
 * directly into the adapter's list from the top.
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

import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.interfaces.IPaginationListener
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.adapter.chat.ChatMessageAdapter

class ChatMessageRecyclerView(context: Context, attrs: AttributeSet) :
    OverScrollRecyclerView(context, attrs) {

    private lateinit var profileHelper: ProfileHelper

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
        // Any adapter other than ChatMessageAdapter, including null, makes this cast throw.
        val chatAdapter = adapter as ChatMessageAdapter
        setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false),
            OVERSCROLL_TYPE.UP,
            object : IPaginationListener {
                override fun onOverScroll() {
                    // The oldest shown message's createdAt is the paging cursor, so nothing is
                    // fetched while the list is empty; a null data list throws here.
                    if (chatAdapter.data!!.size > 0) {
                        val oldest: MessageUAround? = chatAdapter.data?.get(0)

                        // Reads from the current profile's database for the chat held in
                        // ChatActivity.currentChatObjectID, keyed by the oldest message's
                        // timestamp.
                        val messagesFromMS = DBHelper.getInstance(profileHelper.getCurrentProfileId())
                            .getTwentyMessagesByProfileIDFromMS(
                                ChatActivity.currentChatObjectID, oldest!!.createdAt
                            )

                        // An empty result calls setLastPage, marking the history as fully loaded.
                        if (messagesFromMS.size == 0) setLastPage()
                        else
                            for (message in messagesFromMS) {
                                // Each message goes to position 0, so the result's order is
                                // reversed on screen: a list [a, b, c] ends up as c, b, a above
                                // the older rows.
                                chatAdapter.data?.add(0, message)
                                chatAdapter.notifyItemInserted(0)
                            }
                    }
                }
            })
        addItemDecoration(ChatItemDecorator(context.resources))
    }

    fun setProfileHelper(profileHelper: ProfileHelper) {
        this.profileHelper = profileHelper
    }

    private class ChatItemDecorator(res: Resources) : RecyclerView.ItemDecoration() {
        /**
         * 50 dp converted to pixels, for example 100 px on a density-2 screen.
         */
        var space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 50f, res.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {

            // Only the last adapter position gets padding, so the newest message sits 50 dp above
            // the list's bottom edge.
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                outRect.bottom = space
            }
        }
    }
}
