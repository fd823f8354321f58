/*
 * Drop handling that skips the base run's peer check, its BYE or BYE_BUSY sending and
 * removeCustomAction. It only reports stop, shows the reason, records a missed call if one is due,
 * and finishes.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.observer.messages.CallAction

internal class CallDroppedByUser(reason: Int) : AbstractCallDrop(reason) {

    override fun run(callActivity: CallActivity) {
        Observers.makeCallAction(CallAction("stop", callActivity.connector))
        callActivity.runToast(UaroundApplication.getInstance().getString(reason))
        sendPostDropMessage(callActivity)
        callActivity.finish()
    }
}
