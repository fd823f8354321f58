package by.zenvelia.uaround.ui.activity.call

import java.util.Timer

internal class ConnectionLost : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        // Runs ConnectionLostTask after 2000 ms. Each call creates a new Timer and its thread.
        Timer().schedule(ConnectionLostTask(callActivity), 2000)
    }
}
