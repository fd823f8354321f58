package by.zenvelia.uaround

import android.Manifest.permission
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.entity.MessageUAround.CONTENT
import by.zenvelia.uaround.entity.MessageUAround.TYPE
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.activity.GoogleMapActivity
import by.zenvelia.uaround.ui.activity.ImageViewActivity
import by.zenvelia.uaround.ui.activity.ShareActivity
import by.zenvelia.uaround.ui.activity.StickerActivity
import by.zenvelia.uaround.ui.activity.TransferActivity
import by.zenvelia.uaround.ui.adapter.chat.ChatMessageAdapter
import by.zenvelia.uaround.ui.adapter.chat.HolderFilable
import by.zenvelia.uaround.ui.dialog.UAContactPicker
import by.zenvelia.uaround.ui.dialog.confirm.ContactPickedDialog
import by.zenvelia.uaround.view.zoomableImageView.PhotoView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    @Before
    fun setUp() {
        Drive.server // its certificate must exist before the websocket manager's TLS client is made
        // the websocket manager outlives each test's app: drop the previous test's user socket
        org.robolectric.shadows.ShadowLog.stream = System.out // DEBUG
        WssManager.getInstance().closeConnection("next test")
        shadowOf(app).grantPermissions(permission.READ_CONTACTS, permission.WRITE_CONTACTS, permission.CALL_PHONE,
                permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.CAMERA)
    }

    @Test
    fun photoFileContactAndLocationFromTheAttachMenuReachThePeer() {
        val me = Drive.readyUser("+375292500001", "Ira")
        Drive.wifi()
        val peer = Peer("+375292500002", "Petr").connect()
        val myId = me.getCurrentProfileId()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.9; longitude = 27.56; accuracy = 5f; time = System.currentTimeMillis() })
        val chat = openChat(peer)

        attach(chat, R.id.mPhotoFromGallery)
        answerPicker(chat, Intent().setData(Uri.fromFile(Drive.jpeg())))
        val photo = peer.await("the photo") { it.optString("from") == myId && it.optString("content") == "IMAGE" }
        assertEquals(0xFF.toByte(), fetch(photo.getString("body"))[0])

        val notes = File(app.cacheDir, "notes.txt").apply { writeText("meeting at nine") }
        attach(chat, R.id.mFile)
        answerPicker(chat, Intent().setData(Uri.fromFile(notes)))
        val file = peer.await("the file") { it.optString("from") == myId && it.optString("content") == "FILES" }
        val sent = JSONArray(file.getString("body")).getJSONObject(0)
        assertEquals("meeting at nine", String(fetch(sent.getJSONArray("allowProtocol").getString(0) + "://" +
                sent.getString("host") + sent.getString("dirname") + sent.getString("filename") + "." + sent.getString("extension"))))

        attach(chat, R.id.mContact)
        answerPicker(chat, Intent().putExtra("contact", UAContact("Olga", null, "").apply { phones.add("+375291112233") }))
        val card = JSONObject(peer.await("the contact") { it.optString("content") == "CONTACT" }.getString("body"))
        assertEquals("Olga" to "+375291112233", card.getString("name") to card.getString("phone"))

        attach(chat, R.id.mLocation)
        val place = JSONObject(peer.await("the location") { it.optString("content") == "COORDINATE" }.getString("body"))
        assertEquals("53.9,27.56", place.getString("lat") + "," + place.getString("lon"))
        peer.close()
    }

    @Test
    fun coinsSentMoveBetweenBalancesOnTheServer() {
        val me = Drive.readyUser("+375292500021", "Yana")
        val peer = Peer("+375292500022", "Ivan").connect()
        val myId = me.getCurrentProfileId()
        Drive.server.giveCoins(myId, 100)
        val chat = openChat(peer)
        attach(chat, R.id.mCoin)
        val transfer = Drive.follow<TransferActivity>()

        ShadowToast.reset()
        Drive.type(transfer, R.id.coins, "500")
        Drive.click(transfer, R.id.money_out)
        Drive.until("the refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(100 to 0, Drive.server.balance(myId) to Drive.server.balance(peer.id))

        Drive.type(transfer, R.id.coins, "30")
        Drive.click(transfer, R.id.money_out)
        Drive.until("the transfer to show") { Drive.texts(transfer.window.decorView).contains("30") && Drive.server.balance(peer.id) == 30 }
        assertEquals(70, Drive.server.balance(myId))
        peer.await("the transfer message") { it.optString("from") == myId && it.optString("content") == "REFERRAL" }
        peer.close()
    }

    @Test
    fun aStickerIsPaidForFromTheSendersBalance() {
        val me = Drive.readyUser("+375292500031", "Lena")
        val peer = Peer("+375292500032", "Boris").connect()
        val myId = me.getCurrentProfileId()
        Drive.server.giveCoins(myId, 60)
        val chat = openChat(peer)
        attach(chat, R.id.mPresent)
        val asked = shadowOf(chat).nextStartedActivityForResult
        val stickers = Robolectric.buildActivity(StickerActivity::class.java, asked.intent).setup().get()
        val grid = laidOut(stickers.findViewById(R.id.default_stickers))

        ShadowToast.reset()
        grid.findViewHolderForAdapterPosition(12)!!.itemView.performClick() // a VIP sticker, 150 coins
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        Drive.until("the refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(false, stickers.isFinishing)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // sticker 1, 50 coins
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        Drive.until("the sticker to be bought") { stickers.isFinishing }
        assertEquals(10, Drive.server.balance(myId))
        shadowOf(chat).receiveResult(asked.intent, shadowOf(stickers).resultCode, shadowOf(stickers).resultIntent)
        assertEquals("1", peer.await("the sticker") { it.optString("content") == "STICKER" }.getString("body"))
        peer.close()
    }

    @Test
    fun textSharedIntoTheAppReachesTwoPickedContacts() {
        val me = Drive.readyUser("+375292500041", "Nina")
        val anna = Peer("+375292500042", "Anna").connect()
        val kirill = Peer("+375292500043", "Kirill").connect()
        val myId = me.getCurrentProfileId()
        phoneBook("Anna" to "+375 29 250-00-42", "Kirill" to "+375 29 250-00-43")

        val share = Drive.launch<ShareActivity>(Intent(app, ShareActivity::class.java).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"))
        pick(share.findViewById(R.id.recycler), "Anna", "Kirill")
        Drive.click(share, R.id.accept)
        for (p in listOf(anna, kirill))
            assertEquals("look at this\n", p.await("the shared text") { it.optString("from") == myId }.getString("body"))
        Drive.until("the share screen to close") { share.isFinishing }

        val picture = File.createTempFile("shared", ".jpg").apply { writeBytes(Drive.jpeg().readBytes()); deleteOnExit() }
        val shareImage = Drive.launch<ShareActivity>(Intent(app, ShareActivity::class.java).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)))
        pick(shareImage.findViewById(R.id.recycler), "Anna")
        Drive.click(shareImage, R.id.accept)
        anna.await("the shared picture") { it.optString("from") == myId && it.optString("content") == "IMAGE" }
        Drive.until("the share screen to close") { shareImage.isFinishing }
        anna.close(); kirill.close()
    }

    @Test
    fun messageActionsReplyCopyComplainAndForward() {
        val me = Drive.readyUser("+375292500051", "Zoya")
        val peer = Peer("+375292500052", "Gleb").connect()
        val friend = Peer("+375292500053", "Mark").connect()
        val myId = me.getCurrentProfileId()
        phoneBook("Mark" to "+375292500053")
        val photo = upload(peer, "dog.jpg", Drive.jpeg().readBytes()).getString("url")
        peer.sendText(myId, "see you at the station")
        peer.sendBody(myId, "IMAGE", photo)
        val chat = openChat(peer)

        menu(chat, CONTENT.MESSAGE, R.id.reply)
        assertEquals("\"see you at the station\"\n", chat.findViewById<android.widget.TextView>(R.id.message).text.toString())
        menu(chat, CONTENT.MESSAGE, R.id.copy)
        assertEquals("see you at the station", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu(chat, CONTENT.MESSAGE, R.id.claim)
        val mail = Drive.nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@mail.example", mail.data!!.schemeSpecificPart)

        menu(chat, CONTENT.IMAGE, R.id.send)
        val picker = ShadowDialog.getLatestDialog() as UAContactPicker
        pick(picker.findViewById(R.id.recycler), "Mark")
        picker.findViewById<View>(R.id.accept).performClick()
        assertEquals(photo, friend.await("the forwarded photo") { it.optString("from") == myId }.getString("body"))
        peer.close(); friend.close()
    }

    // ---- helpers ----

    private fun openChat(with: Peer): ChatActivity =
            Drive.launch(Intent(app, ChatActivity::class.java).putExtra("contact", UAContact(with.name, "", with.id)))

    /** Opens the chat's attach menu and taps an option. */
    private fun attach(chat: Activity, option: Int) {
        Drive.click(chat, R.id.attach)
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        Drive.until("the option to act") { true }
    }

    /** Answers the picker that the chat started for a result. */
    private fun answerPicker(chat: Activity, data: Intent) {
        val asked = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, data)
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return list
    }

    /** The tappable bubble of the first received message of that kind, once it is shown. */
    private fun rowOf(chat: ChatActivity, content: CONTENT): View {
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        val data = (list.adapter as ChatMessageAdapter).data
        var row: View? = null
        Drive.until("a shown $content message") {
            val i = data.indexOfFirst { it.content == content && it.type == TYPE.TO_ME }
            if (i >= 0) list.scrollToPosition(i)
            row = if (i < 0) null else list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById(R.id.root_rel)
            row != null
        }
        return row!!
    }

    private fun holderOf(chat: ChatActivity, row: View) =
            chat.findViewById<RecyclerView>(R.id.messages).findContainingViewHolder(row)!!

    /** Long-presses a received message and picks an action from its menu. */
    private fun menu(chat: ChatActivity, content: CONTENT, action: Int) {
        rowOf(chat, content).performLongClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(action))
        Drive.until("the action") { true }
    }

    /** Selects the named contacts in a contact picker, once they are loaded. */
    private fun pick(list: RecyclerView, vararg names: String) {
        Drive.until("contacts to pick") { (list.adapter?.itemCount ?: 0) >= names.size }
        laidOut(list)
        for (i in 0 until list.adapter!!.itemCount) {
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            if (Drive.texts(row).any { it in names }) row.findViewById<View>(R.id.ll_block).performClick()
        }
        laidOut(list)
    }

    private fun fetch(url: String): ByteArray = http.newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    /** The peer's file upload (POST /upload), as the server describes the stored file. */
    private fun upload(p: Peer, name: String, bytes: ByteArray): JSONObject {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build()
        val answer = http.newCall(Request.Builder().url("https://ucdns.api.backend.example/upload").header("Authorization", p.token)
                .post(form).build()).execute().body()!!.string()
        return JSONObject(answer).getJSONArray("files").getJSONObject(0)
    }

    private fun Peer.sendBody(to: String, content: String, body: Any) =
            send(JSONObject().put("type", "message").put("to", to).put("createdAt", System.nanoTime() / 1000)
                    .put("content", content).put("body", body).put("zip", 0))

    /** The device's phone book, as ContactsContract serves it. */
    private fun phoneBook(vararg people: Pair<String, String>) {
        Robolectric.buildContentProvider(PhoneBook::class.java).create(ContactsContract.AUTHORITY)
        PhoneBook.people = people.toList()
    }

    class PhoneBook : ContentProvider() {
        companion object { var people = listOf<Pair<String, String>>() }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor =
                if (uri.pathSegments.first() == "contacts")
                    MatrixCursor(arrayOf("_id", "display_name", "photo_uri", "has_phone_number")).apply {
                        people.forEachIndexed { i, (name, _) -> addRow(arrayOf(i.toString(), name, null, "1")) }
                    }
                else MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf(people[args!![0].toInt()].second)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
    }
}
