/*
 * Runs the screen for one audio or video call. onCreate reads the other user's id and the intent
 * action, keeps the screen on and shows it over the lock screen. It then shows the other user,
 * first from the local store and then from the server, and registers on the EventBus. Once the
 * microphone is allowed, the PreCallManager starts with this activity as its IPreCall; a refused
 * phone-state permission calls onReady, which posts CREATE_PEER. Every CallEventBusEntity goes
 * through CallStateFactory, whose command runs on this activity and may use its public fields.
 * onDestroy undoes the setup only when onCreate got past its checks.
 */
package by.zenvelia.uaround.ui.activity.call

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.toProfile
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.StoredProfileFinder
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.entity.webrtc.AudioVideoPeer
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.interfaces.IPreCall
import by.zenvelia.uaround.entity.manager.PreCallManager
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.UserResponse
import by.zenvelia.uaround.ui.activity.abstr.AndroidMarshPermissionActivity
import by.zenvelia.uaround.view.MyWebRtcRendererLayout

import com.bumptech.glide.Glide

import dagger.android.AndroidInjection

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import javax.inject.Inject

/**
 * Call screen. Started with the action "callmemaybe" (this side calls) or "ringringhello" (this
 * side is called) and the other user's objectID in "profile_id". Every call event, from the other
 * side, from the peer or from the buttons, runs the command CallStateFactory gives for it.
 */
class CallActivity : AndroidMarshPermissionActivity(), View.OnClickListener, IPreCall {

    @Inject
    lateinit var profileHelper: ProfileHelper

    /**
     * Set only after onCreate's checks pass, and onDestroy tests connector to know whether the
     * setup ran.
     */
    lateinit var connector: String
    lateinit var action: String
    lateinit var mediaWrapper: MediaWrapper
    /**
     * Call state shared with the commands run on this activity. Of these fields, only
     * blueToothDeviceConnected is set in this class.
     */
    var blueToothDeviceConnected = false
    var wasAnswered = false
    var isConnected = false
    var wasVideoPausedBeforeGSM = false

    lateinit var name: TextView
    lateinit var info: View
    lateinit var mChronometer: Chronometer
    lateinit var webRtcRenderer: MyWebRtcRendererLayout
    lateinit var buttonsPanel: CallButtonsPanel

    /**
     * Created together with the activity and finished in onDestroy.
     */
    private val preCallManager = PreCallManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        val connector = intent.getStringExtra("profile_id")
        val action = intent.action
        if (connector == null || action == null) {
            finish()
            return
        }
        this.connector = connector
        this.action = action
        // Set as soon as the checks pass, and cleared only in onDestroy's guarded block.
        isRunning = true
        // These window flags are deprecated, hence the suppression. They keep the screen on, show
        // the call over the lock screen and wake the screen.
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.activity_call_idle)
        mediaWrapper = MediaWrapper(this)
        name = findViewById(R.id.name)
        info = findViewById(R.id.info)
        mChronometer = findViewById(R.id.chronometer)
        webRtcRenderer = findViewById(R.id.webrtc_renderer)
        webRtcRenderer.initCall(findViewById<ConstraintLayout>(R.id.root))
        buttonsPanel = CallButtonsPanel(this)
        (info as? TextView)?.setText(R.string.calling)
        showConnector()
        // Registered after the views exist, since events run on the main thread and their commands
        // may touch those views.
        EventBus.getDefault().register(this)
        // Without the microphone there is no call.
        requestPermissionIfNeeded(arrayOf(Manifest.permission.RECORD_AUDIO), 1, object : IOnPermission {
            override fun onAccess() {
                // Phone calls are followed (to hold this call during one) only with the phone state.
                requestPermissionIfNeeded(arrayOf(Manifest.permission.READ_PHONE_STATE), 8, object : IOnPermission {
                    override fun onAccess() = preCallManager.initPreCall(this@CallActivity, this@CallActivity)

                    // A refused phone-state permission skips the pre-call setup and goes straight
                    // to onReady.
                    override fun onDenied() = onReady()
                })
            }

            override fun onDenied() {
                CallDroppedByMe().runOn(this@CallActivity)
            }
        })
    }

    /**
     * The other user's name and avatar: from the phone's store when known there, else from the
     * server.
     */
    private fun showConnector() {
        try {
            // The stored profile is shown first, and the server lookup below may overwrite it. An
            // EmptyProfileException leads to relogin, but the server lookup still runs afterwards.
            StoredProfileFinder(connector, profileHelper.getCurrentProfileId()).findProfile()?.let {
                showConnector(it.name, it.avatar)
            }
        } catch (e: EmptyProfileException) {
            relogin()
        }
        profileHelper.getUser(connector, object : Callback<UserResponse> {
            override fun onSuccess(result: UserResponse) {
                // Only the first user in the reply is used, with its avatar at the 300 size. A
                // null or empty list, or an error, leaves what is shown as it is.
                result.users?.data?.firstOrNull()?.let {
                    showConnector(it.name, it.toProfile().webImage.getUrl(WebImage.RESIZE_VALUE.VALUE300))
                }
            }

            override fun onError(throwable: ExceptionWrapper) {}
        })
    }

    /**
     * Posted to the UI thread because the server callback may arrive on another thread. An empty
     * name keeps the current text.
     */
    private fun showConnector(userName: String?, avatar: String?) = runOnUiThread {
        if (!userName.isNullOrEmpty()) name.text = userName
        findViewById<ImageView>(R.id.avatar)?.let {
            Glide.with(it).load(avatar).optionalCircleCrop().placeholder(R.drawable.no_av_contacts).into(it)
        }
    }

    override fun onReady() {
        // The start of the call goes through the same event path as all later events.
        EventBus.getDefault().post(CallEventBusEntity(CallEventBusEntity.CALL_EVENT.CREATE_PEER))
    }

    override fun onBluetoothConnected() {
        blueToothDeviceConnected = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallEvent(event: CallEventBusEntity) {
        // Events that arrive after finishing are ignored, so no command acts on a closing screen.
        if (isFinishing) return
        try {
            // A null state from the factory means the event needs no action.
            CallStateFactory.getCurrentState(event, profileHelper)?.runOn(this)
        } catch (e: EmptyProfileException) {
            relogin()
            finish()
        }
    }

    override fun onClick(v: View) {
        // Only an AudioVideoPeer can switch cameras. With any other peer, or none, the tap does
        // nothing.
        if (v.id == R.id.rotate_camera) (WssManager.getInstance().getPeer() as? AudioVideoPeer)?.switchCamera()
    }

    /**
     * Leaving the screen ends the call.
     */
    override fun onBackPressed() {
        // Back does not finish the screen directly. It posts CALL_REJECTED, and the command for
        // that event does the rest.
        EventBus.getDefault().post(CallEventBusEntity(CallEventBusEntity.CALL_EVENT.CALL_REJECTED))
    }

    fun runToast(text: String) = runOnUiThread { Toast.makeText(this, text, Toast.LENGTH_LONG).show() }

    /**
     * No video is shown any more: the sound goes back to the earpiece.
     */
    fun onPhoneCall() {
        if (isConnected) mediaWrapper.playFromSpeakerphone(false)
    }

    /**
     * Video is shown: the sound goes to the speaker.
     */
    fun onVideoCall() {
        if (isConnected) mediaWrapper.playFromSpeakerphone(true)
    }

    override fun onDestroy() {
        // Skipped when onCreate returned early, since the lateinit fields and the EventBus
        // registration were then never set up.
        if (::connector.isInitialized) {
            isRunning = false
            EventBus.getDefault().unregister(this)
            preCallManager.finish()
            mediaWrapper.release()
            WssManager.getInstance().stopTimeout()
            // The peer is closed and cleared, so a later call starts without it.
            WssManager.getInstance().getPeer()?.close()
            WssManager.getInstance().setPeer(null)
        }
        super.onDestroy()
    }

    companion object {
        /**
         * True while a call screen is open; a second call is then answered busy.
         */
        @JvmField
        var isRunning = false
    }
}
