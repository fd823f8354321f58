/*
 * Mutes the local microphone track of the shared WssManager peer and sends the other side a
 * MEDIA_PAUSE call event.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.WssUtils

internal class PauseMyAudio : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        val instance = WssManager.getInstance()
        // Nothing is sent or muted unless the activity is connected and a peer exists.
        if (callActivity.isConnected) {
            if (instance.peer != null) {
                WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.MEDIA_PAUSE, callActivity.profileHelper.getProfile())
                // The event is sent even if the track was already disabled; this check only skips
                // a repeated setEnabled.
                if (instance.peer.localAudioTrack.enabled()) {
                    instance.peer.localAudioTrack.setEnabled(false)
                }
            }
        }
    }
}
