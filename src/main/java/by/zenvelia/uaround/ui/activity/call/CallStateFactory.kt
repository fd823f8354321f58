/*
 * Maps the status of an incoming call event to the command CallActivity should run for it. Each
 * call builds a fresh command, and only CreatePeer receives the ProfileHelper. The two drop
 * statuses carry their toast text: BYE yields call_ended and BYE_BUSY yields user_busy, both
 * through CallDroppedByUser.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity.CALL_EVENT.*

object CallStateFactory {
    // The return type is nullable, but every listed status returns a command and anything else
    // throws, so null is never returned.
    fun getCurrentState(event: CallEventBusEntity, profileHelper: ProfileHelper): CallActivityCommand? {
        when (event.status) {
            CREATE_PEER -> return CreatePeer(profileHelper)
            CALL_ANSWERED -> return CallAnswered()
            CALL_REJECTED -> return CallDroppedByMe()
            VIDEO_PAUSE -> return ConnectorVideoPaused()
            BYE_VIDEO -> return PauseMyVideo()
            SHOW_MY_VIDEO -> return ResumeMyVideo()
            VIDEOCALL -> return ConnectorVideoResumed()
            CONNECTED -> return Connected()
            BYE_BUSY -> return CallDroppedByUser(R.string.user_busy)
            BYE -> return CallDroppedByUser(R.string.call_ended)
            DISCONNECTED -> return ConnectionLost()
            AUDIOANSWER -> return AudioAnswer()
            ANSWER_TIMEOUT -> return AnswerTimeout()
            PEER_CONNECT_TIMEOUT -> return PeerConnectionTimeout()
            // VIDEOANSWER is accepted but needs no action, so it maps to the do-nothing command.
            VIDEOANSWER -> return CommandEmpty()
            MEDIA_PAUSE -> return ConnectorAudioPaused()
            MEDIA_RESUME -> return ConnectorAudioResumed()
            SEND_PAUSE_AUDIO -> return PauseMyAudio()
            SEND_RESUME_AUDIO -> return ResumeMyAudio()
            INCOMING_GSM_CALL -> return GSMIncoming()
            ENDED_GSM_CALL -> return GSMEnded()
            else -> {}
        }
        // Reached only through the else branch, so any status without its own branch fails loudly.
        throw RuntimeException("unknown call state")
    }
}
