/*
 * Ends a call: it tells observers the call stopped and sends a goodbye event to the other side. It
 * then shows the reason as a toast, records a missed call when one is due, and closes the
 * activity. Subclasses pass the reason's string resource to the constructor. A subclass may
 * replace run, as CallDroppedByUser does, and still reuse sendPostDropMessage.
 */
package by.zenvelia.uaround.ui.activity.call

import androidx.annotation.StringRes

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.observer.messages.CallAction
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.WssUtils

import org.greenrobot.eventbus.EventBus

internal abstract class AbstractCallDrop(@param:StringRes val reason: Int) : CallActivityCommand() {

    @Throws(EmptyProfileException::class)
    override fun run(callActivity: CallActivity) {
        Observers.makeCallAction(CallAction("stop", callActivity.connector))
        // BYE is sent only when a peer exists and reports itself connected; with no peer, or one
        // that is not connected, the event is BYE_BUSY.
        if (WssManager.getInstance().getPeer() != null) {
            if (WssManager.getInstance().getPeer().isConnected())
                WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.BYE, callActivity.profileHelper.getProfile())
            else
                WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.BYE_BUSY, callActivity.profileHelper.getProfile())
        } else {
            WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.BYE_BUSY, callActivity.profileHelper.getProfile())
        }
        WssManager.getInstance().removeCustomAction()
        callActivity.runToast(UaroundApplication.getInstance().getString(reason))
        sendPostDropMessage(callActivity)
        callActivity.finish()
    }

    /**
     * Stops the pending WssManager timeout and any playing sound. Then, only for action
     * ringringhello when wasAnswered is still false, it saves a missed-call message under the
     * current profile and announces it to observers and the EventBus.
     */
    fun sendPostDropMessage(callActivity: CallActivity) {
        WssManager.getInstance().stopTimeout()
        callActivity.mediaWrapper.stopMediaPlaying()
        if (callActivity.action == "ringringhello" && !callActivity.wasAnswered) {
            try {
                val messageUAround = MessageUAround(callActivity.connector, callActivity.getString(R.string.missed_call), MessageUAround.CONTENT.MESSAGE)
                messageUAround.setName(callActivity.name.text.toString())
                messageUAround.setType(MessageUAround.TYPE.TO_ME)
                messageUAround.setMessageStatus(3)
                DBHelper.getInstance(callActivity.profileHelper.getCurrentProfileId()).saveMessage(messageUAround, callActivity.profileHelper)
                Observers.messageReceived(messageUAround)
                EventBus.getDefault().post(MessageEventBusAction(MessageEventBusAction.PEER_ACTION.MESSAGE_RECEIVED, messageUAround))
            } catch (e: Exception) {
                // Any failure while building, saving or publishing the message leads to relogin;
                // because it is caught here, run still goes on to finish.
                callActivity.relogin()
            }
        }
    }
}
