/*
 * Robolectric tests that drive the chat, share, transfer and sticker screens of a user set up
 * through Drive, against a test server. In each test, Peer connections on the other side either
 * send messages before the chat opens or wait for what the user sends. Attachments are sent
 * through the chat's attach menu, with picker results fed back through the activity shadow.
 * Received messages are found by content in the adapter's data and tapped, and the viewer activity
 * each one starts is checked. Private helpers at the end cover menu taps, contact picking, layout,
 * uploads and a fake phone book provider.
 */
package by.zenvelia.uaround

import android.Manifest.permission
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.entity.MessageUAround.CONTENT
import by.zenvelia.uaround.entity.MessageUAround.TYPE
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.ui.activity.*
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
    /**
     * Read on each use, so every test sees the application that Robolectric has just created.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val http by lazy { OkHttpClient() } // made once the server's certificate exists

    @Before
    fun setUp() {
        // Each test starts from a new app process state, and the permissions below are granted up
        // front so no runtime prompt can block a flow.
        Drive.newProcess()
        shadowOf(app).grantPermissions(permission.READ_CONTACTS, permission.WRITE_CONTACTS, permission.CALL_PHONE,
                permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun photoFileContactAndLocationFromTheAttachMenuReachThePeer() {
        val me = Drive.readyUser("+375292500001", "Ira").getCurrentProfileId()
        val peer = Peer("+375292500002", "Petr").connect()
        Drive.wifi()
        // The simulated fix is what the location attachment sends later on, so its coordinates are
        // asserted at the end.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
                .apply { latitude = 53.9; longitude = 27.56; accuracy = 5f; time = System.currentTimeMillis() })
        val chat = openChat(peer)

        attach(chat, R.id.mPhotoFromGallery, Intent().setData(Uri.fromFile(Drive.jpeg())))
        // The body of an IMAGE message is a URL. A JPEG begins with byte 0xFF, so the fetched
        // first byte shows the real photo was uploaded.
        assertEquals(0xFF.toByte(), fetch(peer.await("the photo", from(me, "IMAGE")).getString("body"))[0])

        attach(chat, R.id.mFile, Intent().setData(Uri.fromFile(File(app.cacheDir, "notes.txt").apply { writeText("at nine") })))
        // A FILES body is a JSON array of file descriptors. The download URL is put together from
        // host, dirname, filename and extension.
        val f = JSONArray(peer.await("the file", from(me, "FILES")).getString("body")).getJSONObject(0)
        assertEquals("at nine", String(fetch("https://" + f["host"] + f["dirname"] + f["filename"] + "." + f["extension"])))

        // The contact picker's result carries a UAContact in the "contact" extra, with one phone
        // added.
        attach(chat, R.id.mContact, Intent().putExtra("contact", UAContact("Olga", null, "").apply { phones.add("+375291112233") }))
        val card = JSONObject(peer.await("the contact", from(me, "CONTACT")).getString("body"))
        assertEquals("Olga" to "+375291112233", card["name"] to card["phone"])

        attach(chat, R.id.mLocation)
        val place = JSONObject(peer.await("the location", from(me, "COORDINATE")).getString("body"))
        // Latitude and longitude arrive as strings, so they are compared as strings.
        assertEquals("53.9" to "27.56", place["lat"] to place["lon"])
        peer.close()
    }

    @Test
    fun receivedPhotoFileContactAndLocationOpenInTheirViewers() {
        val me = Drive.readyUser("+375292500011", "Vera").getCurrentProfileId()
        val peer = Peer("+375292500012", "Oleg").connect()
        // All five messages are sent before the chat opens, so they come in as history, and rowOf
        // waits until each one is shown.
        peer.sendBody(me, "IMAGE", upload(peer, "cat.jpg", Drive.jpeg().readBytes()).getString("url"))
        peer.sendBody(me, "FILES", JSONArray().put(upload(peer, "plan.txt", "bring the map".toByteArray())))
        peer.sendBody(me, "FILES", JSONArray().put(upload(peer, "clip.mp4", ByteArray(3000))))
        peer.sendBody(me, "CONTACT", JSONObject().put("name", "Olga").put("phone", "+375291112233").toString())
        peer.sendBody(me, "COORDINATE", JSONObject().put("lat", "53.9").put("lon", "27.56").toString())
        val chat = openChat(peer)

        rowOf(chat, CONTENT.IMAGE).performClick()
        // The image viewer's content view is the PhotoView itself, and the test waits until its
        // drawable is loaded.
        val photo = content(Drive.follow<ImageViewActivity>()) as PhotoView
        Drive.until("the photo to show") { photo.drawable != null }

        rowOf(chat, CONTENT.COORDINATE).performClick()
        // The map screen shows the coordinates as "lat,lon" text.
        assertTrue(Drive.texts(Drive.follow<GoogleMapActivity>().window.decorView).contains("53.9,27.56"))

        rowOf(chat, CONTENT.CONTACT).performClick()
        (ShadowDialog.getLatestDialog() as ContactPickedDialog).findViewById<View>(R.id.confirm).performClick()
        // Confirming the picked contact starts a dial intent for that phone.
        assertEquals("tel:+375291112233", Drive.nextStarted().data.toString())

        // The text file must be downloaded first. The second tap then opens it with ACTION_VIEW
        // and its MIME type, and its content URI is read back.
        download(chat, rowOf(chat, CONTENT.FILES)).performClick()
        val view = Drive.nextStarted()
        assertEquals(Intent.ACTION_VIEW to "text/plain", view.action to view.type)
        assertEquals("bring the map", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        // nth = 1 picks the second received FILES message, the clip.
        download(chat, rowOf(chat, CONTENT.FILES, 1)).performClick()
        // The video screen's content is a group whose first child is the VideoView.
        val player = (content(Drive.follow<VideoActivity>()) as ViewGroup).getChildAt(0) as VideoView
        assertTrue(shadowOf(player).videoURIString.endsWith("clip.mp4"))
        peer.close()
    }

    @Test
    fun coinsSentMoveBetweenBalancesOnTheServer() {
        val me = Drive.readyUser("+375292500021", "Yana").getCurrentProfileId()
        val peer = Peer("+375292500022", "Ivan").connect()
        // 100 coins: enough for the 30 sent later, but not for 500.
        Drive.server.giveCoins(me, 100)
        // The chat is built through its controller so it can be paused while the transfer screen
        // is in front.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent(peer)).setup()
        attach(chat.get(), R.id.mCoin)
        val transfer = Drive.follow<TransferActivity>()
        chat.pause() // the chat is behind the transfer screen now

        ShadowToast.reset()
        // 500 is more than the balance, so the app refuses with a toast and neither balance
        // changes.
        Drive.type(transfer, R.id.coins, "500")
        Drive.click(transfer, R.id.money_out)
        Drive.until("the refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(100 to 0, Drive.server.balance(me) to Drive.server.balance(peer.id))

        Drive.type(transfer, R.id.coins, "30")
        Drive.click(transfer, R.id.money_out)
        // After 30 coins are sent, the balances are 70 and 30, and the transfer also goes to the
        // peer as a REFERRAL message.
        Drive.until("the transfer") { "30" in Drive.texts(transfer.window.decorView) && Drive.server.balance(peer.id) == 30 }
        assertEquals(70, Drive.server.balance(me))
        peer.await("the transfer message", from(me, "REFERRAL"))
        peer.close()
    }

    @Test
    fun aStickerIsPaidForFromTheSendersBalance() {
        val me = Drive.readyUser("+375292500031", "Lena").getCurrentProfileId()
        val peer = Peer("+375292500032", "Boris").connect()
        // 60 coins: the 150-coin sticker is refused, and the 50-coin one leaves 10.
        Drive.server.giveCoins(me, 60)
        val chat = openChat(peer)
        attach(chat, R.id.mPresent)
        // The intent the chat started for a result is used to build the sticker screen by hand, so
        // its result can be handed back to the chat later.
        val asked = shadowOf(chat).nextStartedActivityForResult
        val stickers = Robolectric.buildActivity(StickerActivity::class.java, asked.intent).setup().get()
        // Laid out so the grid binds view holders that can be tapped.
        val grid = laidOut(stickers.findViewById(R.id.default_stickers))

        ShadowToast.reset()
        grid.findViewHolderForAdapterPosition(12)!!.itemView.performClick() // a VIP sticker, 150 coins
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        Drive.until("the refusal") { ShadowToast.getLatestToast() != null }
        // A refused purchase leaves the sticker screen open.
        assertEquals(false, stickers.isFinishing)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // sticker 1, 50 coins
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        Drive.until("the sticker to be bought") { stickers.isFinishing }
        assertEquals(10, Drive.server.balance(me))
        // The sticker screen's result goes back to the chat, and only then is the sticker sent,
        // with its number as the body.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(stickers).resultCode, shadowOf(stickers).resultIntent)
        assertEquals("1", peer.await("the sticker", from(me, "STICKER")).getString("body"))
        peer.close()
    }

    @Test
    fun textSharedIntoTheAppReachesTwoPickedContacts() {
        val me = Drive.readyUser("+375292500041", "Nina").getCurrentProfileId()
        val anna = Peer("+375292500042", "Anna").connect()
        val kirill = Peer("+375292500043", "Kirill").connect()
        // The phone book stores the numbers formatted with spaces and dashes, while the peers
        // registered them without.
        phoneBook("Anna" to "+375 29 250-00-42", "Kirill" to "+375 29 250-00-43")

        val text = share(Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"), "Anna", "Kirill")
        // A shared text arrives with a trailing newline, and it arrives once at each picked
        // contact.
        for (p in listOf(anna, kirill)) assertEquals("look at this\n", p.await("the text", from(me, "MESSAGE")).getString("body"))
        Drive.until("the share screen to close") { text.isFinishing }

        // A temporary JPEG is shared by a file URI through EXTRA_STREAM.
        val picture = File.createTempFile("shared", ".jpg").apply { writeBytes(Drive.jpeg().readBytes()); deleteOnExit() }
        val image = share(Intent().setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)), "Anna")
        anna.await("the picture", from(me, "IMAGE"))
        Drive.until("the share screen to close") { image.isFinishing }
        anna.close(); kirill.close()
    }

    @Test
    fun messageActionsReplyCopyComplainAndForward() {
        val me = Drive.readyUser("+375292500051", "Zoya").getCurrentProfileId()
        val peer = Peer("+375292500052", "Gleb").connect()
        val friend = Peer("+375292500053", "Mark").connect()
        phoneBook("Mark" to "+375292500053")
        val photo = upload(peer, "dog.jpg", Drive.jpeg().readBytes()).getString("url")
        peer.sendText(me, "see you at the station")
        peer.sendBody(me, "IMAGE", photo)
        val chat = openChat(peer)

        menu(chat, CONTENT.MESSAGE, R.id.reply)
        // Reply puts the quoted text and a newline into the input field.
        assertEquals("\"see you at the station\"\n", chat.findViewById<TextView>(R.id.message).text.toString())
        menu(chat, CONTENT.MESSAGE, R.id.copy)
        assertEquals("see you at the station", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu(chat, CONTENT.MESSAGE, R.id.claim)
        // The complaint starts a chooser whose wrapped intent has the support mailbox as its data.
        assertEquals("support@mail.example", Drive.nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)

        // The IMAGE bubble's send action forwards the photo. The forwarded body must be the same
        // URL the peer uploaded.
        menu(chat, CONTENT.IMAGE, R.id.send) // forward
        val picker = ShadowDialog.getLatestDialog() as UAContactPicker
        pick(picker.findViewById(R.id.recycler), "Mark")
        picker.findViewById<View>(R.id.accept).performClick()
        assertEquals(photo, friend.await("the forwarded photo", from(me, "IMAGE")).getString("body"))
        peer.close(); friend.close()
    }

    // ---- helpers ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns a predicate on incoming frames that matches sender id and content type.
     */
    private fun from(id: String, content: String) = { f: JSONObject -> f.optString("from") == id && f.optString("content") == content }

    /**
     * Opening a chat only needs the peer's name and id in a UAContact.
     */
    private fun chatIntent(with: Peer) = Intent(app, ChatActivity::class.java).putExtra("contact", UAContact(with.name, "", with.id))

    private fun openChat(with: Peer): ChatActivity = Drive.launch(chatIntent(with))

    /**
     * The first child of android.R.id.content is the view the activity set as its content.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** Taps an option of the chat's attach menu; a picker that it starts is answered with [picked]. */
    private fun attach(chat: Activity, option: Int, picked: Intent? = null) {
        // The menu's options are taken from the latest dialog, so the attach tap must come first.
        Drive.click(chat, R.id.attach)
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        // Lets the tap's main-thread work run, so the picker request exists before its result is
        // fed back.
        idle()
        if (picked != null) shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
    }

    /** Another app shares into this one (ACTION_SEND) and the user picks contacts to send it to. */
    private fun share(what: Intent, vararg to: String): ShareActivity {
        // The intent the caller passes in is changed in place into an ACTION_SEND for
        // ShareActivity.
        val share = Drive.launch<ShareActivity>(what.setClass(app, ShareActivity::class.java).setAction(Intent.ACTION_SEND))
        pick(share.findViewById(R.id.recycler), *to)
        Drive.click(share, R.id.accept)
        return share
    }

    private fun laidOut(list: RecyclerView) = list.apply {
        // An exact 1080x6000 size makes the list bind many rows, so view holders at the positions
        // used here exist.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /** The tappable bubble of the nth received message of that kind, once it is shown. */
    private fun rowOf(chat: ChatActivity, content: CONTENT, nth: Int = 0): View {
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        val data = (list.adapter as ChatMessageAdapter).data
        var row: View? = null
        Drive.until("a shown $content message") {
            // Only received (TO_ME) messages of that content count. If there are fewer than nth +
            // 1, i is -1 and the wait goes on.
            val i = data.indices.filter { data[it].content == content && data[it].type == TYPE.TO_ME }.getOrElse(nth) { -1 }
            // Scrolling makes the list bind a holder for that row. With -1,
            // findViewHolderForAdapterPosition gives null, so the loop keeps waiting.
            if (i >= 0) list.scrollToPosition(i)
            row = list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById(R.id.root_rel)
            row != null
        }
        return row!!
    }

    /** Taps a file not downloaded yet: the download's progress shows on its row until it is done. */
    private fun download(chat: ChatActivity, row: View): View {
        row.performClick()
        // The progress bar belongs to the file row's holder and goes INVISIBLE when the download
        // ends.
        val bar = (chat.findViewById<RecyclerView>(R.id.messages).findContainingViewHolder(row) as HolderFilable).progressBar
        Drive.until("the download") { bar.visibility == View.INVISIBLE }
        // A finished download leaves the bar at 100.
        assertEquals(100, bar.progress)
        return row
    }

    /** Long-presses a received message and picks an action from its menu. */
    private fun menu(chat: ChatActivity, content: CONTENT, action: Int) {
        rowOf(chat, content).performLongClick()
        // The long press opens a popup, and its listener is called directly with the chosen item.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(action))
        idle()
    }

    /** Selects the named contacts in a contact picker, once they are loaded. */
    private fun pick(list: RecyclerView, vararg names: String) {
        // Waits until the list has at least as many rows as there are names. A row is picked when
        // any of its texts equals one of the names.
        Drive.until("contacts to pick") { (list.adapter?.itemCount ?: 0) >= names.size }
        for (i in 0 until list.adapter!!.itemCount) {
            // Laid out again on each pass, so the holder for position i is bound.
            val row = laidOut(list).findViewHolderForAdapterPosition(i)!!.itemView
            if (Drive.texts(row).any { it in names }) row.findViewById<View>(R.id.ll_block).performClick()
        }
    }

    /**
     * Fetches from the test server through the shared client and returns the whole body.
     */
    private fun fetch(url: String) = http.newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    /** The peer's file upload (POST /upload), as the server describes the stored file. */
    private fun upload(p: Peer, name: String, bytes: ByteArray): JSONObject {
        // A multipart form with one part named "file", holding the bytes under the given name.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build()
        val answer = http.newCall(Request.Builder().url("https://ucdns.api.backend.example/upload").header("Authorization", p.token)
                .post(form).build()).execute().body()!!.string()
        // The server answers with a "files" array, and the first entry describes the stored file.
        return JSONObject(answer).getJSONArray("files").getJSONObject(0)
    }

    /**
     * Each message a peer sends takes the next value, so createdAt rises strictly from the time
     * the test object was made.
     */
    private var clock = System.currentTimeMillis()

    /**
     * The frame has the shape the app reads: type, to, createdAt, content, body and zip = 0.
     */
    private fun Peer.sendBody(to: String, content: String, body: Any) = send(JSONObject().put("type", "message").put("to", to)
            .put("createdAt", ++clock).put("content", content).put("body", body).put("zip", 0))

    /** The device's phone book, as ContactsContract serves it. */
    private fun phoneBook(vararg people: Pair<String, String>) {
        // The provider reads the list from its companion, so the list is set before the provider
        // is created.
        PhoneBook.people = people.toList()
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.buildContentProvider(PhoneBook::class.java).create(ContactsContract.AUTHORITY)
    }

    class PhoneBook : ContentProvider() {
        companion object { var people = listOf<Pair<String, String>>() }
        override fun onCreate() = true
        /**
         * A "contacts" query returns one row per person, with their index as _id. Any other query
         * returns the phone of the person whose index is the first selection argument.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) =
                if (uri.pathSegments[0] == "contacts") MatrixCursor(arrayOf("_id", "display_name", "photo_uri", "has_phone_number"))
                        .apply { people.forEachIndexed { i, (name, _) -> addRow(arrayOf(i.toString(), name, null, "1")) } }
                else MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf(people[args!![0].toInt()].second)) }
        /**
         * Writes and type lookups do nothing, since the tests only read.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
    }

    @Test
    fun theVideoPlayersControlsAttachedAgainShowOnce() {
        val me = Drive.readyUser("+375292500061", "Rosa").getCurrentProfileId()
        val peer = Peer("+375292500062", "Timur").connect()
        peer.sendBody(me, "FILES", JSONArray().put(upload(peer, "walk.mp4", ByteArray(3000))))
        val chat = openChat(peer)
        download(chat, rowOf(chat, CONTENT.FILES)).performClick()
        val screen = content(Drive.follow<VideoActivity>()) as ViewGroup
        // The video screen's second child holds the player's controls.
        val controls = screen.getChildAt(1) as ViewGroup
        val count = controls.childCount
        screen.removeView(controls)
        // Removing and adding the controls again must not add their children a second time.
        screen.addView(controls) // detached and attached again, as a layout change does
        assertEquals(count, controls.childCount)
        peer.close()
    }
}
