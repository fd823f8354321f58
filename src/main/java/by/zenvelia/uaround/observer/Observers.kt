/*
 * Acts as an app-wide event bus, with static RxJava subjects held in a companion object and helper
 * functions that push events into them. Message events are wrapped in MessageWrapper subclasses on
 * one shared stream, so subscribers branch on the subclass. Publish subjects deliver only events
 * emitted after a subscriber joins. Balance and socket status instead keep their latest value for
 * late subscribers.
 */
package by.zenvelia.uaround.observer

import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.observer.messages.CallAction
import by.zenvelia.uaround.observer.messages.MessageChanged
import by.zenvelia.uaround.observer.messages.MessageDeleted
import by.zenvelia.uaround.observer.messages.MessageReceived
import by.zenvelia.uaround.observer.messages.MessageWrapper
import by.zenvelia.uaround.observer.messages.ProfileTrigger
import by.zenvelia.uaround.observer.messages.ScreenState
import by.zenvelia.uaround.observer.messages.TimerTrigger
import by.zenvelia.uaround.utils.Enums

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class Observers {

    companion object {

        /**
         * Every message event goes through this one stream, and subscribers tell received, changed
         * and deleted events apart by the wrapper's concrete class.
         */
        val observerMessages: PublishSubject<MessageWrapper> = PublishSubject.create()
        val callAction: PublishSubject<CallAction> = PublishSubject.create()
        val screenState: PublishSubject<ScreenState> = PublishSubject.create()
        val socketTimer: PublishSubject<TimerTrigger> = PublishSubject.create()
        val profileTrigger: PublishSubject<ProfileTrigger> = PublishSubject.create()

        /**
         * A behavior subject replays its latest value to new subscribers; created lazily on first
         * access, it holds nothing until the first onNext.
         */
        val observerBalance: BehaviorSubject<Int> by lazy { BehaviorSubject.create<Int>() }
        val socketStatus: BehaviorSubject<Enums.CONNECTION_STATUS> by lazy { BehaviorSubject.create<Enums.CONNECTION_STATUS>() }

        fun messageReceived(messageUAround: MessageUAround) {
            observerMessages.onNext(MessageReceived(messageUAround))
        }

        fun messageChanged(messageUAround: MessageUAround) {
            observerMessages.onNext(MessageChanged(messageUAround))
        }

        fun messageRemoved(messageUAround: MessageUAround) {
            observerMessages.onNext(MessageDeleted(messageUAround))
        }

        /**
         * Emits the same MessageDeleted type as messageRemoved, so subscribers cannot tell a
         * deleted chat from a removed message by type alone.
         */
        fun chatDeleted(messageUAround: MessageUAround) {
            observerMessages.onNext(MessageDeleted(messageUAround))
        }

        fun socketStateChanged(state: Enums.CONNECTION_STATUS) {
            socketStatus.onNext(state)
        }

        fun screenStateChanged(state: ScreenState) {
            screenState.onNext(state)
        }

        fun timerTriggerFired(trigger: TimerTrigger) {
            socketTimer.onNext(trigger)
        }

        fun profileTriggerFired(trigger: ProfileTrigger) {
            profileTrigger.onNext(trigger)
        }

        fun makeCallAction(action: CallAction) {
            callAction.onNext(action)
        }
    }
}
