package by.zenvelia.uaround.entity.webrtc;

import by.zenvelia.uaround.db.profile.ProfileHelper;

import org.json.JSONObject;
import org.webrtc.AudioTrack;

/**
 * One side of a call's peer connection. Offers, answers and ICE candidates travel over the websocket
 * as OFFER, ANSWER and CANDIDATE call frames; the "data" of each that arrives goes to onSignal.
 */
public abstract class AbstractPeer {

    /**
     * INITIATOR is the called side, which makes the offer once it answers; WOMEN is the calling
     * side, which answers that offer.
     */
    public enum PEER_TYPE {INITIATOR, WOMEN}

    protected final String connector;
    protected final PEER_TYPE peerType;
    protected final ProfileHelper profileHelper;
    protected volatile boolean connected = false;

    protected AbstractPeer(String connector, PEER_TYPE peerType, ProfileHelper profileHelper) {
        this.connector = connector;
        this.peerType = peerType;
        this.profileHelper = profileHelper;
    }

    public boolean isConnected() {
        return connected;
    }

    public PEER_TYPE getPeerType() {
        return peerType;
    }

    public abstract AudioTrack getLocalAudioTrack();

    public abstract void createOffer();

    /**
     * A payload from the other side: {"sdp","sdpType"} for an offer or answer, or
     * {"candidate","sdpMid","sdpMLineIndex"} for an ICE candidate.
     */
    public abstract void onSignal(JSONObject data);

    /**
     * Releases the connection, the media tracks and the camera.
     */
    public abstract void close();
}
