/*
 * Drives the groups screens end to end against the test server: creating a group with images,
 * finding, subscribing, posting and leaving, paging a feed, deleting and blocking from it, and
 * paying to raise a group. Other users act straight on the server through Peer REST calls, while
 * the app user works through MainActivity's drawer, the group tabs and GroupActivity, and results
 * are checked on screen and on the server. GroupSteps holds the upload and activity-result steps
 * that GalleryTest also uses; every wait goes through Drive.until, which idles the main looper
 * between checks.
 */
package by.zenvelia.uaround

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.ui.activity.BlackListActivity
import by.zenvelia.uaround.ui.activity.EditGroupActivity
import by.zenvelia.uaround.ui.activity.GroupActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.UpGroupActivity
import by.zenvelia.uaround.ui.adapter.GroupMessageAdapter
import by.zenvelia.uaround.ui.fragment.group.AbstractGroupFragment
import by.zenvelia.uaround.ui.fragment.group.GroupFragment
import by.zenvelia.uaround.ui.fragment.group.GroupMineFragment
import by.zenvelia.uaround.ui.fragment.group.GroupOtherFragment
import by.zenvelia.uaround.ui.fragment.group.GroupSubsFragment
import by.zenvelia.uaround.view.swipe.SwipeLayout
import by.zenvelia.uaround.entity.message.BodyMessage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Base of the groups REST paths the peers call; helpers append a path to it.
 */
private const val UDS = "https://uds.api.backend.example/api/v1/"

/** Test steps shared by GroupsTest and GalleryTest. */
internal object GroupSteps {
    /** A multipart upload of a file as the peer, the way the app's uploads send it (part "file"). */
    fun upload(peer: Peer, url: String, file: File): JSONObject {
        // A form with the single part "file", typed image/jpeg.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file)).build()
        // The peer's token goes into the Authorization header as it is, with no scheme prefix.
        val request = Request.Builder().url(url).header("Authorization", peer.token).post(body).build()
        // Runs synchronously on the test thread and parses the whole body as JSON; use closes the
        // response.
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body()!!.string()) }
    }

    /** Hands the result of a finished child activity back to the activity (or fragment) that started it. */
    fun returnResult(host: Activity, started: Intent, child: Activity) {
        // The child's result is read only once it has finished.
        Drive.until("the child to finish") { child.isFinishing }
        shadowOf(host).receiveResult(started, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // The condition holds at once, so this only idles the main looper once for the host to
        // handle the result.
        Drive.until("the result") { true }
    }

    /** Answers a photo pick that the activity started by tapping view id with the given file. */
    fun pickPhoto(activity: Activity, id: Int, file: File) {
        // Cleared so nextStarted returns the picker that the tap starts.
        Drive.drainStarted()
        Drive.click(activity, id)
        shadowOf(activity).receiveResult(Drive.nextStarted(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // A null latest dialog is not equal to false, so this waits until a dialog has appeared
        // and been dismissed, marking the upload's end.
        Drive.until("the upload") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }
}

@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    /**
     * Drawer position 4 is the groups section; its holder exists only once the drawer is laid out,
     * hence the wait.
     */
    private fun openGroups(main: MainActivity): GroupFragment {
        val drawer = main.findViewById<RecyclerView>(R.id.left_drawer)
        Drive.until("the drawer") { drawer.findViewHolderForAdapterPosition(4) != null }
        drawer.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        var groups: GroupFragment? = null
        Drive.until("the groups screen") {
            groups = main.supportFragmentManager.fragments.filterIsInstance<GroupFragment>().firstOrNull()
            groups?.view != null
        }
        return groups!!
    }

    /**
     * Finds the tab of type T among the group screen's child fragments and waits until it exists
     * and has a view.
     */
    private inline fun <reified T : AbstractGroupFragment> tab(groups: GroupFragment): T {
        var tab: T? = null
        Drive.until("the tab ${T::class.simpleName}") {
            tab = groups.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
            tab?.view != null
        }
        return tab!!
    }

    /**
     * Reads the adapter's data, so rows that are not laid out count too.
     */
    private fun names(tab: AbstractGroupFragment) = tab.adapter.data.map { it.name }

    private fun feed(group: GroupActivity) = group.findViewById<RecyclerView>(R.id.messages)

    /**
     * The data runs from oldest to newest post, as the paging checks below show.
     */
    private fun posts(group: GroupActivity) = (feed(group).adapter as GroupMessageAdapter).data

    private fun text(m: MessageUAround) = (m.messageBody as BodyMessage).messageText

    /**
     * Clicks a button of the latest dialog, then idles the looper once for its handler to run.
     */
    private fun dialogButton(button: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        Drive.until("the dialog to close") { true }
    }

    /** The laid-out row at pos of a list. */
    private fun row(list: RecyclerView, pos: Int): View {
        // Scrolling first is needed because a holder exists only for laid-out positions.
        list.scrollToPosition(pos)
        Drive.until("row $pos") { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps a group row of a tab (the row's surface, or the given button), after any started activity is forgotten. */
    private fun tapGroup(tab: AbstractGroupFragment, button: Int = 0) {
        Drive.drainStarted()
        // Always the first row of the tab's list, which each caller expects to be the group under
        // test.
        val row = row(tab.view!!.findViewById(R.id.my_groups), 0)
        (if (button == 0) row.findViewById<SwipeLayout>(R.id.swipe).surfaceView else row.findViewById(button)).performClick()
    }

    /** Taps the delete mark on the feed row at pos. */
    private fun deleteMark(group: GroupActivity, pos: Int) {
        // Asserted visible first, so a hidden mark fails here rather than as a click that does
        // nothing.
        val mark = row(feed(group), pos).findViewById<View>(R.id.delete_subj)
        assertEquals(View.VISIBLE, mark.visibility)
        mark.performClick()
    }

    private fun comments(peer: Peer, id: Int) = peer.rest("GET", UDS + "groups/comments/$id").getJSONArray("comments")

    /**
     * Index 0 is read as the newest comment; optJSONObject gives null for an empty list, which the
     * waits treat as not posted yet.
     */
    private fun newest(peer: Peer, id: Int) = comments(peer, id).optJSONObject(0)?.getJSONObject("comment")

    private fun followers(peer: Peer, id: Int) = peer.rest("GET", UDS + "groups/$id").getJSONObject("data").getInt("follower")

    private fun searchItem(main: MainActivity) = main.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(R.id.action_search)

    /**
     * With submit false the search runs from the query-change path, not from a submit.
     */
    private fun search(main: MainActivity, query: String) {
        val item = searchItem(main)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, false)
    }

    @Test
    fun groupWithAvatarIsFoundJoinedPostedToAndItsFeedReadPageByPage() {
        Drive.readyUser("+375292600001", "Olga")
        Drive.drainStarted()
        val main = Drive.launch(MainActivity::class.java)
        val groups = openGroups(main)
        val mine = tab<GroupMineFragment>(groups)
        Drive.until("the create button") { mine.view!!.findViewById<View>(R.id.create_group).visibility == View.VISIBLE }
        mine.view!!.findViewById<View>(R.id.create_group).performClick()
        val createIntent = Drive.nextStarted()
        val edit = Drive.launch<EditGroupActivity>(createIntent)
        GroupSteps.pickPhoto(edit, R.id.iv_add_group_image, Drive.jpeg("avatar.jpg"))
        GroupSteps.pickPhoto(edit, R.id.iv_add_back_image, Drive.jpeg("back.jpg"))
        Drive.type(edit, R.id.et_group_name, "Chess club 26")
        Drive.type(edit, R.id.et_about_group, "Blitz on Fridays")
        Drive.type(edit, R.id.et_tags, "#chess,#blitz")
        shadowOf(edit).clickMenuItem(R.id.group_create)
        // The group is only created once main receives the editor's result.
        GroupSteps.returnResult(main, createIntent, edit)
        Drive.until("my group on the Mine tab") { names(mine) == listOf("Chess club 26") }

        // a second user finds it by search, subscribes and posts
        val peer = Peer("+375292600002", "Petr")
        // Exactly one group matches the peer's search, and a non-empty avatar filename shows the
        // picked avatar was uploaded.
        val found = peer.rest("GET", UDS + "groups?q=chess").getJSONArray("data")
        assertEquals(1, found.length())
        val group = found.getJSONObject(0)
        assertTrue(group.getJSONObject("avatar").getString("filename").isNotEmpty())
        val id = group.getInt("ID")
        assertEquals(200, peer.rest("POST", UDS + "groups/subscribe/$id", JSONObject()).getInt("code"))
        // t marks the post's kind: 1 for text, 2 for an image whose URL is d.
        fun post(d: Any, t: Int) = peer.rest("POST", UDS + "groups/comments/$id",
                JSONObject().put("comment", JSONObject().put("d", d).put("t", t)))
        // 28 old posts, one greeting and one image make 30 posts in all.
        for (i in 1..28) post("old $i", 1)
        post("Hello from Petr", 1)
        val photo = GroupSteps.upload(peer, "https://uis.api.backend.example/api/v1/comments", Drive.jpeg("peer.jpg"))
        // The image URL is joined from host, dirname, filename, a dot and the extension.
        val url = "https://" + photo.getString("host") + photo.getString("dirname") + photo.getString("filename") + "." + photo.getString("extension")
        post(url, 2)

        // the owner opens the group from the Mine tab and reads the newest page
        tapGroup(mine)
        val feedIntent = Drive.nextStarted()
        val feedScreen = Drive.launch<GroupActivity>(feedIntent)
        // A page holds 25 posts: the newest 25 of 30, so the greeting and the image are the last
        // two.
        Drive.until("the first page") { posts(feedScreen).size == 25 }
        val last = posts(feedScreen).takeLast(2)
        assertEquals("Hello from Petr", text(last[0]))
        assertEquals(MessageUAround.CONTENT.IMAGE, last[1].content)
        assertTrue(Drive.texts(feed(feedScreen)).contains("Hello from Petr"))

        // scrolling up brings the older posts
        feed(feedScreen).scrollBy(0, -100000)
        Drive.until("the older page") { posts(feedScreen).size == 30 }
        assertEquals("old 1", text(posts(feedScreen)[0]))

        // the owner posts, sees the own post on reopening, and deletes it
        Drive.type(feedScreen, R.id.message, "Welcome all")
        Drive.click(feedScreen, R.id.send_message)
        Drive.until("the post on the server") { newest(peer, id)?.getString("d") == "Welcome all" }
        // Relaunched with the same intent so a fresh feed shows the own post: the newest 25 of 31,
        // ending at index 24.
        val again = Drive.launch<GroupActivity>(feedIntent)
        Drive.until("the feed again") { posts(again).size == 25 }
        assertEquals(MessageUAround.TYPE.FROM_ME, posts(again).last().type)
        deleteMark(again, 24)
        // Confirm deletes the own post, after which the image is the newest comment again.
        dialogButton(R.id.confirm)
        Drive.until("the own post to go") { posts(again).none { text(it) == "Welcome all" } }
        assertEquals(url, newest(peer, id)!!.getString("d"))

        // blocking the poster from his post
        deleteMark(again, posts(again).indexOfFirst { text(it) == "Hello from Petr" })
        dialogButton(R.id.cancel)
        Drive.until("the block") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.user_blocked) }
        val blocked = Drive.launch(BlackListActivity::class.java).findViewById<RecyclerView>(R.id.my_groups)
        // The block list shows its header and the blocked user's name.
        Drive.until("the block list") { Drive.texts(blocked) == listOf(main.getString(R.string.blocked_groups), "Petr") }

        // inviting contacts from the Mine tab
        Drive.drainStarted()
        mine.view!!.findViewById<View>(R.id.invite_to_group).performClick()
        // The invite button starts an activity carrying custom_invite, the extra the contacts
        // screen uses as the SMS body.
        assertTrue(Drive.nextStarted().hasExtra("custom_invite"))

        // raising the group in search is paid: refused without coins, done with them
        val ownerId = Drive.server.userId("+375292600001")
        val up = Drive.launch(UpGroupActivity::class.java)
        Drive.click(up, R.id.btnSave)
        // Without coins the save only offers to buy them.
        Drive.until("the need-coins offer") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.subj)?.text == up.getString(R.string.need_coins_desc) }
        // 150 coins given and 50 left after paying, so raising the group costs 100.
        Drive.server.giveCoins(ownerId, 150)
        Drive.click(up, R.id.btnSave)
        Drive.until("the payment") { up.isFinishing }
        assertEquals(50, Drive.server.balance(ownerId))
    }

    @Test
    fun groupSearchedJoinedPostedToAndLeftByTheAppUser() {
        val owner = Peer("+375292600011", "Gleb")
        // Three groups from three peers; two share the word searched for below.
        listOf(owner to "Garden friends 26", Peer("+375292600013", "Yana") to "Garden tools 26", Peer("+375292600014", "Zoya") to "Book club 26")
                .forEach { (peer, name) -> peer.rest("PUT", UDS + "groups", JSONObject().put("group", JSONObject().put("name", name))) }
        Drive.readyUser("+375292600012", "Rita")
        Drive.drainStarted()
        val main = Drive.launch(MainActivity::class.java)
        val groups = openGroups(main)
        val other = tab<GroupOtherFragment>(groups)
        val subs = tab<GroupSubsFragment>(groups)
        // Only requires the three to be present, since the list may hold other groups.
        Drive.until("the groups") { names(other).containsAll(listOf("Garden friends 26", "Garden tools 26", "Book club 26")) }
        val all = names(other)

        // search: a second query replaces the first one's results
        search(main, "garden")
        Drive.until("the search results") { names(other).sorted() == listOf("Garden friends 26", "Garden tools 26") }
        search(main, "garden friends")
        Drive.until("the narrower results") { names(other) == listOf("Garden friends 26") }
        val id = other.adapter.data[0].getID()

        // open it, see its details, subscribe and post a text and a photo
        tapGroup(other)
        val groupIntent = Drive.nextStarted()
        val group = Drive.launch<GroupActivity>(groupIntent)
        shadowOf(group).clickMenuItem(R.id.info)
        // The info dialog's visible texts must include the group name and its owner's name.
        val details = Drive.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(details.containsAll(listOf("Garden friends 26", "Gleb")))
        shadowOf(group).clickMenuItem(R.id.subscribe)
        Drive.until("the subscription") { followers(owner, id) == 1 }
        Drive.type(group, R.id.message, "Hi gardeners")
        Drive.click(group, R.id.send_message)
        Drive.until("the text post") { newest(owner, id)?.getString("d") == "Hi gardeners" }
        Drive.click(group, R.id.attach)
        // Photo first, then the gallery source; the picker it starts is answered with a JPEG file.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mPhotoFromGallery).performClick()
        shadowOf(group).receiveResult(Drive.nextStarted(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(Drive.jpeg("tomato.jpg"))))
        Drive.until("the photo post") { newest(owner, id)?.getInt("t") == 2 }
        val photo = OkHttpClient().newCall(Request.Builder().url(newest(owner, id)!!.getString("d")).build()).execute()
        assertEquals("image/jpeg", photo.header("Content-Type"))
        // Finished by hand so its result reaches main, whose Subscribed tab then lists the group.
        group.finish()
        GroupSteps.returnResult(main, groupIntent, group)
        assertEquals(listOf("Garden friends 26"), names(subs))

        // closing the search brings the whole list back, without search results left in it
        searchItem(main).collapseActionView()
        // Closing the search must restore exactly the list saved before searching.
        Drive.until("the list back") { names(other) == all }

        // unsubscribing from the Subscribed tab
        tapGroup(subs, R.id.unsubscribe)
        dialogButton(R.id.confirm)
        Drive.until("the group to leave the Subscribed tab") { names(subs).isEmpty() }
        assertEquals(0, followers(owner, id))
    }

    @Test
    fun aFailedSearchLeavesTheNextSearchWorking() {
        listOf(Peer("+375292600021", "Lev") to "Orchard 26", Peer("+375292600023", "Mila") to "Vineyard 26")
                .forEach { (peer, name) -> peer.rest("PUT", UDS + "groups", JSONObject().put("group", JSONObject().put("name", name))) }
        Drive.readyUser("+375292600022", "Nina")
        Drive.drainStarted()
        val main = Drive.launch(MainActivity::class.java)
        val other = tab<GroupOtherFragment>(openGroups(main))
        Drive.until("the groups") { names(other).containsAll(listOf("Orchard 26", "Vineyard 26")) }
        // Makes the next matching search request fail on the server, which the app reports with
        // its error toast.
        Drive.server.failNext("GET /api/v1/groups?q=")
        search(main, "orchard")
        Drive.until("the error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.error) }
        // The following search must still run and replace the list.
        search(main, "orchard 26")
        Drive.until("the next search's results") { names(other) == listOf("Orchard 26") }
    }
}
