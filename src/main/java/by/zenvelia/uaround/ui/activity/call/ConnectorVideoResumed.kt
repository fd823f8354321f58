/*
 * When the other side resumes video on a connected call, asks for camera permission if needed and
 * lets ConnectorVideoResumedPermission continue; before connection it does nothing.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.utils.Constants

internal class ConnectorVideoResumed : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        if (callActivity.isConnected)
            callActivity.requestPermissionIfNeeded(Constants.ACCESS_CAMERA, 4, ConnectorVideoResumedPermission(callActivity))
    }
}
