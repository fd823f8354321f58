/*
 * Exercises the phone-book contacts screen under Robolectric, with PhoneBookProvider registered
 * under the contacts authority and the app's backend served by the test server. Each test resets
 * process-wide state in setUp, writes contacts with a content-provider batch, registers a user
 * through Drive, then clicks views and reads the intents the app starts. Drive.drainStarted has to
 * run before any step that reads the next started activity, so that earlier launches are not taken
 * for it. Rows are compared as their visible name plus a "*" when the app marks the row as a user.
 */
package by.zenvelia.uaround

import android.Manifest.permission
import android.content.ContentProviderOperation
import android.content.Intent
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.activity.ContactActivity
import by.zenvelia.uaround.ui.activity.ContactsActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.SplashActivity
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.fragment.ChatFragment
import org.json.JSONObject
import by.zenvelia.uaround.ui.fragment.FragmentContacts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.contacts.PhoneBookProvider

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * A getter rather than a stored value, so each access returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the shared server and clears singletons left by an earlier test before the app
        // touches them.
        Drive.newProcess()
        // Both phoneBook's writes and the app's contact queries reach this provider.
        Robolectric.setupContentProvider(PhoneBookProvider::class.java, ContactsContract.AUTHORITY)
        // Granted up front so the app reads and writes contacts without asking.
        shadowOf(app).grantPermissions(permission.READ_CONTACTS, permission.WRITE_CONTACTS)
    }

    /** Puts a contact into the phone book, written as the app's own ContactPickedDialog writes one. */
    private fun phoneBook(name: String, phone: String) {
        // Each data row refers back to result 0 of the batch, the raw contact inserted first, so
        // that insert must stay first in the list.
        fun data(mime: String) = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mime)
        app.contentResolver.applyBatch(ContactsContract.AUTHORITY, arrayListOf(
                ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build(),
                data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build(),
                data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).build()))
    }

    /**
     * Only children attached to the RecyclerView, i.e. laid-out rows, not every adapter item.
     */
    private fun views(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /** A row as shown: the name, plus "*" where the row is marked as an app user. */
    private fun shown(row: View) = Drive.texts(row).single() + if (row.findViewById<View>(R.id.iv_u).visibility == View.VISIBLE) "*" else ""

    private fun rows(list: RecyclerView) = views(list).map { shown(it) }

    /**
     * Clicks the only row showing exactly this text (single fails on zero or several matches) and
     * launches what the click started.
     */
    private fun card(list: RecyclerView, row: String): ContactActivity {
        views(list).single { shown(it) == row }.performClick()
        return Drive.follow()
    }

    @Test
    fun phoneBookListMarksUsersSearchesAndItsCardsChatOrInvite() {
        val anna = Peer("+375292300001", "Anna")
        Peer("+375292300002", "Boris")
        Drive.readyUser("+375292300010", "Mark")
        // The numbers carry spaces, dashes and parentheses; the first two must still be recognised
        // as the two server users above, the third has none.
        phoneBook("Anna", "+375 29 230-00-01")
        phoneBook("Boris", "+375 (29) 2300002")
        phoneBook("Clara", "+375 29 230 00 99")
        // Drops activities started during registration so follow gets the one the splash screen
        // starts.
        Drive.drainStarted()
        Drive.launch(SplashActivity::class.java)
        val main = Drive.follow<MainActivity>()
        // Drawer position 1 opens the chats section, whose menu holds the phone-book item.
        main.findViewById<RecyclerView>(R.id.left_drawer).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Drive.until("the chats section") { main.supportFragmentManager.findFragmentById(R.id.flContent) is ChatFragment }
        shadowOf(main).clickMenuItem(R.id.book)
        val contacts = Drive.follow<ContactsActivity>()

        // the phone book's three contacts, the server's two users among them marked
        val list = contacts.findViewById<RecyclerView>(R.id.rv_contacts)
        // Sorted because only membership and marks are checked, not row order.
        Drive.until("three rows, two of them users") { rows(list).sorted() == listOf("Anna*", "Boris*", "Clara") }

        val search = shadowOf(contacts).optionsMenu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("cla", false)
        // The lowercase query must narrow the list to the one unmarked row.
        Drive.until("the search to narrow the list") { rows(list) == listOf("Clara") }
        search.collapseActionView()
        Drive.until("the whole list back") { list.childCount == 3 }

        val user = card(list, "Anna*")
        assertEquals(View.GONE, user.findViewById<View>(R.id.join_uar).visibility)
        Drive.click(user, R.id.write_uar) // free: Anna is in the phone book
        // The chat intent must carry a UAContact whose objectID is the peer's server id.
        val chat = Drive.nextStarted()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(anna.id, (chat.getSerializableExtra("contact") as UAContact).objectID)

        // An unmarked row: its card hides the chat button and offers an SMS invite.
        val other = card(list, "Clara")
        assertEquals(View.GONE, other.findViewById<View>(R.id.write_uar).visibility)
        Drive.click(other, R.id.join_uar)
        val sms = Drive.nextStarted()
        // The sms: URI keeps the number exactly as written to the phone book, spaces included.
        assertEquals(Intent.ACTION_VIEW to "sms:+375 29 230 00 99", sms.action to sms.dataString)
        // Without a custom invite the body is the app's invite_to_uar string.
        assertEquals(app.getString(R.string.invite_to_uar), sms.getStringExtra("sms_body"))
    }

    @Test
    fun groupInviteCardSendsTheInvite() {
        Drive.readyUser("+375292300011", "Mark")
        phoneBook("Clara", "+375 29 230 00 99")
        val invite = "Вступай в группу Chess club"
        // Started directly with the custom_invite extra, as the group screen's invite button does.
        val contacts = Drive.launch(ContactsActivity::class.java, Intent(app, ContactsActivity::class.java).putExtra("custom_invite", invite))
        val list = contacts.findViewById<RecyclerView>(R.id.rv_contacts)
        Drive.until("Clara's row") { rows(list) == listOf("Clara") }
        // Dropped only after the list loads, so card's follow gets the contact card and
        // nextStarted then gets the SMS intent.
        Drive.drainStarted()
        Drive.click(card(list, "Clara"), R.id.join_uar)
        val sms = Drive.nextStarted()
        assertEquals(Intent.ACTION_VIEW to "sms:+375 29 230 00 99", sms.action to sms.dataString)
        assertEquals(invite, sms.getStringExtra("sms_body"))
    }

    /** Contact cards received in a chat, saved to the phone book from their card; the save must not end the app. */
    @Test
    fun contactCardsFromAChatAreSavedWithOrWithoutTheirPhoto() {
        val me = Drive.readyUser("+375292300020", "Vika").getCurrentProfileId()
        val peer = Peer("+375292300021", "Stas").connect()
        val photo = GroupSteps.upload(peer, "https://ucdns.api.backend.example/upload", Drive.jpeg("olga.jpg"))
                .getJSONArray("files").getJSONObject(0).getString("url")
        // Pre-incremented per message, so the three messages get distinct, rising createdAt values
        // one millisecond apart.
        var at = System.currentTimeMillis()
        // a photo host that the device cannot reach, a photo that is gone, one that is there
        for ((name, url) in listOf("Roman" to "https://photos.offline.example/roman.jpg",
                "Pavel" to "https://files.api.backend.example/ufs/gone/pavel.jpg", "Olga" to photo))
            // The body is a JSON string, not a nested object, holding a name, a shared phone
            // number and a photo URL.
            peer.send(JSONObject().put("type", "message").put("to", me).put("createdAt", ++at).put("content", "CONTACT").put("zip", 0)
                    .put("body", JSONObject().put("name", name).put("phone", "+375291110000").put("photo", url).toString()))
        var crash: Throwable? = null
        // Saved so it can be put back before the assertions.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e } // where Android would end the app
        Drive.drainStarted()
        BaseActivity.startActivityWithExtraUAContact(app, UAContact(peer.name, "", peer.id), ChatActivity::class.java)
        val list = Drive.follow<ChatActivity>().findViewById<RecyclerView>(R.id.messages)
        Drive.until("the three cards") { list.adapter!!.itemCount == 3 }
        // Each card is scrolled to first, because holders exist only for laid-out positions.
        for (i in 0..2) {
            list.scrollToPosition(i)
            Drive.until("card $i") { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.root_rel).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick() // "save"
        }
        // generateSequence stops at the first null, after the cursor's last row, and use closes
        // the cursor.
        fun saved() = app.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)!!
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)) else null }.toList() }
        // Only the cards whose photo is gone or present must be saved; the one with the
        // unreachable host is not required.
        Drive.until("Pavel and Olga in the phone book") { saved().containsAll(listOf("Pavel", "Olga")) }
        // Restored before the assertion so a failure does not leave the capturing handler on the
        // thread.
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertNull(crash)
        peer.close()
    }

    @Test
    fun contactsLoadAgainWhenTheirViewIsRebuilt() {
        Drive.readyUser("+375292300030", "Lena")
        phoneBook("Dina", "+375 29 230 00 98")
        Drive.drainStarted()
        val contacts = Drive.launch(ContactsActivity::class.java)
        val fragment = contacts.supportFragmentManager.fragments.filterIsInstance<FragmentContacts>().single()
        // Looks up the fragment's view on each call, because detaching and reattaching replaces
        // it.
        fun shownRows() = rows(fragment.view!!.findViewById(R.id.rv_contacts))
        Drive.until("the list") { shownRows() == listOf("Dina") }
        // the view goes and comes back, as when the screen returns from a back stack
        contacts.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        contacts.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The rebuilt view must load the contacts again to show the row.
        Drive.until("the list again") { shownRows() == listOf("Dina") }
    }
}
