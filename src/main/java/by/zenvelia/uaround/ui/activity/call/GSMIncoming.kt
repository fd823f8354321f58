/*
 * Pauses local audio for an incoming cellular call; if the local preview is visible, it also
 * pauses video and sets the flag that GSMEnded reads.
 */
package by.zenvelia.uaround.ui.activity.call

internal class GSMIncoming : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        PauseMyAudio().runOn(callActivity)
        val webRtcRenderer = callActivity.webRtcRenderer
        if (webRtcRenderer.isLocalRendererVisible()) {
            PauseMyVideo().runOn(callActivity)
            PauseMyAudio().runOn(callActivity)
            callActivity.wasVideoPausedBeforeGSM = true
        }
    }
}
