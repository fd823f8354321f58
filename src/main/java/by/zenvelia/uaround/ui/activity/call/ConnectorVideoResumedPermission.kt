package by.zenvelia.uaround.ui.activity.call

import android.view.View

import by.zenvelia.uaround.interfaces.IOnPermission

/**
 * The other side turned its video on: once the camera permission is granted, its picture is shown.
 */
internal class ConnectorVideoResumedPermission(private val callActivity: CallActivity) : IOnPermission {
    override fun onAccess() {
        callActivity.webRtcRenderer.setRemoteRendererVisibility(View.VISIBLE)
    }

    override fun onDenied() {
    }
}
