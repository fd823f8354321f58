package by.zenvelia.uaround.services;

import android.content.Context;

import by.zenvelia.uaround.BuildConfig;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity;
import by.zenvelia.uaround.entity.eventbus.PushParser;
import by.zenvelia.uaround.entity.message.AbstractBody;
import by.zenvelia.uaround.entity.webrtc.AbstractPeer;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.MyLittleCrypter;
import by.zenvelia.uaround.utils.message_parser.MessageParser;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The app's websocket (wss://wss.api.backend.example/, with the REST clients' Authorization
 * header). It sends chat messages, receipts and call signalling as JSON text frames; chat and
 * status frames that arrive go through MessageParser to the local store and Observers, call
 * frames to the EventBus and the current call's peer. It connects while a user is logged in and
 * reconnects after a drop, on a push/timer trigger and when the screen comes on.
 */
public class WssManager extends WebSocketListener {

    private static final String TAG = "WSS";
    private static final String URL = "wss://wss.api.backend.example/";
    private static final long RECONNECT_SECONDS = 5;
    private static final long PEER_CONNECT_TIMEOUT_SECONDS = 30;
    private static final long ANSWER_TIMEOUT_SECONDS = 60;

    private static WssManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    private ProfileHelper profileHelper;
    private MessageParser parser;
    private WebSocket socket;
    private AbstractPeer peer;
    private Disposable timeout;

    private WssManager() {
        Observers.Companion.getSocketTimer().subscribe(trigger -> connect());
        Observers.Companion.getScreenState().subscribe(state -> {
            if (state.getScreenOn()) connect();
        });
    }

    public static synchronized WssManager getInstance() {
        if (instance == null) instance = new WssManager();
        return instance;
    }

    /** Sends a chat message, already stored by DBHelper.saveMessage. */
    public static WssManager sendChatMessage(MessageUAround message) {
        WssManager manager = getInstance();
        manager.send(message);
        return manager;
    }

    /** Sends the "objectID;createdAt" acknowledgement of a message that arrived by push. */
    public static WssManager sendAcknowledgement(String acknowledgement) {
        WssManager manager = getInstance();
        manager.sendMessage(acknowledgement);
        return manager;
    }

    /** Called once the ProfileHelper exists: with a stored session the socket connects at once. */
    public static void start(ProfileHelper profileHelper) {
        WssManager manager = getInstance();
        synchronized (manager) {
            manager.profileHelper = profileHelper;
            manager.parser = new MessageParser(profileHelper) {
                @Override
                public void messageReceived(MessageUAround message) {
                    sendAcknowledgement(message.getObjectID() + ";" + message.getCreatedAt());
                }
            };
        }
        manager.connect();
    }

    /** Opens the socket unless it is open or opening, or no user is logged in. */
    public synchronized void connect() {
        if (socket != null || profileHelper == null || !profileHelper.userExist()) return;
        String token = profileHelper.getSessionToken();
        Request request = new Request.Builder().url(URL)
                .header("Authorization", BuildConfig.IS_JWT ? "Bearer " + token : token).build();
        Observers.Companion.socketStateChanged(Enums.CONNECTION_STATUS.CONNECTING);
        socket = client.newWebSocket(request, this);
    }

    public synchronized void closeConnection(String reason) {
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "close: " + reason);
        if (socket != null) socket.close(1000, reason);
        socket = null;
        Observers.Companion.socketStateChanged(Enums.CONNECTION_STATUS.DISCONNECTED);
    }

    /** Sends one text frame; false when it cannot be queued on the socket. */
    public boolean sendMessage(String text) {
        connect();
        WebSocket ws = socket;
        return ws != null && ws.send(text);
    }

    private void send(MessageUAround message) {
        try {
            AbstractBody body = message.getMessageBody();
            int zip = message.getZipState();
            // An encrypted chat sends its bodies encrypted with the chat's key; the stored copy stays plain.
            String key = MyLittleCrypter.getInstance().findKey(message.getObjectID());
            if (zip == 0 && key != null && !key.isEmpty()) {
                body = MessageUAround.parseBody(message.getBodyAsString(), message.getContent());
                body.crypt(key);
                zip = 1;
            }
            JSONObject json = new JSONObject()
                    .put("type", "message")
                    .put("to", message.getObjectID())
                    .put("createdAt", message.getCreatedAt())
                    .put("content", message.getContent().name())
                    .put("body", body == null ? "" : body.toJSON())
                    .put("zip", zip);
            if (sendMessage(json.toString()) && message.getMessageStatus() < 1) {
                message.setMessageStatus(1);
                DBHelper.getInstance(profileHelper.getCurrentProfileId())
                        .setMessageStatus(message.getObjectID(), message.getCreatedAt(), 1);
                Observers.Companion.messageChanged(message);
            }
        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "message not sent: " + e);
        }
    }

    public AbstractPeer getPeer() {
        return peer;
    }

    public void setPeer(AbstractPeer peer) {
        this.peer = peer;
    }

    /** Starts waiting for the call's peer connection; PEER_CONNECT_TIMEOUT is posted if it does not come. */
    public void initTimeoutPeerConnect() {
        initTimeout(CallEventBusEntity.CALL_EVENT.PEER_CONNECT_TIMEOUT, PEER_CONNECT_TIMEOUT_SECONDS);
    }

    /** Starts waiting for the called user to answer; ANSWER_TIMEOUT is posted if no answer comes. */
    public void initTimeoutAnswer() {
        initTimeout(CallEventBusEntity.CALL_EVENT.ANSWER_TIMEOUT, ANSWER_TIMEOUT_SECONDS);
    }

    private synchronized void initTimeout(CallEventBusEntity.CALL_EVENT event, long seconds) {
        stopTimeout();
        timeout = Schedulers.computation().scheduleDirect(() -> EventBus.getDefault().post(
                new CallEventBusEntity(event)), seconds, TimeUnit.SECONDS);
    }

    public synchronized void stopTimeout() {
        if (timeout != null) timeout.dispose();
        timeout = null;
    }

    /** The call is over: its peer is released and call frames have no peer to go to. */
    public void removeCustomAction() {
        stopTimeout();
        AbstractPeer old = peer;
        peer = null;
        if (old != null) old.close();
    }

    // ---- socket events ----

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "connected");
        Observers.Companion.socketStateChanged(Enums.CONNECTION_STATUS.CONNECTED);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject json = new JSONObject(text);
            Context context = UaroundApplication.getInstance();
            if ("call".equals(json.optString("type"))) onCall(context, json);
            else parser.parseJSONObjectByType(context, json);
        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "bad frame " + text + ": " + e);
        }
    }

    private void onCall(Context context, JSONObject json) throws Exception {
        CallEventBusEntity.CALL_EVENT event = CallEventBusEntity.CALL_EVENT.valueOf(json.getString("event"));
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // WebRTC offer / answer / ICE candidate of the running call
            AbstractPeer current = peer;
            if (current != null) current.onSignal(data);
        } else if (event == CallEventBusEntity.CALL_EVENT.AUDIOCALL) {
            PushParser.startCall(context, "ringringhello", json.getString("from"), json.optString("name"), profileHelper.getProfile());
        } else {
            EventBus.getDefault().post(new CallEventBusEntity(event));
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        dropped(webSocket, true);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "failure: " + t);
        // A refused session is not retried until the next trigger.
        dropped(webSocket, response == null || (response.code() != 401 && response.code() != 403));
    }

    private synchronized void dropped(WebSocket webSocket, boolean retry) {
        if (webSocket != socket) return;
        socket = null;
        Observers.Companion.socketStateChanged(Enums.CONNECTION_STATUS.DISCONNECTED);
        if (retry) Schedulers.io().scheduleDirect(this::connect, RECONNECT_SECONDS, TimeUnit.SECONDS);
    }
}
