/*
 * Represents one self-managed telecom call tied to a connector id. Showing incoming UI, answering,
 * and start() each launch CallActivity with the connector as profile_id and the given action, but
 * only when both are non-null. Reject and disconnect send BYE_BUSY to the connector, and
 * Observers.callAction messages for this connector can make the call active or end it. Every
 * ending path disposes the subscription, sets a disconnect cause and calls destroy.
 */
package by.zenvelia.uaround.services

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.telecom.Connection
import android.telecom.DisconnectCause

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.ui.activity.call.CallActivity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.WssUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus

@SuppressLint("NewApi")
class UarConnection(private val ctx: Context, private val connector: String?, private val action: String?, private val profile: Profile?) : Connection() {

    /**
     * Disposed on every ending path, so a destroyed connection stops reacting to callAction.
     */
    private var subscription = CompositeDisposable()

    companion object {
        const val START_CALL = "active"
        const val END_CALL = "stop"
    }

    init {
        subscription.add(Observers.callAction
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Messages for another connector, or with any other action, are ignored. With
                    // a null connector, only messages whose connector is also null match.
                    when(it.action){
                        START_CALL -> if (it.connector == connector)setActive()
                        END_CALL -> if (it.connector == connector){
                            // The subscription is disposed first, so no later message reaches this
                            // connection during or after teardown.
                            subscription.dispose()
                            setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
                            destroy()
                        }
                    }
                })
    }

    override fun onUnhold() {
        super.onUnhold()
    }

    override fun onHold() {
        super.onHold()
    }

    /**
     * Makes the same launch as onAnswer and start; only the log text differs.
     */
    override fun onShowIncomingCallUi() {
        connector?.let{profileId ->
            action?.let{action ->
                UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "starting free incoming audio_call")
                ctx.startActivity(Intent(ctx, CallActivity::class.java).apply {
                    putExtra("profile_id", profileId)
                    setAction(action)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }

    override fun onAnswer() {
        connector?.let{profileId ->
            action?.let{action ->
                UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "starting interrupt incoming audio_call")
                ctx.startActivity(Intent(ctx, CallActivity::class.java).apply {
                    putExtra("profile_id", profileId)
                    setAction(action)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }

    /**
     * BYE_BUSY is sent only when both connector and profile are known. The connection is torn down
     * either way, with REJECTED as the cause.
     */
    override fun onReject() {
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "call rejected, sending 'busy'")
        connector?.let{profileId ->
            profile?.let {
                WssUtils.sendCallEvent(profileId, CallEventBusEntity.CALL_EVENT.BYE_BUSY, it)
            }
        }
        subscription.dispose()
        setDisconnected(DisconnectCause(DisconnectCause.REJECTED))
        destroy()
    }

    override fun onDisconnect() {
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "call interrupted, sending 'busy'")
        connector?.let{profileId ->
            profile?.let {
                // Unlike onReject, local EventBus listeners also get CALL_REJECTED, and the cause
                // is LOCAL.
                EventBus.getDefault().post(CallEventBusEntity(CallEventBusEntity.CALL_EVENT.CALL_REJECTED))
                WssUtils.sendCallEvent(profileId, CallEventBusEntity.CALL_EVENT.BYE_BUSY, it)
            }
        }
        subscription.dispose()
        setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
        destroy()
    }

    /**
     * Only opens CallActivity. setActive comes later, from a START_CALL message.
     */
    fun start(){
        connector?.let{profileId ->
            action?.let{action ->
                UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "starting outgoing audio_call")
                ctx.startActivity(Intent(ctx, CallActivity::class.java).apply {
                    putExtra("profile_id", profileId)
                    setAction(action)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }
}
