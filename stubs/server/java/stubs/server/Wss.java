// Stand-in replacement for the app's backend websocket (wss://wss.api.backend.example/), for tests
// and local runs: relays chat messages, status receipts and call signalling between users, and
// keeps messages/receipts for users who are offline until they connect.
package stubs.server;

import static stubs.server.Model.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import stubs.server.Model.User;

final class Wss extends WebSocketServer {
    private final Api api;
    private final Map<String, Set<WebSocket>> online = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    Wss(Api api, InetSocketAddress address, SSLContext ssl) {
        super(address);
        this.api = api;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null)
            throw new IllegalStateException("websocket server did not start", startError);
    }

    /** Only a valid session token (the REST Authorization header value) may connect. */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        User u = api.authUser(request.getFieldValue("Authorization"));
        if (u == null) {
            // The library can only answer 404/500 to a refused handshake; put a 401 ahead of it so the
            // client sees a refused session (its answer follows on a connection that then closes).
            ((WebSocketImpl) conn).outQueue.add(ByteBuffer.wrap("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII)));
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unauthorized");
        }
        conn.setAttachment(u.id);
        return b;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String me = conn.getAttachment();
        List<JsonObject> waiting;
        synchronized (this) {
            online.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(conn);
            waiting = queues.remove(me);
        }
        if (waiting != null) for (JsonObject f : waiting) send(me, f, true);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Set<WebSocket> set = online.get((String) conn.getAttachment());
        if (set != null) set.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String me = conn.getAttachment();
        User sender = api.user(me);
        if (sender == null) return;
        if (!text.trim().startsWith("{")) { // "objectID;createdAt": a message that came by push was received
            String[] p = text.trim().split(";");
            if (p.length == 2) synchronized (this) {
                List<JsonObject> q = queues.get(me);
                if (q != null) q.removeIf(f -> "message".equals(str(f, "type")) && p[0].equals(str(f, "from"))
                        && p[1].equals(str(f, "createdAt")));
            }
            return;
        }
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String type = str(m, "type"), to = str(m, "to");
        if (to == null) return;
        JsonElement createdAt = m.get("createdAt");
        if ("message".equals(type)) {
            JsonObject ack = new JsonObject();
            ack.addProperty("type", "status");
            ack.addProperty("objectID", to);
            ack.add("createdAt", createdAt);
            ack.addProperty("status", 2);
            conn.send(ack.toString());
            User dst = api.user(to);
            if (dst != null && dst.bans.containsKey(me)) return; // the recipient blocked the sender
            JsonObject out = new JsonObject();
            out.addProperty("type", "message");
            out.addProperty("from", me);
            out.addProperty("name", sender.name);
            out.add("createdAt", createdAt);
            out.add("content", m.get("content"));
            out.add("body", m.get("body"));
            out.add("zip", m.get("zip"));
            send(to, out, true);
        } else if ("status".equals(type)) {
            JsonObject out = new JsonObject();
            out.addProperty("type", "status");
            out.addProperty("objectID", me);
            out.add("createdAt", createdAt);
            out.add("status", m.get("status"));
            send(to, out, true);
        } else if ("call".equals(type)) {
            JsonObject out = new JsonObject();
            out.addProperty("type", "call");
            out.addProperty("from", me);
            out.addProperty("name", sender.name);
            out.add("event", m.get("event"));
            if (m.has("data")) out.add("data", m.get("data"));
            if (!send(to, out, false)) { // callee offline: the caller hears BYE from the callee
                User callee = api.user(to);
                JsonObject bye = new JsonObject();
                bye.addProperty("type", "call");
                bye.addProperty("from", to);
                bye.addProperty("name", callee == null ? "" : callee.name);
                bye.addProperty("event", "BYE");
                conn.send(bye.toString());
            }
        }
    }

    /** Sends to every open connection of the user; if none took it and keep is set, queues it. */
    private boolean send(String userId, JsonObject frame, boolean keep) {
        List<WebSocket> conns;
        synchronized (this) {
            conns = new ArrayList<>(online.getOrDefault(userId, Set.of()));
        }
        boolean sent = false;
        for (WebSocket c : conns) {
            try {
                if (c.isOpen()) { c.send(frame.toString()); sent = true; }
            } catch (WebsocketNotConnectedException ignored) {
            }
        }
        if (!sent && keep) synchronized (this) { queues.computeIfAbsent(userId, k -> new ArrayList<>()).add(frame); }
        return sent;
    }

    /** Frames waiting for a user who has not connected (tests: e.g. complaints to the support account). */
    synchronized List<String> queued(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : queues.getOrDefault(userId, List.of())) out.add(f.toString());
        return out;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) { startError = ex; started.countDown(); } else ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
