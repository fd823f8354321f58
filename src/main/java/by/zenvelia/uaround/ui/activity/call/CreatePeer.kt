/*
 * Builds the WebRTC peer for a new call and stores it in WssManager, choosing its role from the
 * activity's action. For ringringhello it plays call_sound and creates an INITIATOR peer. For
 * callmemaybe it plays zvuk_1, creates a WOMEN peer, sends AUDIOCALL and starts the answer
 * timeout. Both peers use the activity's EGL context and its local and remote renderers.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.entity.webrtc.AbstractPeer
import by.zenvelia.uaround.entity.webrtc.AudioVideoPeer
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.WssUtils

internal class CreatePeer(val profileHelper: ProfileHelper) : CallActivityCommand() {

    @Throws(EmptyProfileException::class)
    override fun run(callActivity: CallActivity) {
        // Stays null for any action other than the two handled ones.
        var peer: AudioVideoPeer? = null
        when (callActivity.action) {
            "ringringhello" -> {
                callActivity.mediaWrapper.playMedia(R.raw.call_sound, false, callActivity.blueToothDeviceConnected)
                peer = AudioVideoPeer(callActivity, callActivity.webRtcRenderer.eglBase.eglBaseContext, callActivity.connector, AbstractPeer.PEER_TYPE.INITIATOR,
                        callActivity.webRtcRenderer.localRender,
                        callActivity.webRtcRenderer.remoteRenderer,
                        callActivity.profileHelper)

            }
            "callmemaybe" -> {
                callActivity.mediaWrapper.playMedia(R.raw.zvuk_1, true, callActivity.blueToothDeviceConnected)
                peer = AudioVideoPeer(callActivity, callActivity.webRtcRenderer.eglBase.eglBaseContext, callActivity.connector, AbstractPeer.PEER_TYPE.WOMEN,
                        callActivity.webRtcRenderer.localRender,
                        callActivity.webRtcRenderer.remoteRenderer,
                        callActivity.profileHelper)
                // Only the callmemaybe branch sends AUDIOCALL and starts the answer timeout;
                // AudioAnswer, Connected and sendPostDropMessage later stop that timeout.
                WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.AUDIOCALL, callActivity.profileHelper.getProfile())
                WssManager.getInstance().initTimeoutAnswer()
            }
        }
        // Sits after the when, so it runs for every action, passing null when no branch matched.
        WssManager.getInstance().setPeer(peer)
    }
}
