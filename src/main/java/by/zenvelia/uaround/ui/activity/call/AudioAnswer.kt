/*
 * Handles the other side's audio answer: starts playing zvuk_2 and replaces the pending timeout
 * with a peer-connection timeout.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R
import by.zenvelia.uaround.services.WssManager

internal class AudioAnswer : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        val wssManager: WssManager = WssManager.getInstance()
        callActivity.mediaWrapper.playMedia(R.raw.zvuk_2, true, callActivity.blueToothDeviceConnected)
        wssManager.stopTimeout()
        wssManager.initTimeoutPeerConnect()
    }
}
