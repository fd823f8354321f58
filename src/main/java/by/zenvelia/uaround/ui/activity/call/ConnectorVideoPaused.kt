/*
 * When the other side pauses video, hides the remote renderer with INVISIBLE, which keeps its
 * layout space.
 */
package by.zenvelia.uaround.ui.activity.call

import android.view.View

internal class ConnectorVideoPaused : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        callActivity.webRtcRenderer.setRemoteRendererVisibility(View.INVISIBLE)
    }
}
