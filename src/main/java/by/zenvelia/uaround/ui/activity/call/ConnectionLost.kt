package by.zenvelia.uaround.ui.activity.call

import android.os.Handler
import android.os.Looper

internal class ConnectionLost : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        // Runs ConnectionLostTask after 2000 ms on the main looper, with no thread of its own.
        Handler(Looper.getMainLooper()).postDelayed(ConnectionLostTask(callActivity), 2000)
    }
}
