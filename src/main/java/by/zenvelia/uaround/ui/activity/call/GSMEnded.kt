/*
 * Resumes local audio after a cellular call, and if GSMIncoming paused video, resumes that too and
 * clears its flag.
 */
package by.zenvelia.uaround.ui.activity.call

internal class GSMEnded : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        ResumeMyAudio().runOn(callActivity)
        if (callActivity.wasVideoPausedBeforeGSM) {
            ResumeMyVideo().runOn(callActivity)
            ResumeMyAudio().runOn(callActivity)
            callActivity.wasVideoPausedBeforeGSM = false
        }
    }
}
