/*
 * Shows an age-range seek bar above a list of users and refills the list whenever a thumb is
 * released. Each search fetches users with an empty filter map and filters them on the device: the
 * current user and anyone outside the chosen age range are dropped, and the rest become UAContact
 * rows. The running search is held in a SerialDisposable, so starting a new one disposes the
 * previous one, and destroying the view disposes whatever is still pending.
 */
package by.zenvelia.uaround.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.User
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.interfaces.IAction
import by.zenvelia.uaround.ui.activity.ProfileActivity
import by.zenvelia.uaround.ui.adapter.ContactsAdapter
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.view.mitsekbar.AgeSeekBar
import by.zenvelia.uaround.view.mitsekbar.ISeekBarGestureListener
import by.zenvelia.uaround.view.mitsekbar.UaroundDraggable

import dagger.android.support.AndroidSupportInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import javax.inject.Inject

/**
 * Familiarity section: the users of the public search (GET /api/v1/users/search) whose age is in
 * the range chosen on the seek bar. A tap opens the user's profile.
 */
class RelationshipFragment : Fragment(), ISeekBarGestureListener {

    @Inject
    lateinit var profileHelper: ProfileHelper

    private lateinit var seekBar: AgeSeekBar
    private lateinit var adapter: ContactsAdapter
    private val search = SerialDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        seekBar = AgeSeekBar(ctx, null)
        seekBar.add(UaroundDraggable(FROM, 0f))
        seekBar.add(UaroundDraggable(TO, 1f))
        seekBar.gestureListener = this
        // Rows are opened by objectID, the same id the filter compares against the current
        // profile.
        adapter = ContactsAdapter(ctx, IAction<UAContact> { ProfileActivity.startActivityWithID(context, profileHelper, it.objectID) })
        val list = RecyclerView(ctx)
        list.layoutManager = LinearLayoutManager(ctx)
        list.adapter = adapter
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.addView(seekBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first search runs once the view exists, with the thumbs at their initial positions.
        searchUsers()
    }

    override fun onDestroyView() {
        // Disposing here stops a result from reaching the adapter after the view is gone.
        search.set(null)
        super.onDestroyView()
    }

    private fun searchUsers() {
        val a = seekBar.getValue(FROM).toInt()
        val b = seekBar.getValue(TO).toInt()
        // The thumbs can cross, so the bounds are put in order first: FROM at 40 and TO at 25 give
        // the range 25..40, with both ends included.
        val ages = Math.min(a, b)..Math.max(a, b)
        // If the current id cannot be read, the empty string is used instead, and then only users
        // with an empty objectID are left out as oneself.
        val myId = try { profileHelper.getCurrentProfileId() } catch (e: Exception) { "" }
        search.set(profileHelper.getUsers(HashMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                adapter.clear()
                // The adapter was just cleared, so each response replaces the rows rather than
                // appending to them. A missing users or data block gives an empty list.
                adapter.addAllToInternal(response.users?.data.orEmpty().filter { it.objectID != myId && age(it) in ages }.map {
                    UAContact(it.name ?: "", it.avatar?.getUrl(WebImage.RESIZE_VALUE.VALUE200), it.objectID)
                })
            }, {
                if (context != null) Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
            }))
    }

    /**
     * birthday is in seconds and is scaled to milliseconds. A missing birthday counts as 0, the
     * start of the epoch, and the age is computed from there.
     */
    private fun age(user: User): Int =
        Utils.calculateAge(Calendar.getInstance().apply { timeInMillis = (user.birthday ?: 0) * 1000 })

    /**
     * Only releasing a thumb starts a search. Moves and focus changes are ignored, so dragging
     * does not send a request at every step.
     */
    override fun onSeekbarItemReleased(tag: String, leftValue: Float) = searchUsers()

    override fun onSeekbarItemMoved(tag: String, leftValue: Float) {}

    override fun onSeekbarItemFocused(tag: String, leftValue: Float) {}

    private companion object {
        const val FROM = "from"
        const val TO = "to"
    }
}
