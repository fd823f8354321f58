/*
 * Runs one side of a WebRTC call over a single PeerConnection. The constructor builds the factory,
 * the connection and both local tracks; offers, answers and ICE candidates then come in through
 * onSignal and go out through sendSignal over the websocket. The class is both the connection
 * observer and the SdpObserver for every create and set call, so shared state decides what a
 * callback does next. answerNeeded makes a successful set of a remote offer start createAnswer,
 * and candidates that arrive before any remote description wait in pendingCandidates until
 * onSetSuccess adds them. close disposes the connection and factory that the other methods use.
 */
package by.zenvelia.uaround.entity.webrtc;

import android.content.Context;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.WssUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Audio and video peer of a call. The microphone track is sent from the start; the camera track
 * is added at once too (so no renegotiation is needed) and fed once startCamera is called. The
 * other side's video goes to remoteRender. Connection changes are posted as CONNECTED or
 * DISCONNECTED call events.
 */
public class AudioVideoPeer extends AbstractPeer implements PeerConnection.Observer, SdpObserver {

    /**
     * Static, so the process-wide PeerConnectionFactory.initialize runs only for the first peer
     * created and is skipped for later ones.
     */
    private static boolean initialized = false;

    private final Context context;
    private final EglBase.Context eglContext;
    private final SurfaceViewRenderer remoteRender;
    private final PeerConnectionFactory factory;
    private final PeerConnection peerConnection;
    private final AudioSource audioSource;
    private final AudioTrack localAudioTrack;
    private final VideoSource videoSource;
    private final VideoTrack localVideoTrack;
    /**
     * Remote ICE candidates received before the remote description is set; onSignal and
     * onSetSuccess both lock on this list while reading or changing it.
     */
    private final List<IceCandidate> pendingCandidates = new ArrayList<>();
    /**
     * capturer and textureHelper stay null until startCamera sets both together; close checks only
     * capturer before disposing both.
     */
    private CameraVideoCapturer capturer;
    private SurfaceTextureHelper textureHelper;
    /**
     * Set in onSignal when the remote description being applied is an offer, and read by the
     * onSetSuccess that follows.
     */
    private boolean answerNeeded = false;

    public AudioVideoPeer(Context context, EglBase.Context eglContext, String connector, PEER_TYPE peerType,
                          SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender, ProfileHelper profileHelper) {
        super(connector, peerType, profileHelper);
        // The application context is held for the whole life of the peer and is also used by the
        // camera enumerator.
        this.context = context.getApplicationContext();
        this.eglContext = eglContext;
        this.remoteRender = remoteRender;
        if (!initialized) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.context)
                    .createInitializationOptions());
            initialized = true;
        }
        // The two true flags enable the Intel VP8 encoder and H.264 High profile; encoding and
        // decoding share the renderer's EGL context.
        factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                .createPeerConnectionFactory();
        // No STUN/TURN servers are configured: the connection uses the candidates the devices have.
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
        // Both tracks are added under one stream id, so the other side receives them as one
        // stream.
        List<String> streams = Collections.singletonList("uaround");
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack("audio0", audioSource);
        peerConnection.addTrack(localAudioTrack, streams);
        // false marks the source as camera video, not a screencast.
        videoSource = factory.createVideoSource(false);
        localVideoTrack = factory.createVideoTrack("video0", videoSource);
        // The local preview is attached now and shows frames once startCamera begins feeding
        // videoSource.
        localVideoTrack.addSink(localRender);
        peerConnection.addTrack(localVideoTrack, streams);
    }

    @Override
    public AudioTrack getLocalAudioTrack() {
        return localAudioTrack;
    }

    @Override
    public void createOffer() {
        // The result comes back in onCreateSuccess, which sets it locally and sends it as an OFFER
        // frame.
        peerConnection.createOffer(this, new MediaConstraints());
    }

    /**
     * Starts the front camera (the first one if there is no front camera). Needs the camera
     * permission; later calls do nothing.
     */
    public void startCamera() {
        if (capturer != null) return;
        Camera2Enumerator enumerator = new Camera2Enumerator(context);
        String[] names = enumerator.getDeviceNames();
        if (names.length == 0) return;
        String camera = names[0];
        // The loop keeps the last front-facing name. With names {"0","1"} and "1" facing front,
        // camera becomes "1"; with no front camera it stays "0".
        for (String name : names) if (enumerator.isFrontFacing(name)) camera = name;
        capturer = enumerator.createCapturer(camera, null);
        // Frames are captured on their own thread with the shared EGL context and pushed into
        // videoSource through its capturer observer.
        textureHelper = SurfaceTextureHelper.create("CaptureThread", eglContext);
        capturer.initialize(textureHelper, context, videoSource.getCapturerObserver());
        // Asks for 640x480 at 30 frames per second.
        capturer.startCapture(640, 480, 30);
    }

    public void switchCamera() {
        if (capturer != null) capturer.switchCamera(null);
    }

    @Override
    public void onSignal(JSONObject data) {
        try {
            if (data.has("sdp")) {
                SessionDescription sdp = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(data.getString("sdpType")), data.getString("sdp"));
                // Set before setRemoteDescription, because that call completes in onSetSuccess,
                // which reads this flag to decide whether to answer.
                answerNeeded = sdp.type == SessionDescription.Type.OFFER;
                peerConnection.setRemoteDescription(this, sdp);
            } else if (data.has("candidate")) {
                IceCandidate candidate = new IceCandidate(data.getString("sdpMid"), data.getInt("sdpMLineIndex"), data.getString("candidate"));
                synchronized (pendingCandidates) {
                    // A candidate cannot be applied before the remote description exists, so it is
                    // queued until onSetSuccess adds it.
                    if (peerConnection.getRemoteDescription() == null) pendingCandidates.add(candidate);
                    else peerConnection.addIceCandidate(candidate);
                }
            }
        } catch (JSONException e) {
            // A malformed payload is logged and dropped; the call state does not change.
            UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "bad signal: " + data);
        }
    }

    private void sendSignal(CallEventBusEntity.CALL_EVENT event, JSONObject data) {
        try {
            // Both the profile lookup and the send may throw; a failure is only logged, and the
            // signal is lost.
            WssUtils.sendCallEvent(connector, event, profileHelper.getProfile(), data);
        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "signal not sent: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        // Cleared first, so ICE state changes caused by this shutdown post no DISCONNECTED event,
        // since onIceConnectionChange posts one only while connected is true.
        connected = false;
        if (capturer != null) {
            try {
                // An interrupted stop is ignored so that the disposal steps below still run.
                capturer.stopCapture();
            } catch (InterruptedException ignored) {
            }
            capturer.dispose();
            textureHelper.dispose();
        }
        // The connection and sources are disposed before the factory that created them.
        peerConnection.dispose();
        videoSource.dispose();
        audioSource.dispose();
        factory.dispose();
    }

    // ---- SdpObserver ----

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // Setting the local description also ends in onSetSuccess; answerNeeded is false by then,
        // so that call only retries the candidate flush.
        peerConnection.setLocalDescription(this, sdp);
        try {
            // The payload keys match what onSignal reads on the other side.
            sendSignal(sdp.type == SessionDescription.Type.OFFER ? CallEventBusEntity.CALL_EVENT.OFFER : CallEventBusEntity.CALL_EVENT.ANSWER,
                    new JSONObject().put("sdp", sdp.description).put("sdpType", sdp.type.canonicalForm()));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onSetSuccess() {
        if (answerNeeded) {
            // Cleared before answering, so the onSetSuccess that follows setting the local answer
            // does not create a second answer.
            answerNeeded = false;
            peerConnection.createAnswer(this, new MediaConstraints());
        }
        synchronized (pendingCandidates) {
            // onSetSuccess also fires for local descriptions; while the remote one is still unset,
            // queued candidates stay queued.
            if (peerConnection.getRemoteDescription() == null) return;
            for (IceCandidate candidate : pendingCandidates) peerConnection.addIceCandidate(candidate);
            pendingCandidates.clear();
        }
    }

    @Override
    public void onCreateFailure(String error) {
        UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "sdp create failure: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "sdp set failure: " + error);
    }

    // ---- PeerConnection.Observer ----

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            // These keys match the candidate branch of onSignal.
            sendSignal(CallEventBusEntity.CALL_EVENT.CANDIDATE, new JSONObject().put("candidate", candidate.sdp).put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "ice state " + state);
        switch (state) {
            case CONNECTED:
                // Posts CONNECTED once per connected period. The sequence CONNECTED, DISCONNECTED,
                // CONNECTED posts CONNECTED, DISCONNECTED, CONNECTED; a repeated CONNECTED posts
                // nothing.
                if (!connected) {
                    connected = true;
                    EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.CONNECTED));
                }
                break;
            case DISCONNECTED:
            case FAILED:
                // Failing before the first connection is left to the peer-connect timeout.
                if (connected) {
                    connected = false;
                    EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.DISCONNECTED));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        MediaStreamTrack track = receiver.track();
        // Only remote video tracks get a sink here; other track kinds are left as they arrive.
        if (track instanceof VideoTrack) ((VideoTrack) track).addSink(remoteRender);
    }
}
