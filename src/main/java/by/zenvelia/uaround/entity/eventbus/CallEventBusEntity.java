package by.zenvelia.uaround.entity.eventbus;

/**
 * A call event on the EventBus, from the socket (the "event" of a call frame) or from the device.
 * OFFER, ANSWER and CANDIDATE name the frames carrying WebRTC data, which go to the peer instead.
 */
public class CallEventBusEntity {

    public enum CALL_EVENT {
        // signalling between the two peers
        AUDIOCALL, AUDIOANSWER, VIDEOCALL, VIDEOANSWER, VIDEO_PAUSE, MEDIA_PAUSE, MEDIA_RESUME,
        BYE, BYE_BUSY, OFFER, ANSWER, CANDIDATE,
        // raised on this device
        CREATE_PEER, CALL_ANSWERED, CALL_REJECTED, BYE_VIDEO, SHOW_MY_VIDEO, CONNECTED, DISCONNECTED,
        ANSWER_TIMEOUT, PEER_CONNECT_TIMEOUT, SEND_PAUSE_AUDIO, SEND_RESUME_AUDIO,
        INCOMING_GSM_CALL, ENDED_GSM_CALL
    }

    public final CALL_EVENT status;

    public CallEventBusEntity(CALL_EVENT status) {
        this.status = status;
    }
}
