// Stand-in replacement for the app's backend, for tests and local runs: stored files (upload and
// GET on the file host), user/chat/group galleries, avatars and groups with their comments.
package stubs.server;

import static stubs.server.Api.base;
import static stubs.server.Api.error;
import static stubs.server.Api.json;
import static stubs.server.Api.limit;
import static stubs.server.Api.ok;
import static stubs.server.Model.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Api.Resp;
import stubs.server.Model.Comment;
import stubs.server.Model.Group;
import stubs.server.Model.Part;
import stubs.server.Model.User;

/** Called under the Api lock only. */
final class Media {
    static final String FILE_HOST = "files.api.backend.example";
    /**
     * Every stored file lives at https://FILE_HOST/ufs/<random>/<name>.<ext>. A GET finds the "ufs/"
     * segment anywhere in the path, so a resize segment before it (https://host/200x200/ufs/...) or
     * a doubled slash serves the same file.
     */
    static final String DIR = "ufs/";
    static final int PAGE = 25;

    private final Map<String, User> users;
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private int nextId = 1;
    private long nextComment = 1;

    Media(Map<String, User> users) { this.users = users; }

    int nextId() { return nextId++; }

    // ---- files and galleries ----
    /** Stores the multipart "file" part; dirname gets a leading "/" for callers that join host+dirname. */
    private JsonObject store(Part p, String lead) {
        String name = p.filename.replaceAll("[^A-Za-z0-9_.-]", "_");
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot + 1).toLowerCase() : "bin", base = dot > 0 ? name.substring(0, dot) : name;
        if (base.isEmpty()) base = "file";
        String dir = DIR + Model.hex(8) + "/", key = dir + base + "." + ext;
        files.put(key, p.data);
        fileTypes.put(key, Model.mimeOf(ext, p.type));
        JsonObject o = Model.avatar(FILE_HOST, lead + dir, base, ext);
        o.addProperty("url", "https://" + FILE_HOST + "/" + key);
        return o;
    }

    Resp serveFile(String key) {
        byte[] data = files.get(key);
        return data == null ? error(404, "not found", "no such file") : new Resp(200, fileTypes.get(key), data);
    }

    /** POST /upload: {files:[FileData]}, read by BodyFile as protocol://host + dirname + filename.ext. */
    Resp upload(Headers h, byte[] raw) {
        Part p = Model.filePart(h, raw);
        if (p == null) return error(400, "bad request", "multipart part 'file' expected");
        JsonObject f = store(p, "/");
        String mime = Model.mimeOf(f.get("extension").getAsString(), p.type);
        f.addProperty("file", p.filename);
        f.addProperty("mimeType", mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video"
                : mime.startsWith("audio/") ? "audio" : "file");
        f.addProperty("code", 200);
        f.addProperty("filesize", p.data.length);
        f.addProperty("date", System.currentTimeMillis() / 1000);
        JsonArray protocols = new JsonArray();
        protocols.add("https");
        f.add("allowProtocol", protocols);
        JsonArray list = new JsonArray();
        list.add(f);
        JsonObject o = base();
        o.add("files", list);
        return json(200, o);
    }

    /** POST /api/v1/comments: bare host/dirname/filename/extension, joined by GroupSender as host + dirname... */
    Resp bareUpload(Headers h, byte[] raw) {
        Part p = Model.filePart(h, raw);
        if (p == null) return error(400, "bad request", "multipart part 'file' expected");
        JsonObject o = store(p, "/");
        o.addProperty("status", "OK");
        o.addProperty("mime", "image");
        return json(200, o);
    }

    Resp galleryUpload(User me, List<JsonObject> gallery, int albumID, Headers h, byte[] raw) {
        Part p = Model.filePart(h, raw);
        if (p == null) return error(400, "bad request", "multipart part 'file' expected");
        JsonObject item = store(p, "");
        item.remove("url");
        item.addProperty("ID", nextId());
        item.addProperty("albumID", String.valueOf(albumID));
        item.addProperty("title", "");
        item.addProperty("small_description", "");
        item.addProperty("description", "");
        item.addProperty("last_mod", System.currentTimeMillis() / 1000);
        item.addProperty("copyright", "");
        item.addProperty("hash", Model.sha1(p.data));
        item.addProperty("to", me.id);
        item.addProperty("mime", "image");
        gallery.add(item);
        JsonObject o = item.deepCopy();
        o.addProperty("status", "OK");
        return json(200, o);
    }

    Resp avatarUpload(User me, Headers h, byte[] raw, Group g, String field) {
        Part p = Model.filePart(h, raw);
        if (p == null) return error(400, "bad request", "multipart part 'file' expected");
        JsonObject f = store(p, "");
        JsonObject av = Model.avatar(FILE_HOST, f.get("dirname").getAsString(), f.get("filename").getAsString(),
                f.get("extension").getAsString());
        if (g == null) me.avatar = av;
        else if (field.equals("avatar")) g.avatar = av;
        else g.background = av;
        JsonObject o = av.deepCopy();
        o.addProperty("status", "OK");
        o.add(field, av.deepCopy());
        return json(200, o);
    }

    Resp galleryEdit(User me, String method, int id, JsonObject b) {
        Group g = ownGroup(me);
        List<List<JsonObject>> lists = new ArrayList<>(List.of(me.gallery, me.webrtc));
        if (g != null && method.equals("PUT")) lists.add(g.gallery);
        for (List<JsonObject> l : lists)
            for (JsonObject item : l)
                if (item.get("ID").getAsInt() == id) {
                    if (method.equals("DELETE")) l.remove(item);
                    else {
                        item.addProperty("small_description", str(b, "small_description"));
                        item.addProperty("last_mod", System.currentTimeMillis() / 1000);
                    }
                    return ok();
                }
        return error(404, "not found", "no such gallery item");
    }

    // ---- groups ----
    Group ownGroup(User me) {
        for (Group g : groups.values()) if (g.owner.equals(me.id)) return g;
        return null;
    }

    Group ownOrDraft(User me) {
        Group g = ownGroup(me);
        if (g != null) return g;
        g = new Group();
        g.id = nextId();
        g.galleryID = nextId();
        g.owner = me.id;
        g.created = g.lastMod = System.currentTimeMillis() / 1000;
        groups.put(g.id, g);
        return g;
    }

    Resp groups(User me, String r, String[] s, String a, Map<String, String> q, Headers h, JsonObject b, byte[] raw) {
        Group own = ownGroup(me);
        switch (r) {
            case "GET groups": return groupList(me, q);
            case "PUT groups": {
                JsonObject in = b.getAsJsonObject("group");
                if (str(in, "name") == null || str(in, "name").isBlank()) return error(422, "bad request", "name is required");
                Group g = ownOrDraft(me);
                g.name = str(in, "name");
                g.description = String.valueOf(str(in, "description"));
                g.website = String.valueOf(str(in, "website"));
                g.phone = String.valueOf(str(in, "phone"));
                g.tags = new ArrayList<>();
                if (in.has("tags")) in.getAsJsonArray("tags").forEach(t -> g.tags.add(t.getAsString()));
                g.draft = false;
                g.lastMod = System.currentTimeMillis() / 1000;
                JsonObject o = base();
                o.addProperty("ID", g.id);
                return json(200, o);
            }
            case "POST groups/tmp": ownOrDraft(me); return ok();
            case "DELETE groups":
                if (own == null) return error(404, "not found", "you have no group");
                groups.remove(own.id);
                return ok();
            case "POST groups/avatar": return avatarUpload(me, h, raw, ownOrDraft(me), "avatar");
            case "POST groups/background": return avatarUpload(me, h, raw, ownOrDraft(me), "background");
            case "POST groups/gallery": {
                Group g = ownOrDraft(me);
                return galleryUpload(me, g.gallery, g.galleryID, h, raw);
            }
            default:
        }
        if (r.matches("DELETE groups/gallery/\\d+")) {
            if (own != null && own.gallery.removeIf(i -> i.get("ID").getAsInt() == Integer.parseInt(a))) return ok();
            return error(404, "not found", "no such gallery item");
        }
        Group g = s.length > 2 && s[2].matches("\\d+") ? groups.get(Integer.parseInt(s[2]))
                : s.length == 2 && a.matches("\\d+") ? groups.get(Integer.parseInt(a)) : null;
        if (g == null || g.draft) return error(404, "not found", "no such group");
        if (r.matches("GET groups/\\d+")) {
            JsonObject o = base();
            o.add("data", Model.group(g, users.get(g.owner), me));
            return json(200, o);
        }
        if (r.matches("POST groups/subscribe/\\d+")) { g.followers.add(me.id); return ok(); }
        if (r.matches("DELETE groups/subscribe/\\d+")) { g.followers.remove(me.id); return ok(); }
        if (r.matches("POST groups/comments/\\d+")) {
            Comment c = new Comment();
            c.id = nextComment++;
            c.created = System.currentTimeMillis();
            c.author = me.id;
            c.comment = b.getAsJsonObject("comment");
            g.comments.add(c);
            return ok();
        }
        if (r.matches("DELETE groups/comments/\\d+/\\d+")) {
            long id = Long.parseLong(a);
            for (Comment c : g.comments)
                if (c.id == id) {
                    if (!c.author.equals(me.id) && !g.owner.equals(me.id)) return error(400, "not allowed", "not your comment");
                    g.comments.remove(c);
                    return ok();
                }
            return error(404, "not found", "no such comment");
        }
        if (r.matches("GET groups/comments/\\d+")) {
            long before = q.containsKey("beforeID") ? Long.parseLong(q.get("beforeID")) : Long.MAX_VALUE;
            JsonArray out = new JsonArray();
            for (int i = g.comments.size() - 1; i >= 0 && out.size() < limit(q, PAGE); i--) {
                Comment c = g.comments.get(i);
                if (c.id < before) out.add(Model.comment(c, users.get(c.author), me));
            }
            JsonObject o = base();
            o.add("comments", out);
            return json(200, o);
        }
        return error(404, "not found", r);
    }

    Resp groupList(User me, Map<String, String> q) {
        String text = q.get("q");
        boolean signed = "true".equals(q.get("signed"));
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.draft) continue;
            if (text != null) {
                String t = text.toLowerCase();
                if (!(g.name + " " + g.description + " " + String.join(" ", g.tags)).toLowerCase().contains(t)
                        && !String.valueOf(g.id).equals(text)) continue;
            } else if (signed && !g.followers.contains(me.id)) continue;
            list.add(Model.group(g, users.get(g.owner), me));
        }
        int from = Math.min(list.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
        // an explicit limit is honoured as sent, so limit=0 gives an empty page
        int size = Integer.parseInt(q.getOrDefault("limit", String.valueOf(PAGE)));
        List<JsonObject> page = text != null ? list : list.subList(from, Math.min(list.size(), from + Math.max(0, size)));
        JsonObject o = base();
        o.add("data", Model.array(page));
        o.addProperty("found_rows", list.size());
        return json(200, o);
    }
}
