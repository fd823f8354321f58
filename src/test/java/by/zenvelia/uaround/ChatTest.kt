/*
 * Tests one-to-one chat end to end. A Peer on the server's websocket exchanges message, status and
 * encrypted frames with the app's user, while the tests read ChatActivity's rows, their status
 * marks, the notifications shown and the per-user DBHelper store. Each test begins a new process
 * and signs in a fresh user with Drive.readyUser. It then drains the activities that sign-in
 * started and opens screens through the app's start helpers followed by Drive.follow. Small
 * helpers match frames by type and by fields compared as strings, find rows by text, read marks
 * and confirm the latest dialog. Further cases cover deleting a message, blocking and removing a
 * chat from the list, the quick-reply popup, a paid chat password, FCM pushes, and the seen mark
 * on a closing chat.
 */
package by.zenvelia.uaround

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.services.push.MyFcmListenerService
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.MessageCryptoPasswordActivity
import by.zenvelia.uaround.ui.activity.MessageDialogActivity
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.MyMessageCrypter
import com.google.firebase.messaging.RemoteMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Each test is a new app process: the process-wide socket and push parser start anew. */
    @Before
    fun newProcess() {
        Drive.newProcess()
    }

    private fun openChat(peer: Peer): ChatActivity {
        // Opens the chat with a contact extra built from the peer's name and id; Drive.follow
        // returns the activity that this start produced.
        BaseActivity.startActivityWithExtraUAContact(app, UAContact(peer.name, "", peer.id), ChatActivity::class.java)
        return Drive.follow()
    }

    /**
     * Covers only the rows currently laid out as children, not every item in the adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    /**
     * Returns null when no laid-out row shows the text.
     */
    private fun row(chat: Activity, text: String) = rows(chat.findViewById(R.id.messages)).firstOrNull { text in Drive.texts(it) }
    private fun shown(chat: Activity) = Drive.texts(chat.findViewById(R.id.messages))

    private fun send(chat: Activity, text: String) {
        Drive.type(chat, R.id.message, text)
        Drive.click(chat, R.id.send_message)
    }

    /** The drawable of the sent/delivered/seen mark on the row showing text. */
    private fun mark(chat: Activity, text: String): Int? =
            row(chat, text)?.findViewById<ImageView>(R.id.message_status)?.drawable?.let { shadowOf(it).createdFromResId }

    /**
     * Returns a predicate over frames. Each expected value is compared by its string form, so a
     * numeric 3 matches a frame holding 3. A missing key gives null, and the frame then does not
     * match.
     */
    private fun frame(type: String, vararg pairs: Pair<String, Any>) = { f: JSONObject ->
        f.optString("type") == type && pairs.all { (k, v) -> f.opt(k)?.toString() == v.toString() }
    }

    /** The texts of the notifications shown, as "title: text". */
    private fun notified() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }

    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // The condition holds at once; the call only gives the work started by the confirm click a
        // turn before the test goes on.
        Drive.until("the dialog's action") { true }
    }

    @Test
    fun textsGoBothWaysLiveWithMarksAndStayAfterReopen() {
        val peer = Peer("+375292400001", "Boris").connect()
        val me = Drive.readyUser("+375292400002", "Anna").getCurrentProfileId()
        Drive.drainStarted()
        var chat = openChat(peer)
        send(chat, "Hello Boris")
        // Sending empties the input box.
        assertEquals("", chat.findViewById<android.widget.TextView>(R.id.message).text.toString())
        // The outgoing frame carries the sender's id, the text and the sender's name.
        val got = peer.await("Anna's text") { frame("message", "from" to me, "body" to "Hello Boris", "name" to "Anna")(it) }
        // sent_server is shown once the server has taken the message.
        Drive.until("the on-server mark") { mark(chat, "Hello Boris") == R.drawable.sent_server }
        // A status 3 from the peer, keyed by the createdAt of the original message, turns the mark
        // into sent_succes.
        peer.send(JSONObject().put("type", "status").put("to", me).put("createdAt", got.getLong("createdAt")).put("status", 3))
        Drive.until("the seen mark") { mark(chat, "Hello Boris") == R.drawable.sent_succes }

        peer.sendText(me, "Hi Anna")
        Drive.until("Boris's text, live") { "Hi Anna" in shown(chat) }
        // Showing an incoming text in the open chat makes the app send back its own status 3, with
        // objectID set to its user.
        peer.await("Anna's seen receipt", frame("status", "objectID" to me, "status" to 3))
        assertFalse("a text of the open chat is not notified", "Boris: Hi Anna" in notified())

        chat.finish()
        chat = openChat(peer)
        val texts = shown(chat)
        // After reopening, the texts come from storage in time order, with the sent text before
        // the reply.
        assertTrue(texts.toString(), texts.indexOf("Hello Boris") in 0 until texts.indexOf("Hi Anna"))
        assertEquals(R.drawable.sent_succes, mark(chat, "Hello Boris"))
    }

    @Test
    fun deletedMessageDisappearsOnSenderSide() {
        val peer = Peer("+375292400011", "Vera") // offline: the server keeps the texts until Vera connects
        val me = Drive.readyUser("+375292400012", "Oleg").getCurrentProfileId()
        Drive.drainStarted()
        var chat = openChat(peer)
        send(chat, "Wrong chat, sorry")
        send(chat, "Hello Vera")
        // Connecting delivers the texts the server held. The wait is for the later one.
        peer.connect().await("both texts", frame("message", "from" to me, "body" to "Hello Vera"))
        // Only the user's own row offers delete_subj, and it must be visible.
        val delete = row(chat, "Wrong chat, sorry")!!.findViewById<View>(R.id.delete_subj)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        confirmLatestDialog()
        assertFalse("Wrong chat, sorry" in shown(chat))
        chat.finish()
        chat = openChat(peer)
        // Only the two sent texts are compared; other texts in the list are ignored.
        assertEquals(listOf("Hello Vera"), shown(chat).filter { it.startsWith("Hello") || it.startsWith("Wrong") })
    }

    @Test
    fun receiversChatListShowsLastMessageAndBlocksAndRemovesTheChat() {
        val peer = Peer("+375292400021", "Gleb").connect()
        val ph = Drive.readyUser("+375292400022", "Nina")
        val me = ph.getCurrentProfileId()
        Drive.drainStarted()
        val now = System.currentTimeMillis()
        // The timestamps are one millisecond apart, so "See you at six" is the chat's last
        // message.
        peer.sendText(me, "Are you there?", now)
        peer.sendText(me, "See you at six", now + 1)

        val main = Drive.launch(MainActivity::class.java)
        val drawer = main.findViewById<RecyclerView>(R.id.left_drawer)
        // The drawer item at position 1 opens the chat list.
        drawer.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Drive.until("the chat list") { main.findViewById<View>(R.id.my_groups) != null }
        val list = main.findViewById<RecyclerView>(R.id.my_groups)
        Drive.until("Gleb's chat with its last message") { rows(list).any { Drive.texts(it).containsAll(listOf("Gleb", "See you at six")) } }
        // With no chat open, the incoming text is notified as "name: text".
        assertTrue(notified().toString(), "Gleb: See you at six" in notified())

        // A long click on the only row opens a popup menu. Item 2 blocks the chat and item 1
        // removes it, and each asks for confirmation.
        fun choose(item: Int) {
            rows(list).single().performLongClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            confirmLatestDialog()
        }
        choose(2) // block
        var banned = ""
        Drive.until("the blacklist to name Gleb") {
            // Polls the server's blacklist with the user's session token until it contains the
            // peer's id.
            banned = OkHttpClient().newCall(Request.Builder().url("https://uds.api.backend.example/api/v1/acl/blacklist/1")
                    .header("Authorization", "Bearer " + ph.getSessionToken()).build()).execute().body()!!.string()
            peer.id in banned
        }
        choose(1) // remove
        Drive.until("the chat to leave the list") { list.adapter!!.itemCount == 0 }
        // Removing the chat also deletes its stored messages, so no user is left with messages.
        assertTrue(DBHelper.getInstance(me).getAllUsersThatHaveMessages().isEmpty())
    }

    @Test
    fun quickReplyPopupAnswersAnIncomingMessage() {
        val peer = Peer("+375292400031", "Ilya").connect()
        val me = Drive.readyUser("+375292400032", "Olga").getCurrentProfileId()
        Drive.drainStarted()
        peer.sendText(me, "Are you free tonight?")
        var incoming = emptyList<by.zenvelia.uaround.entity.MessageUAround>()
        Drive.until("the text to be stored") {
            // Polls the store until the pushed text arrives. Long.MAX_VALUE is passed as the time
            // bound.
            incoming = DBHelper.getInstance(me).getTwentyMessagesByProfileIDFromMS(peer.id, Long.MAX_VALUE); incoming.isNotEmpty()
        }
        MessageDialogActivity.startActivity(app, incoming.single())
        val popup = Drive.follow<MessageDialogActivity>()
        assertTrue(Drive.texts(popup.window.decorView).containsAll(listOf("Ilya", "Are you free tonight?")))
        // the shown message's text view has the reply box's id too: type into the box
        fun box(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { box(g.getChildAt(it)) } }
        // Two views share the reply box's id, so the box is found by type instead.
        box(popup.window.decorView)!!.setText("Yes, at six")
        Drive.click(popup, R.id.send_message)
        peer.await("the quick reply", frame("message", "from" to me, "body" to "Yes, at six"))
        // Sending the reply also closes the popup.
        assertTrue(popup.isFinishing)
    }

    @Test
    fun aPaidPasswordEncryptsTheChatBothWays() {
        val peer = Peer("+375292400051", "Dina").connect()
        val me = Drive.readyUser("+375292400052", "Egor").getCurrentProfileId()
        // 99 coins is one short here. A single extra coin lets the purchase go through and leaves
        // 0, so the password costs 100.
        Drive.server.giveCoins(me, 99)
        Drive.drainStarted()
        val chat = openChat(peer)
        shadowOf(chat).clickMenuItem(R.id.crypto)
        val password = Drive.follow<MessageCryptoPasswordActivity>()
        Drive.type(password, R.id.pin, "river")
        // Each attempt shows the crypto_buy_desc offer, and the test confirms it.
        fun buy() {
            Drive.click(password, R.id.ok)
            val offer = ShadowDialog.getLatestDialog()
            assertTrue(Drive.texts(offer.window!!.decorView).contains(chat.getString(R.string.crypto_buy_desc)))
            confirmLatestDialog()
        }
        buy()
        // With 99 coins the purchase is refused and the need_coins offer appears. The password
        // screen stays open and the balance is untouched.
        Drive.until("the buy-more offer") {
            ShadowDialog.getLatestDialog().let { it.isShowing && chat.getString(R.string.need_coins_desc) in Drive.texts(it.window!!.decorView) }
        }
        assertFalse(password.isFinishing)
        assertEquals(99, Drive.server.balance(me))

        Drive.server.giveCoins(me, 1)
        buy()
        Drive.until("the password to be bought") { password.isFinishing }
        // 99 + 1 = 100 coins, all taken by the purchase.
        assertEquals(0, Drive.server.balance(me))
        send(chat, "Meet at the bridge")
        // "zip" 1 marks an encrypted body, which the password "river" decrypts.
        val got = peer.await("the encrypted text", frame("message", "from" to me, "zip" to 1))
        assertEquals("Meet at the bridge", MyMessageCrypter.decryptAES(got.getString("body"), "river"))
        peer.send(JSONObject().put("type", "message").put("to", me).put("createdAt", System.currentTimeMillis())
                .put("content", "MESSAGE").put("body", MyMessageCrypter.encryptAES("At noon", "river")).put("zip", 1))
        // An encrypted incoming text is shown decrypted with the chat's password.
        Drive.until("the reply in plain words") { "At noon" in shown(chat) }
    }

    @Test
    fun pushesReachPushParser() {
        // Drive.server is read so the server is set up before the registration screen starts.
        Drive.server
        val registration = Drive.launch(RegistrationActivity::class.java)
        val service = Robolectric.setupService(MyFcmListenerService::class.java)
        // A "checkcode" push puts its code into the registration screen's code field.
        service.onMessageReceived(RemoteMessage(mapOf("action" to "checkcode", "message" to "4321")))
        Drive.until("the pushed code") { registration.findViewById<android.widget.TextView>(R.id.code).text.toString() == "4321" }

        val peer = Peer("+375292400041", "Kira")
        val me = Drive.readyUser("+375292400042", "Lev").getCurrentProfileId()
        val push = JSONObject().put("type", "message").put("from", peer.id).put("name", "Kira").put("createdAt", 1700000000000L)
                .put("content", "MESSAGE").put("body", "Pushed hello").put("zip", 0)
        Robolectric.setupService(MyFcmListenerService::class.java)
                .onMessageReceived(RemoteMessage(mapOf("action" to "message", "message" to push.toString())))
        // The store is read right after onMessageReceived with no wait, so the push's message is
        // stored during that call even though the peer never connected.
        val stored = DBHelper.getInstance(me).getTwentyMessagesByProfileIDFromMS(peer.id, Long.MAX_VALUE)
        assertEquals("Pushed hello", stored.single().bodyAsString)
        // The contact's name is taken from the push's "name".
        assertEquals("Kira", DBHelper.getInstance(me).getContactByID(peer.id)!!.name)
    }

    @Test
    fun aClosingChatStillShowsTheSeenMark() {
        val peer = Peer("+375292400061", "Rita").connect()
        val me = Drive.readyUser("+375292400062", "Semen").getCurrentProfileId()
        Drive.drainStarted()
        val chat = openChat(peer)
        send(chat, "Bye for now")
        val got = peer.await("the text", frame("message", "from" to me, "body" to "Bye for now"))
        Drive.until("the on-server mark") { mark(chat, "Bye for now") == R.drawable.sent_server }
        chat.finish() // closing, its rows are still bound until it is gone
        peer.send(JSONObject().put("type", "status").put("to", me).put("createdAt", got.getLong("createdAt")).put("status", 3))
        // A status that arrives after finish() still updates the row while it remains bound.
        Drive.until("the seen mark") { mark(chat, "Bye for now") == R.drawable.sent_succes }
    }
}
