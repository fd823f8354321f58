/*
 * Mirror of ConnectorAudioPaused: it stops the playing sound and re-enables the local audio track
 * only if it was disabled.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.services.WssManager

internal class ConnectorAudioResumed : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        val wssManager: WssManager = WssManager.getInstance()
        callActivity.mediaWrapper.stopMediaPlaying()
        if (!wssManager.getPeer().getLocalAudioTrack().enabled()) {
            wssManager.getPeer().getLocalAudioTrack().setEnabled(true)
        }
    }
}
