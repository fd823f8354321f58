/*
 * Marks the call connected and stops the ringing sound and the timeout. Then, on the UI thread, it
 * wires up the camera button, turns speakerphone off, hides the info view and starts the call
 * timer.
 */
package by.zenvelia.uaround.ui.activity.call

import android.os.SystemClock
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.services.WssManager

internal class Connected : CallActivityCommand() {

    override fun run(callActivity: CallActivity) {
        callActivity.isConnected = true
        callActivity.mediaWrapper.stopMediaPlaying()
        WssManager.getInstance().stopTimeout()
        // View changes are posted to the UI thread because Android views may only be touched
        // there.
        callActivity.runOnUiThread{
            callActivity.findViewById<View>(R.id.rotate_camera).setOnClickListener(callActivity)
            callActivity.mediaWrapper.playFromSpeakerphone(false)
            callActivity.info.visibility = View.GONE
            // Setting base to the current elapsed time makes the timer count from zero.
            callActivity.mChronometer.base = SystemClock.elapsedRealtime()
            callActivity.mChronometer.visibility = View.VISIBLE
            callActivity.mChronometer.start()
        }
    }

}
