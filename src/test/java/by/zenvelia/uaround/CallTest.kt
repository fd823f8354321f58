/*
 * Drives whole voice and video calls between the app's signed-in user and a Peer that speaks call
 * frames over the websocket, each frame carrying type "call", a target or sender, an event and
 * optional data. Each test starts a new process and grants the audio, phone-state and camera
 * permissions. It builds CallActivity from the intent the app started and keeps that activity's
 * controller, so tearDown can close the screen and reset the Rx scheduler hooks. The three tests
 * cover a paid outgoing call started from a profile, an incoming call that a phone call pauses
 * while a second caller gets a busy answer, and an unanswered call timed out on a TestScheduler.
 */
package by.zenvelia.uaround

import android.Manifest
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import by.zenvelia.uaround.entity.eventbus.PushParser
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.ProfileActivity
import by.zenvelia.uaround.ui.activity.call.CallActivity
import by.zenvelia.uaround.utils.Enums
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Issue 13: calls between the app's user and a second user (a Peer speaking the call frames). */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controller of the call screen under test. It is kept so that tearDown can pause, stop and
     * destroy the screen, and it stays null in a test that never opens one.
     */
    private var screen: ActivityController<CallActivity>? = null

    @Before
    fun setUp() {
        Drive.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
    }

    /** Closes the call screen, as the system does once it finished (it leaves the EventBus, isRunning clears). */
    @After
    fun tearDown() {
        // Destroying the screen is what takes it off the EventBus. Without this step, the next
        // test would start while the screen still counts as running.
        screen?.pause()?.stop()?.destroy()
        // Undoes the computation scheduler handler set by the no-answer test, so later tests run
        // on real time again.
        RxJavaPlugins.reset()
    }

    private fun callScreen(intent: Intent): CallActivity {
        // Robolectric only records started activities, so the recorded intent is checked to target
        // CallActivity and is then built by hand.
        assertEquals(CallActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CallActivity::class.java, intent).also { screen = it }.setup().get()
    }

    /**
     * putOpt leaves "data" out of the frame when it is null, as AUDIOANSWER and BYE need.
     */
    private fun Peer.signal(to: String, event: String, data: JSONObject? = null) =
            send(JSONObject().put("type", "call").put("to", to).put("event", event).putOpt("data", data))

    /**
     * Matches only frames from the app that carry the given sender id and event. The text passed
     * to await names what is awaited.
     */
    private fun Peer.heard(from: String, event: String): JSONObject =
            await("$event from the app") { it.optString("type") == "call" && it.optString("from") == from && it.optString("event") == event }

    /**
     * A minimal session description with one audio and one video media line; sdpType tells an
     * offer from an answer.
     */
    private fun sdp(type: String) = JSONObject().put("sdp", "v=0\r\nm=audio\r\nm=video\r\n").put("sdpType", type)
    /**
     * A single host candidate on loopback, tied to the first media line.
     */
    private val candidate = JSONObject().put("candidate", "candidate:1 1 udp 1 127.0.0.1 9 typ host").put("sdpMid", "0").put("sdpMLineIndex", 0)

    private fun visible(call: CallActivity, id: Int) = call.findViewById<View>(id).visibility == View.VISIBLE

    private fun remoteVideo(call: CallActivity) = call.webRtcRenderer.isRemoteRendererVisible()

    private fun assertConnected(call: CallActivity) {
        // A connected call shows the chronometer and hides the info line that displayed the
        // calling text.
        Drive.until("the call to connect") { call.isConnected }
        assertTrue(visible(call, R.id.chronometer))
        assertFalse(visible(call, R.id.info))
    }

    private fun assertEnded(call: CallActivity) {
        // Ending finishes the screen and shows the call_ended toast.
        Drive.until("the call screen to close") { call.isFinishing }
        assertEquals(call.getString(R.string.call_ended), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCallFromTheProfileRingsConnectsPausesVideoAndEndsWhenIDropIt() {
        val ph = Drive.readyUser("+375292710001", "Ann")
        val me = Drive.server.userId("+375292710001")
        val bob = Peer("+375292710002", "Bob").connect()
        // The user starts with 50 coins, and the balance is 0 once the question is confirmed, so
        // this paid call takes all 50.
        Drive.server.giveCoins(me, 50) // Bob is not in Ann's phone book: the call is paid
        Drive.drainStarted()
        val main = Drive.launch(MainActivity::class.java)
        Drive.drainStarted()
        ProfileActivity.startActivityWithID(main, ph, bob.id)
        val profile = Drive.follow<ProfileActivity>()
        Drive.click(profile, R.id.make_call)
        // getLatestDialog is null until some dialog has been created, hence the safe call.
        Drive.until("the paid-call question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        val call = callScreen(Drive.nextStarted())
        // Outgoing calls carry the action "callmemaybe", while incoming calls carry
        // "ringringhello" (see the second test).
        assertEquals("callmemaybe", call.intent.action)
        assertEquals(0, Drive.server.balance(me))

        // ringing at Bob's
        assertEquals("Ann", bob.heard(me, "AUDIOCALL").getString("name"))
        // The calling side shows the calling text and no answer button.
        assertEquals(call.getString(R.string.calling), call.findViewById<TextView>(R.id.info).text.toString())
        assertFalse(visible(call, R.id.answer))
        // Bob answers and, as the called side, offers the connection
        bob.signal(me, "AUDIOANSWER")
        // Here the called side sends the OFFER, so the app must reply with an ANSWER session
        // description and its own candidate.
        bob.signal(me, "OFFER", sdp("offer"))
        bob.signal(me, "CANDIDATE", candidate)
        assertConnected(call)
        assertEquals("answer", bob.heard(me, "ANSWER").getJSONObject("data").getString("sdpType"))
        bob.heard(me, "CANDIDATE")

        // Bob's video: shown, paused, shown again
        bob.signal(me, "VIDEOCALL")
        Drive.until("Bob's video") { remoteVideo(call) }
        bob.signal(me, "VIDEO_PAUSE")
        Drive.until("Bob's video paused") { !remoteVideo(call) }
        bob.signal(me, "VIDEOCALL")
        Drive.until("Bob's video back") { remoteVideo(call) }
        // my video: on, paused, on
        for (on in listOf(true, false, true)) {
            // Earlier frames are cleared so that heard matches only what this click sends, not an
            // identical event from a previous step.
            bob.frames.clear()
            Drive.click(call, R.id.video)
            // The video button toggles: the first click sends VIDEOCALL and shows the local
            // renderer, the second sends VIDEO_PAUSE, and the third sends VIDEOCALL again.
            bob.heard(me, if (on) "VIDEOCALL" else "VIDEO_PAUSE")
            assertEquals(on, call.webRtcRenderer.isLocalRendererVisible())
        }

        // my sound: muted and back
        for (event in listOf("MEDIA_PAUSE", "MEDIA_RESUME")) {
            bob.frames.clear()
            // The mute button also toggles, first sending MEDIA_PAUSE and then MEDIA_RESUME.
            Drive.click(call, R.id.mute)
            bob.heard(me, event)
        }

        bob.frames.clear()
        // Dropping the call sends BYE to the peer before the screen closes.
        Drive.click(call, R.id.hang_up)
        bob.heard(me, "BYE")
        assertEnded(call)
        bob.close()
    }

    @Test
    fun anIncomingCallRingsIsAnsweredAndEndsWhenTheCallerDropsIt() {
        Drive.readyUser("+375292710003", "Cid")
        val me = Drive.server.userId("+375292710003")
        val eve = Peer("+375292710004", "Eve").connect()
        Drive.drainStarted()
        // Call frames reach the app only over its socket, so signalling waits until the socket
        // status is CONNECTED.
        Drive.until("the app's websocket") { Observers.socketStatus.value == Enums.CONNECTION_STATUS.CONNECTED }

        eve.signal(me, "AUDIOCALL")
        // An incoming AUDIOCALL makes the app start the call screen with the caller's id as
        // "profile_id".
        val intent = Drive.nextStarted()
        assertEquals("ringringhello", intent.action)
        assertEquals(eve.id, intent.getStringExtra("profile_id"))
        val call = callScreen(intent)
        // Only the called side shows the answer button.
        assertTrue(visible(call, R.id.answer))
        Drive.until("the caller's name") { call.findViewById<TextView>(R.id.name).text.toString() == "Eve" }

        Drive.click(call, R.id.answer)
        eve.heard(me, "AUDIOANSWER")
        // In this direction the answering app sends the OFFER and a candidate, while the peer
        // answers with ANSWER.
        assertEquals("offer", eve.heard(me, "OFFER").getJSONObject("data").getString("sdpType"))
        eve.heard(me, "CANDIDATE")
        eve.signal(me, "ANSWER", sdp("answer"))
        eve.signal(me, "CANDIDATE", candidate)
        assertConnected(call)

        // a phone call holds the call's sound until it ends
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A ringing phone call sends MEDIA_PAUSE, and the return to idle sends MEDIA_RESUME.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+375290000000")
        eve.heard(me, "MEDIA_PAUSE")
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        eve.heard(me, "MEDIA_RESUME")

        // a second caller meanwhile hears that the line is busy
        val sam = Peer("+375292710005", "Sam").connect()
        sam.signal(me, "AUDIOCALL")
        // During a call, a second AUDIOCALL is refused with BYE_BUSY, and the current call stays
        // open.
        sam.heard(me, "BYE_BUSY")
        assertFalse(call.isFinishing)

        eve.signal(me, "BYE")
        assertEnded(call)
        eve.close()
        sam.close()
    }

    @Test
    fun anOutgoingCallThatNobodyAnswersEndsWithNoAnswer() {
        val clock = TestScheduler()
        // Every computation scheduler is replaced by this manual clock, so the ring timeout
        // advances only when the test steps it. tearDown resets the hook.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val ph = Drive.readyUser("+375292710006", "Dan")
        val me = Drive.server.userId("+375292710006")
        val fay = Peer("+375292710007", "Fay").connect()
        Drive.drainStarted()
        Drive.until("the app's websocket") { Observers.socketStatus.value == Enums.CONNECTION_STATUS.CONNECTED }
        // Starts the outgoing call directly, skipping the profile screen and the payment question.
        PushParser.startCall(app, "callmemaybe", fay.id, "Fay", ph.getProfile())
        val call = callScreen(Drive.nextStarted())
        fay.heard(me, "AUDIOCALL")

        // After 59 seconds the call is still ringing.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        assertFalse(call.isFinishing)
        // The 60th second ends the call: the callee gets BYE_BUSY and the toast reads no_answer.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        fay.heard(me, "BYE_BUSY")
        Drive.until("the call screen to close") { call.isFinishing }
        assertEquals(call.getString(R.string.no_answer), ShadowToast.getTextOfLatestToast())
        fay.close()
    }
}
