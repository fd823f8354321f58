// Stand-in for the WebRTC library (org.webrtc: not served by the registries here, and this
// machine has no camera, microphone or renderer): the classes the call code uses, without media.
package org.webrtc;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Without media or network paths of its own: an offer or answer is a text naming its tracks, one
 * host candidate is announced after the local description, and the connection counts as
 * CONNECTED once both descriptions are set and a remote candidate has arrived.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<?> iceServers) {
        }
    }

    /** Callbacks come on one signaling thread, as in the real library. */
    private final ExecutorService signaling = Executors.newSingleThreadExecutor();
    private final Observer observer;
    private final String id = UUID.randomUUID().toString();
    private SessionDescription local, remote;
    private boolean remoteCandidate, connected, closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addTrack(MediaStreamTrack track, List<String> streamIds) {
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remote == null) signaling.execute(() -> sdpObserver.onCreateFailure("no remote offer"));
        else create(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private void create(SdpObserver sdpObserver, SessionDescription.Type type) {
        signaling.execute(() -> sdpObserver.onCreateSuccess(
                new SessionDescription(type, "v=0\r\no=- " + id + " 2 IN IP4 127.0.0.1\r\nm=audio\r\nm=video\r\n")));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            local = sdp;
            sdpObserver.onSetSuccess();
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 1 127.0.0.1 9 typ host " + id));
            check();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            remote = sdp;
            sdpObserver.onSetSuccess();
            observer.onAddTrack(new RtpReceiver(new VideoTrack("remote-video")), new MediaStream[]{new MediaStream()});
            check();
        });
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public SessionDescription getLocalDescription() {
        return local;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        signaling.execute(() -> {
            remoteCandidate = true;
            check();
        });
        return true;
    }

    private void check() {
        if (!connected && !closed && local != null && remote != null && remoteCandidate) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    public void dispose() {
        signaling.execute(() -> {
            closed = true;
            if (connected) observer.onIceConnectionChange(IceConnectionState.CLOSED);
        });
        signaling.shutdown();
    }
}
