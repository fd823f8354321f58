/*
 * Checks that the app's paid actions draw on the coin balance the server keeps: raising the
 * profile, putting a photo on top, paying for a withdrawal and accepting a referral invite. A
 * purchase through the bound billing service leaves every balance as it was. Each test starts a
 * new process, makes a user with a distinct phone number and a starting balance through user(),
 * drives CoinsActivity or the screens it opens, and reads the result back from
 * Drive.server.balance. Two tests also check views: the balance view after it is attached again,
 * and an invitation row reached again after paging.
 */
package by.zenvelia.uaround

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.activity.CoinsActivity
import by.zenvelia.uaround.ui.activity.CoinsOutActivity
import by.zenvelia.uaround.ui.activity.PhotoToTopActivity
import by.zenvelia.uaround.ui.activity.UpAnketActivity
import by.zenvelia.uaround.view.GalleryView
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 12: coins on the server's balance pay for the app's paid actions; purchases stay unpaid. */
@RunWith(RobolectricTestRunner::class)
class CoinsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The websocket outlives each test's app: let this test's user open his own. */
    @Before
    fun ownSocket() {
        Drive.newProcess()
    }

    private fun user(n: Int, name: String, coins: Int): Pair<ProfileHelper, String> {
        // The number is padded to five digits, so user 3 gets a phone ending in 00003 and no two
        // tests share a user.
        val phone = "+3752927%05d".format(n)
        val ph = Drive.readyUser(phone, name)
        val id = Drive.server.userId(phone)
        Drive.server.giveCoins(id, coins)
        // Activities started during sign-in are drained, so Drive.nextStarted and follow later see
        // only what the test itself starts.
        Drive.drainStarted()
        return ph to id
    }

    private fun shownBalance(coins: CoinsActivity) = coins.findViewById<TextView>(R.id.balance).text.toString()

    /** Waits for a dialog newer than `after` and returns it. */
    private fun nextDialog(after: Dialog?): Dialog {
        // Passing the earlier dialog stops one that is still the latest from a previous step from
        // counting as new.
        Drive.until("a dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== after && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /** Puts a photo into the first gallery slot (as the photo picker hands it back) and marks it. */
    private fun photoInFirstSlot(top: PhotoToTopActivity) {
        val slot = top.findViewById<GalleryView>(R.id.relation_avatar0)
        slot.upload(Drive.jpeg())
        // The upload does not finish at once, so the slot is polled until it is no longer empty.
        Drive.until("the photo in its slot") { !slot.isEmpty }
        Drive.click(top, R.id.relation_avatar0)
    }

    @Test
    fun raisingTheProfileAndAPhotoOnTopTakeTheirPricesFromTheServerBalance() {
        val (_, id) = user(1, "Payer", 350)
        val coins = Drive.launch(CoinsActivity::class.java)
        Drive.until("the server's balance on screen") { shownBalance(coins) == "350" }

        Drive.click(coins, R.id.anket_up)
        val up = Drive.follow<UpAnketActivity>()
        Drive.click(up, R.id.btnSave)
        Drive.until("the profile to be raised") { up.isFinishing }
        // Raising the profile costs 100 coins: 350 − 100 = 250.
        assertEquals(250, Drive.server.balance(id))

        Drive.click(coins, R.id.get_to_relation_center)
        val top = Drive.follow<PhotoToTopActivity>()
        photoInFirstSlot(top)
        Drive.click(top, R.id.add_photo_to_top3)
        Drive.until("the photo to be put on top") { top.isFinishing }
        // A photo on top at the third price costs the remaining 250, which leaves 0.
        assertEquals(0, Drive.server.balance(id))
        Drive.until("the new balance on screen") { shownBalance(coins) == "0" }
    }

    @Test
    fun aShortBalanceLeadsToBuyingCoins() {
        // 99 coins is below the 100 that a raise costs, so the need_coins offer appears and the
        // screen stays open.
        val (_, id) = user(2, "Short", 99)
        val up = Drive.launch(UpAnketActivity::class.java)
        Drive.click(up, R.id.btnSave)
        val upDialog = nextDialog(null)
        assertTrue(Drive.texts(upDialog.window!!.decorView).contains(up.getString(R.string.need_coins_desc)))
        assertFalse(up.isFinishing)

        val top = Drive.launch(PhotoToTopActivity::class.java)
        // exactly one photo must be chosen first
        Drive.click(top, R.id.add_photo_to_top1)
        // Choosing a price with no photo marked only shows the choose_photo_monet toast.
        assertEquals(top.getString(R.string.choose_photo_monet), ShadowToast.getTextOfLatestToast())
        photoInFirstSlot(top)
        Drive.click(top, R.id.add_photo_to_top1)
        val topDialog = nextDialog(upDialog)
        topDialog.findViewById<View>(R.id.confirm).performClick()
        // Confirming the offer opens CoinsActivity to buy coins. Nothing is paid, and the balance
        // stays 99.
        assertEquals(CoinsActivity::class.java.name, Drive.nextStarted().component!!.className)
        assertFalse(top.isFinishing)
        assertEquals(99, Drive.server.balance(id))
    }

    @Test
    fun aWithdrawalLowersTheBalance() {
        val (ph, id) = user(3, "Saver", 6000)
        val out = Drive.launch(CoinsOutActivity::class.java)
        Drive.type(out, R.id.coins, "4999")
        Drive.type(out, R.id.bank, "Bank")
        Drive.type(out, R.id.iban, "BY00UNBS00000000000000000000")
        Drive.type(out, R.id.full_name, "Saver Savich")
        Drive.click(out, R.id.money_out)
        // 4999 coins fails the amount check.
        assertEquals(out.getString(R.string.ref_valid_coins), ShadowToast.getTextOfLatestToast())
        Drive.type(out, R.id.coins, "5000")
        Drive.click(out, R.id.money_out)
        // 5000 passes the amount check, but the missing swift field then fails with ref_valid_bik.
        // Neither failed attempt touches the balance.
        assertEquals(out.getString(R.string.ref_valid_bik), ShadowToast.getTextOfLatestToast())
        assertEquals(6000, Drive.server.balance(id))

        Drive.type(out, R.id.swift, "UNBSBY2X")
        Drive.click(out, R.id.money_out)
        Drive.until("the withdrawal") { out.isFinishing }
        assertEquals(out.getString(R.string.ref_money_out_toast), ShadowToast.getTextOfLatestToast())
        // The withdrawal takes 5000 of the 6000 coins, and the app's own copy of the balance later
        // catches up to 1000.
        assertEquals(1000, Drive.server.balance(id))
        Drive.until("the app's balance") { ph.getCurrentProfileBalance() == 1000 }
    }

    @Test
    fun aPurchaseThroughTheBillingStandInEndsUnpaid() {
        val (ph, id) = user(4, "Buyer", 10)
        // The billing bind intent resolves to an UnpaidBinder, so any purchase request gets an
        // answer that carries no payment.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                ComponentName("com.android.vending", "InAppBillingService"), IInAppBillingService.UnpaidBinder())
        val coins = Drive.launch(CoinsActivity::class.java)
        Drive.until("the server's balance on screen") { shownBalance(coins) == "10" }
        Drive.click(coins, R.id.coins_50)
        Drive.until("the billing answer") { ShadowToast.getTextOfLatestToast() == "Google Play billing is unavailable" }
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty()) // the answer came from the billing service
        // No purchase screen is started, and the server balance, the app's balance and the shown
        // balance all stay at 10.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(10, Drive.server.balance(id))
        assertEquals(10, ph.getCurrentProfileBalance())
        assertEquals("10", shownBalance(coins))
    }

    @Test
    fun aReferralInviteAcceptedInAChatReachesTheServer() {
        val (ph, id) = user(5, "Invitee", 0)
        val inviter = Peer("+375292700006", "Inviter")
        Drive.server.giveCoins(inviter.id, 500)
        // The inviter holds back 500 coins for the invitee as a deferred transfer; its transaction
        // id travels inside the REFERRAL message.
        val paid = inviter.rest("POST", "https://ups.api.backend.example/api/v1/payment/transaction", JSONObject()
                .put("operation", "transfer").put("data", JSONObject().put("dst", id).put("amount", 500).put("deferred", true)))
        val invite = JSONObject().put("operation", "transfer500").put("transactionID", paid.getJSONObject("data").getString("transactionID"))
                .put("type", "referral").put("coins", 0)
        inviter.connect().send(JSONObject().put("type", "message").put("to", id).put("createdAt", System.currentTimeMillis())
                .put("content", "REFERRAL").put("body", invite.toString()).put("zip", 0))
        val db = DBHelper.getInstance(id)
        Drive.until("the invite in the chat") { db.getTwentyMessagesByProfileIDFromMS(inviter.id, Long.MAX_VALUE).isNotEmpty() }

        val chat = Drive.launch<ChatActivity>(ChatActivity.createIntent(app, db.getTwentyMessagesByProfileIDFromMS(inviter.id, Long.MAX_VALUE)[0], ph))
        Drive.click(chat, R.id.accept)
        // Accepting releases the deferred transfer, so the invitee's balance becomes 500.
        Drive.until("the server to take the acceptance") { Drive.server.balance(id) == 500 }
        val users = inviter.rest("GET", "https://uls.api.backend.example/api/v1/loyalty").getJSONArray("users")
        // The inviter's loyalty list now names the invitee first.
        assertEquals(id, users.getJSONObject(0).getString("objectID"))
        // Once accepted, the invitation's row no longer shows an accept button.
        Drive.until("the invite to leave the chat") { chat.findViewById<View>(R.id.accept) == null }
    }

    @Test
    fun theBalanceViewAttachedAgainShowsOneBalance() {
        user(7, "Keeper", 20)
        val coins = Drive.launch(CoinsActivity::class.java)
        Drive.until("the server's balance on screen") { shownBalance(coins) == "20" }
        val view = coins.findViewById<ViewGroup>(R.id.balance_view)
        val children = view.childCount
        val parent = view.parent as ViewGroup
        val at = parent.indexOfChild(view)
        parent.removeView(view)
        parent.addView(view, at) // detached and attached again, as a layout change does
        // The child count is unchanged, so attaching the view again does not add a second balance
        // inside it.
        assertEquals(children, view.childCount)
    }

    @Test
    fun anInvitationInARowThatShowedReceivedCoinsCanBeAnswered() {
        val (ph, id) = user(8, "Reader", 0)
        val friend = Peer("+375292700009", "Friend").connect()
        var at = System.currentTimeMillis()
        fun send(content: String, body: String) = friend.send(JSONObject().put("type", "message").put("to", id)
                .put("createdAt", ++at).put("content", content).put("body", body).put("zip", 0))
        // The oldest message is a money REFERRAL whose row shows the coins-received text.
        send("REFERRAL", JSONObject().put("operation", "transfer").put("type", "money").put("coins", 30).toString())
        for (i in 1..38) send("MESSAGE", "line $i")
        // 1 + 38 + 1 = 40 messages, with the invitation the newest.
        send("REFERRAL", JSONObject().put("operation", "transfer500").put("transactionID", "t-1").put("type", "referral").put("coins", 0).toString())
        val db = DBHelper.getInstance(id)
        var newest = emptyList<MessageUAround>()
        Drive.until("the chat to be stored") {
            newest = db.getTwentyMessagesByProfileIDFromMS(friend.id, Long.MAX_VALUE); newest.any { it.content == MessageUAround.CONTENT.REFERRAL }
        }
        val list = Drive.launch<ChatActivity>(ChatActivity.createIntent(app, newest[0], ph)).findViewById<RecyclerView>(R.id.messages)
        // The chat opens on the newest twenty messages. Scrolling up loads the older page, which
        // brings the adapter to all 40.
        list.scrollBy(0, -100000) // up, past the invitation's row, to the older page with the coins received
        Drive.until("the older page") { list.adapter!!.itemCount == 40 }
        list.scrollBy(0, -100000)
        Drive.until("the coins received") { app.getString(R.string.transfered_text) in Drive.texts(list) }
        list.scrollBy(0, 100000) // down to the invitation again
        // Adapter position 39 is the invitation after scrolling back down. Its row may reuse a
        // view that showed the coins-received text.
        Drive.until("the invitation") { list.findViewHolderForAdapterPosition(39) != null }
        val row = list.findViewHolderForAdapterPosition(39)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.accept).visibility)
        // The reused row shows the accept button without keeping the earlier row's coins-received
        // text.
        assertFalse(Drive.texts(row).toString(), app.getString(R.string.transfered_text) in Drive.texts(row))
        friend.close()
    }
}
