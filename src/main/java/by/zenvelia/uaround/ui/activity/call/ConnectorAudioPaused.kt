/*
 * When the other side pauses audio, plays zvuk_1 and disables the local audio track.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R
import by.zenvelia.uaround.services.WssManager

internal class ConnectorAudioPaused : CallActivityCommand() {

    override fun run(callActivity: CallActivity) {
        val wssManager: WssManager = WssManager.getInstance()
        callActivity.mediaWrapper.playMedia(R.raw.zvuk_1, true, callActivity.blueToothDeviceConnected)
        // Expects a peer with a local audio track; the check leaves an already disabled track
        // untouched.
        if (wssManager.getPeer().getLocalAudioTrack().enabled())
            wssManager.getPeer().getLocalAudioTrack().setEnabled(false)
    }
}
