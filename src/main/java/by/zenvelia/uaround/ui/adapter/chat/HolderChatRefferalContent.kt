/*
 * Renders a referral invitation inside a chat row and handles its accept and decline buttons. bind
 * picks the message text, coin count and button visibility from the body's state, and only the
 * idle state keeps the buttons. Decline deletes the stored message for the current profile, while
 * accept sends a ReferralRequest through ProfileHelper. Each path then announces the message as
 * removed through Observers and the default EventBus, so listeners can drop the row.
 */
package by.zenvelia.uaround.ui.adapter.chat

import android.view.View
import android.widget.Button
import android.widget.TextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction
import by.zenvelia.uaround.entity.message.AbstractBody
import by.zenvelia.uaround.entity.message.BodyReferral
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.SharedPreference

import org.greenrobot.eventbus.EventBus

class HolderChatRefferalContent(
    itemView: View,
    posClick: RecyclerViewMessageClick,
    ph: ProfileHelper) : HolderChatText(itemView, posClick, ph), View.OnClickListener {

    val accept: Button = itemView.findViewById(R.id.accept)
    val decline: Button = itemView.findViewById(R.id.decline)
    private val quantityCoins: TextView = itemView.findViewById(R.id.quantity)

    init {
        // Runs after the parent's init, which set a transparent background, so this dashed outline
        // replaces it.
        root?.setBackgroundResource(R.drawable.chat_bg_outline_app_main_dashed)
        accept.setOnClickListener(this)
        decline.setOnClickListener(this)
    }

    /**
     * Does not call the text holder's bind, so the sender colours set there for plain messages are
     * not applied here; a non-null body must be a BodyReferral.
     */
    override fun bind(body: AbstractBody?) {
        if (body != null) {
            val bodyContent = body as BodyReferral
            when(bodyContent.whatIsGoingOn){
                Enums.REFERRAL_BODY_STATE.IDLE ->{
                    messageText.text = null
                    quantityCoins.visibility = View.GONE
                    // Idle invitations show their accept/decline buttons and no text (a recycled row
                    // may have hidden them or left another state's text)
                    accept.visibility = View.VISIBLE
                    decline.visibility = View.VISIBLE
                    // Returning here skips the hiding of both buttons at the end of bind.
                    return
                }

                Enums.REFERRAL_BODY_STATE.MINE -> {
                    messageText.setText(R.string.ref_sended)
                    quantityCoins.visibility = View.GONE
                }

                Enums.REFERRAL_BODY_STATE.ALREADY_REGISTERED -> {
                    messageText.setText(R.string.ref_already_registered)
                    quantityCoins.visibility = View.GONE
                }

                Enums.REFERRAL_BODY_STATE.MONEY_TRANSFER_FROM_ME ->{
                    messageText.text = UaroundApplication.getInstance().getString(R.string.coins_transfered)
                    quantityCoins.visibility = View.VISIBLE
                    quantityCoins.text = bodyContent.coins.toString()
                }

                Enums.REFERRAL_BODY_STATE.MONEY_TRANSFER_TO_ME -> {
                    messageText.text = UaroundApplication.getInstance().getString(R.string.transfered_text)
                    quantityCoins.visibility = View.VISIBLE
                    quantityCoins.text = bodyContent.coins.toString()
                }
            }

            // Reached by every non-idle state, so sent, already-registered and transfer messages
            // never offer the buttons.
            accept.visibility = View.GONE
            decline.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // The inherited click handling runs before the button-specific branches.
        super.onClick(v)
        when(v.id) {
            R.id.decline -> {
                // The message is removed from the current profile's database first, then both
                // notification channels are told, so listeners find the row already gone.
                DBHelper.getInstance(ph.getCurrentProfileId()).deleteMessage(message.ID)
                Observers.messageRemoved(message)
                EventBus.getDefault().post(MessageEventBusAction(MessageEventBusAction.PEER_ACTION.MESSAGE_REMOVED,message))
            }
            R.id.accept ->{
                try {
                    // Captured so the callbacks act on the message bound at click time, even if
                    // this holder is rebound to another row before the response arrives.
                    val currMess = message

                    // The body's transaction is sent under the key transactionID, together with
                    // the message's objectID.
                    val referralRequest = ReferralRequest(ph.getCurrentProfileId()
                        , currMess.objectID, mutableMapOf("transactionID"
                            to (currMess.messageBody as BodyReferral).transaction))

                    ph.acceptInvitation (referralRequest, object : Callback<BaseResponse> {
                        override fun onSuccess(result: BaseResponse) {
                            // Only success marks the referral as registered in shared preferences;
                            // both outcomes remove the invitation from view.
                            SharedPreference.getInstance().registeredReferral = true
                            Observers.messageRemoved(currMess)
                            EventBus.getDefault().post(MessageEventBusAction(MessageEventBusAction.PEER_ACTION.MESSAGE_REMOVED,currMess))
                        }

                        override fun onError(throwable: ExceptionWrapper) {
                            Observers.messageRemoved(currMess)
                            EventBus.getDefault().post(MessageEventBusAction(MessageEventBusAction.PEER_ACTION.MESSAGE_REMOVED,currMess))
                        }
                    })
                }catch (e: Exception){
                    // Exceptions thrown while building or sending the request, such as a body that
                    // is not a BodyReferral, are only printed, and the row stays.
                    e.printStackTrace()
                }
            }
        }
    }
}
