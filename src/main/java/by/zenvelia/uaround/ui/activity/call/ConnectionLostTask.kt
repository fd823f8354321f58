package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.services.WssManager

import java.util.TimerTask

/**
 * Runs a while after the connection was reported lost: if the peer has not reconnected by then,
 * the call is dropped.
 */
internal class ConnectionLostTask(private val callActivity: CallActivity) : TimerTask() {
    override fun run() {
        callActivity.runOnUiThread {
            val peer = WssManager.getInstance().getPeer()
            if (!callActivity.isFinishing && (peer == null || !peer.isConnected()))
                PeerConnectionTimeout().runOn(callActivity)
        }
    }
}
