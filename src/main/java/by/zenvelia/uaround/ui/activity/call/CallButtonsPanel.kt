/*
 * Wires the five call buttons to one click handler. Answer, hang-up, mute and video presses are
 * posted on the default EventBus as CallEventBusEntity events. The speaker button instead switches
 * audio routing directly through the activity's mediaWrapper. Mute and speaker state live only
 * here, as toggles mirrored in each button's selected state. The video button's selected state is
 * different: only showMyVideo and hideMyVideo set it from outside, so it follows the video
 * actually shown rather than the presses.
 */
package by.zenvelia.uaround.ui.activity.call

import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity.CALL_EVENT
import by.zenvelia.uaround.entity.webrtc.AudioVideoPeer
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.Constants

import org.greenrobot.eventbus.EventBus

/**
 * The call screen's buttons. Each press becomes a call event, so it runs through the same
 * commands as the events that come from the other side.
 */
class CallButtonsPanel(private val callActivity: CallActivity) : View.OnClickListener {
    private val answer: View = callActivity.findViewById(R.id.answer)
    private val video: View = callActivity.findViewById(R.id.video)
    private var muted = false
    private var speakerOn = false

    init {
        // One listener object serves every button, and onClick tells them apart by view id.
        for (id in intArrayOf(R.id.answer, R.id.hang_up, R.id.mute, R.id.video, R.id.speaker))
            callActivity.findViewById<View>(id).setOnClickListener(this)
        // Only an incoming call waits for an answer.
        answer.visibility = if (callActivity.action == "ringringhello") View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.answer -> {
                answer.visibility = View.GONE
                post(CALL_EVENT.CALL_ANSWERED)
            }
            R.id.hang_up -> post(CALL_EVENT.CALL_REJECTED)
            // Before the activity reports a connection, a mute press is ignored, so muted stays
            // false and the button stays unselected.
            R.id.mute -> if (callActivity.isConnected) {
                muted = !muted
                v.isSelected = muted
                post(if (muted) CALL_EVENT.SEND_PAUSE_AUDIO else CALL_EVENT.SEND_RESUME_AUDIO)
            }
            R.id.speaker -> {
                speakerOn = !speakerOn
                v.isSelected = speakerOn
                callActivity.mediaWrapper.playFromSpeakerphone(speakerOn)
            }
            R.id.video -> when {
                !callActivity.isConnected -> {}
                // A selected video button means own video is showing, so a press asks for it to
                // end. The button is deselected only later, when hideMyVideo is called.
                video.isSelected -> post(CALL_EVENT.BYE_VIDEO)
                else -> callActivity.requestPermissionIfNeeded(Constants.ACCESS_CAMERA, 4, object : IOnPermission {
                    override fun onAccess() {
                        (WssManager.getInstance().getPeer() as? AudioVideoPeer)?.startCamera()
                        post(CALL_EVENT.SHOW_MY_VIDEO)
                    }

                    override fun onDenied() {}
                })
            }
        }
    }

    /**
     * Keeps the video button in step with the call screen's state; the click handler itself never
     * clears it.
     */
    fun hideMyVideo() {
        video.isSelected = false
    }

    fun showMyVideo() {
        video.isSelected = true
    }

    private fun post(event: CALL_EVENT) = EventBus.getDefault().post(CallEventBusEntity(event))
}
