// Stand-in replacement for the app's backend, for tests and local runs: routes every REST call of
// task/Swagger*.kt and entity/retrofit (files/groups in Media, payments/Places in Shop) and serves
// login, account, users, contacts and the ban list from in-memory state.
package stubs.server;

import static stubs.server.Model.num;
import static stubs.server.Model.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Model.Group;
import stubs.server.Model.User;

final class Api {
    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> byPhone = new HashMap<>(), sessions = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, String[]> pending = new HashMap<>(); // requestToken -> {phone, code, first-step token}
    private final Media media = new Media(users);
    private final Shop shop = new Shop(users);

    // ---- test helpers ----
    synchronized String lastCode(String phone) { return codes.get(Model.normPhone(phone)); }
    synchronized String userIdByPhone(String phone) { return byPhone.get(Model.normPhone(phone)); }
    synchronized int balance(String id) { return users.get(id).cash; }
    synchronized void giveCoins(String id, int coins) { users.get(id).cash += coins; }

    // ---- used by the websocket ----
    synchronized User authUser(String authorization) {
        String id = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", "").trim());
        return id == null ? null : users.get(id);
    }
    synchronized User user(String id) { return id == null ? null : users.get(id); }

    // ---- dispatch ----
    synchronized Resp handle(String method, String host, String path, Map<String, String> q, Headers h, byte[] raw) throws Exception {
        // Requests for the Google Maps host are answered locally by shop.places rather than by
        // Google's service.
        if (host.equals("maps.googleapis.com")) return shop.places(path, q);
        int u = path.indexOf("/" + Media.DIR);
        if ((method.equals("GET") || method.equals("HEAD")) && u >= 0) return media.serveFile(path.substring(u + 1));
        if (method.equals("GET") && path.startsWith("/checkout/")) return shop.checkout();
        JsonObject body = null;
        String text = new String(raw, StandardCharsets.UTF_8);
        if (text.trim().startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
        if (method.equals("POST") && path.equals("/login")) return login(h, body);
        User me = authUser(h.getFirst("Authorization"));
        if (me == null || !me.confirmed) return error(401, "Unauthorized", "missing or invalid session token");
        if (method.equals("POST") && path.equals("/logout")) {
            sessions.remove(h.getFirst("Authorization").replaceFirst("^Bearer ", "").trim());
            return ok();
        }
        if (method.equals("POST") && path.equals("/upload")) return media.upload(h, raw);
        String[] s = path.replaceFirst("^/api/v1/", "").split("/");
        String r = method + " " + String.join("/", s);
        String a = s.length > 1 ? s[s.length - 1] : null;
        if (r.equals("GET auth/checkauth")) return checkauth(me, q);
        if (r.equals("GET users/search")) return search(me, q);
        if (r.equals("POST users/gallery")) return media.galleryUpload(me, me.gallery, me.galleryID, h, raw);
        if (r.matches("GET users/[^/]+")) {
            User o = users.get(a);
            return o == null ? error(404, "not found", "no such user") : usersResp(List.of(Model.user(o, me)), 1);
        }
        if (r.equals("GET location")) return near(me, q);
        if (r.equals("PUT location")) {
            me.lat = body.get("lat").getAsDouble();
            me.lng = body.get("lng").getAsDouble();
            return ok();
        }
        if (r.equals("PUT account")) return editAccount(me, body);
        if (r.equals("POST account/settings")) {
            me.viewInSearch = body.get("viewInSearch").getAsInt() == 1 ? 1 : 0;
            return ok();
        }
        if (r.equals("POST account/avatar")) return media.avatarUpload(me, h, raw, null, "avatar");
        if (r.equals("POST notebooks")) return notebooks(me, text);
        if (r.matches("GET acl/blacklist/\\d+")) return banList(me); // the app's one page: chats and groups, told apart by category
        if (r.equals("POST acl/blacklist")) {
            String id = str(body, "objectID");
            if (!users.containsKey(id) || id.equals(me.id)) return error(404, "not found", "no such user");
            me.bans.put(id, body.get("category").getAsInt());
            return ok();
        }
        if (r.matches("DELETE acl/blacklist/\\d+/[^/]+")) {
            Integer cat = me.bans.get(a);
            if (cat == null || cat != Integer.parseInt(s[2])) return error(404, "not found", "not in the list");
            me.bans.remove(a);
            return ok();
        }
        if (r.equals("POST comments")) return media.bareUpload(h, raw);
        if (r.equals("POST webrtc/gallery")) return media.galleryUpload(me, me.webrtc, me.webrtcGalleryID, h, raw);
        if (r.matches("(PUT|DELETE) gallery/\\d+")) return media.galleryEdit(me, method, Integer.parseInt(a), body);
        if (r.startsWith("GET groups") || r.startsWith("PUT groups") || r.startsWith("POST groups")
                || r.startsWith("DELETE groups")) return media.groups(me, r, s, a, q, h, body, raw);
        if (r.equals("POST payment/transaction")) return shop.transaction(me, body);
        if (r.equals("POST payment/export")) return shop.export(me, body);
        if (r.equals("GET loyalty")) return shop.loyalty(me, me);
        if (r.matches("GET loyalty/[^/]+")) return users.containsKey(a) ? shop.loyalty(users.get(a), me) : error(404, "not found", "no such user");
        if (r.equals("POST loyalty")) return shop.acceptInvitation(me, body);
        return error(404, "not found", method + " " + path);
    }

    // ---- login ----
    private Resp login(Headers h, JsonObject b) {
        if (b == null) return error(400, "bad request", "JSON body expected");
        if (b.has("verificationCode")) {
            String[] p = pending.get(str(b, "requestToken"));
            String token = String.valueOf(h.getFirst("Authorization")).replaceFirst("^Bearer ", "").trim();
            if (p == null || !p[2].equals(token)) return error(401, "Unauthorized", "unknown login request");
            if (!p[1].equals(str(b, "verificationCode"))) return error(400, "wrong code", "verification code does not match");
            pending.remove(str(b, "requestToken"));
            User u = users.get(byPhone.get(p[0]));
            u.confirmed = true;
            String session = Model.hex(24);
            sessions.put(session, u.id);
            JsonObject o = base();
            o.addProperty("objectID", u.id);
            return withToken(json(200, o), session);
        }
        String phone = Model.normPhone(str(b, "phone"));
        if (phone.isEmpty()) return error(400, "bad request", "phone is required");
        User u = users.get(byPhone.get(phone));
        if (u == null) {
            u = new User();
            u.id = Model.hex(12);
            u.phone = phone;
            u.cert = Model.hex(16);
            u.galleryID = media.nextId();
            u.webrtcGalleryID = media.nextId();
            u.uaiGalleryID = media.nextId();
            users.put(u.id, u);
            byPhone.put(phone, u.id);
        }
        Double lat = num(str(b, "latitude")), lng = num(str(b, "longitude"));
        if (lat != null && lng != null) { u.lat = lat; u.lng = lng; }
        String code = String.format("%04d", Model.RND.nextInt(10000)), requestToken = Model.hex(16), token = Model.hex(24);
        pending.put(requestToken, new String[]{phone, code, token});
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        JsonObject o = base();
        o.addProperty("requestToken", requestToken);
        o.addProperty("cert", u.cert);
        o.addProperty("register", u.confirmed ? "" : "1");
        return withToken(json(200, o), token);
    }

    private static Resp withToken(Resp r, String token) {
        r.headers.put("Authorization", "Bearer " + token);
        r.headers.put("sessiontoken", token);
        return r;
    }

    // ---- account and users ----
    private Resp checkauth(User me, Map<String, String> q) {
        JsonObject data = new JsonObject();
        if ("true".equals(q.get("userInfo"))) data.add("user", Model.user(me, me));
        if ("true".equals(q.get("groupsInfo"))) {
            JsonArray a = new JsonArray();
            Group g = media.ownGroup(me);
            if (g != null && !g.draft) a.add(Model.group(g, me, me));
            data.add("groups", a);
        }
        if ("true".equals(q.get("settings"))) {
            JsonObject st = new JsonObject();
            st.addProperty("viewInSearch", me.viewInSearch);
            data.add("settings", st);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "auth");
        o.add("data", data);
        return json(200, o);
    }

    private Resp editAccount(User me, JsonObject b) {
        if (str(b, "name") != null) me.name = str(b, "name");
        if (str(b, "aboutMe") != null) me.aboutMe = str(b, "aboutMe");
        if (str(b, "email") != null) me.email = str(b, "email");
        if (str(b, "city") != null) me.city = str(b, "city");
        if (b.has("birthday") && !b.get("birthday").isJsonNull()) me.birthday = b.get("birthday").getAsLong();
        if (b.has("isMale") && !b.get("isMale").isJsonNull()) me.isMale = b.get("isMale").getAsInt();
        if (num(str(b, "lat")) != null && num(str(b, "lng")) != null) { me.cityLat = str(b, "lat"); me.cityLng = str(b, "lng"); }
        Double lat = num(str(b, "latitude")), lng = num(str(b, "longitude"));
        if (lat != null && lng != null) { me.lat = lat; me.lng = lng; }
        return ok();
    }

    /** Users a list never shows to me; viewInSearch (public search) only hides from users/search. */
    private boolean hidden(User me, User o, boolean search) {
        return o == me || !o.confirmed || search && o.viewInSearch != 1 || me.bans.containsKey(o.id) || o.bans.containsKey(me.id);
    }

    private Resp near(User me, Map<String, String> q) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) if (!hidden(me, o, false) && o.lat != null) list.add(o);
        if (me.lat != null) list.sort(Comparator.comparingDouble(o -> Model.km(me.lat, me.lng, o.lat, o.lng)));
        List<JsonObject> out = new ArrayList<>();
        for (User o : list.subList(0, Math.min(list.size(), limit(q, 50)))) {
            JsonObject j = Model.user(o, me);
            if (me.lat != null) j.addProperty("distance", Model.km(me.lat, me.lng, o.lat, o.lng));
            out.add(j);
        }
        return usersResp(out, list.size());
    }

    /** Every query pair must match the user's field of that name (substring, any case). */
    private Resp search(User me, Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (User o : users.values()) {
            if (hidden(me, o, true)) continue;
            JsonObject j = Model.user(o, me);
            j.addProperty("phone", o.phone);
            boolean match = true;
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (e.getKey().equals("limit") || e.getKey().equals("offset")) continue;
                String v = str(j, e.getKey());
                if (v == null || !v.toLowerCase().contains(e.getValue().toLowerCase())) { match = false; break; }
            }
            j.remove("phone");
            if (match) found.add(j);
        }
        int from = Math.min(found.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
        return usersResp(found.subList(from, Math.min(found.size(), from + limit(q, 50))), found.size());
    }

    static int limit(Map<String, String> q, int def) {
        int l = Integer.parseInt(q.getOrDefault("limit", "0"));
        return l > 0 ? l : def;
    }

    static Resp usersResp(List<JsonObject> list, int total) {
        JsonObject d = new JsonObject();
        d.add("data", Model.array(list));
        d.addProperty("found_rows", total);
        JsonObject o = base();
        o.add("users", d);
        return json(200, o);
    }

    /** Contacts: which posted phones belong to users; keyed by the user's objectID. */
    private Resp notebooks(User me, String text) {
        JsonObject phones;
        try {
            phones = JsonParser.parseString(Model.decrypt(text, me.cert)).getAsJsonObject().getAsJsonObject("phones");
        } catch (Exception e) {
            return error(400, "bad request", "body does not decrypt with this user's cert");
        }
        JsonObject contacts = new JsonObject();
        for (Map.Entry<String, JsonElement> e : phones.entrySet()) {
            for (User o : users.values()) {
                if (o == me || !o.confirmed || !Model.samePhone(o.phone, e.getKey())) continue;
                JsonObject c = new JsonObject();
                c.addProperty("name", str(e.getValue().getAsJsonObject(), "name"));
                c.add("user", Model.user(o, me));
                contacts.add(o.id, c);
            }
        }
        JsonObject o = base();
        o.add("contacts", contacts);
        return json(200, o);
    }

    private Resp banList(User me) {
        List<JsonObject> list = new ArrayList<>();
        me.bans.forEach((id, cat) -> {
            JsonObject j = Model.user(users.get(id), me);
            j.addProperty("category", cat);
            list.add(j);
        });
        JsonObject o = base();
        o.add("data", Model.array(list));
        o.addProperty("found_rows", list.size());
        return json(200, o);
    }

    // ---- responses ----
    static JsonObject base() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("status", "OK");
        o.addProperty("mess", "OK");
        return o;
    }

    static Resp ok() { return json(200, base()); }

    static Resp json(int code, JsonObject o) {
        return new Resp(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject errorBody(int code, String message, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", code == 401 ? "noauth" : "error");
        o.addProperty("mess", message);
        o.addProperty("message", message);
        o.addProperty("error", error);
        return o;
    }

    static Resp error(int code, String message, String error) { return json(code, errorBody(code, message, error)); }
}
