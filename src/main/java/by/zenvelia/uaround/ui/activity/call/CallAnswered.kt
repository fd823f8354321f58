/*
 * Reacts to the call being answered: it reports the call as active to observers and starts playing
 * zvuk_1. It also sends AUDIOANSWER to the other side and has the current peer create an offer.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.observer.messages.CallAction
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.utils.WssUtils

internal class CallAnswered : CallActivityCommand() {
    @Throws(EmptyProfileException::class)
    override fun run(callActivity: CallActivity) {
        Observers.makeCallAction(CallAction("active", callActivity.connector))
        // Setting this keeps sendPostDropMessage from recording a missed call if the call is
        // dropped later.
        callActivity.wasAnswered = true
        callActivity.mediaWrapper.playMedia(R.raw.zvuk_1, true, callActivity.blueToothDeviceConnected)
        WssUtils.sendCallEvent(callActivity.connector, CallEventBusEntity.CALL_EVENT.AUDIOANSWER, callActivity.profileHelper.getProfile())
        // Expects WssManager to already hold a peer, as set by CreatePeer.
        WssManager.getInstance().getPeer().createOffer()
    }
}
