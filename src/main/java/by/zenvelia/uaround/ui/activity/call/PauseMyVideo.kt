/*
 * Hides local video: the buttons panel and the local renderer are hidden (INVISIBLE keeps the
 * layout space), onPhoneCall runs, and a VIDEO_PAUSE event goes to the peer.
 */
package by.zenvelia.uaround.ui.activity.call

import android.view.View

import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.utils.WssUtils

internal class PauseMyVideo : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        callActivity.buttonsPanel.hideMyVideo()
        callActivity.webRtcRenderer.setLocalRendererVisibility(View.INVISIBLE)
        callActivity.onPhoneCall()
        WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.VIDEO_PAUSE, callActivity.profileHelper.getProfile())
    }
}
