// Stand-in replacement for the app's backend, for tests and local runs: the in-memory records and
// the JSON shapes the app parses (db/beans, task/responses), plus multipart and contact-body decoding.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Model {
    private Model() {}

    static final SecureRandom RND = new SecureRandom();

    static final class User {
        String id, phone, cert, name = "", email = "", aboutMe = "", city = "", cityLat = "", cityLng = "", parent;
        long birthday;
        int isMale = 1, viewInSearch = 1, cash, galleryID, webrtcGalleryID, uaiGalleryID;
        Double lat, lng;
        JsonObject avatar;
        boolean confirmed;
        final List<JsonObject> gallery = new ArrayList<>(), webrtc = new ArrayList<>();
        final Map<String, Integer> bans = new LinkedHashMap<>();
    }

    static final class Group {
        int id, galleryID;
        String owner, name = "", description = "", website = "", phone = "";
        List<String> tags = new ArrayList<>();
        JsonObject avatar = emptyAvatar(), background = emptyAvatar();
        long created, lastMod;
        boolean draft = true;
        final List<JsonObject> gallery = new ArrayList<>();
        final Set<String> followers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id, created;
        String author;
        JsonObject comment;
    }

    static final class Tx {
        String id, src, dst, op, state;
        int amount;
        boolean deferred;
    }

    static final class Part {
        String filename, type;
        byte[] data;
    }

    // ---- JSON renderers ----
    static JsonObject emptyAvatar() { return avatar("", "", "", ""); }

    static JsonObject avatar(String host, String dirname, String filename, String ext) {
        JsonObject o = new JsonObject();
        o.addProperty("host", host);
        o.addProperty("dirname", dirname);
        o.addProperty("filename", filename);
        o.addProperty("extension", ext);
        return o;
    }

    /** User as db/beans/User.kt and UserRaw read it; email and cash only for the user himself. */
    static JsonObject user(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("objectID", u.id);
        o.addProperty("name", u.name);
        o.addProperty("aboutMe", u.aboutMe);
        o.addProperty("city", u.city);
        o.addProperty("cityLat", u.cityLat);
        o.addProperty("cityLng", u.cityLng);
        o.addProperty("birthday", u.birthday);
        o.addProperty("isMale", u.isMale);
        if (u.avatar != null) o.add("avatar", u.avatar.deepCopy());
        o.add("gallery", array(u.gallery));
        o.addProperty("galleryID", u.galleryID);
        o.addProperty("webrtcGalleryID", u.webrtcGalleryID);
        o.addProperty("UAIGalleryID", u.uaiGalleryID);
        if (u == viewer) {
            o.addProperty("email", u.email);
            o.addProperty("cash", u.cash);
        }
        return o;
    }

    static JsonObject group(Group g, User author, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", g.id);
        o.addProperty("name", g.name);
        o.addProperty("description", g.description);
        o.addProperty("created", g.created);
        o.addProperty("last_mod", g.lastMod);
        o.add("avatar", g.avatar.deepCopy());
        o.add("background", g.background.deepCopy());
        o.addProperty("website", g.website);
        o.addProperty("phone", g.phone);
        o.addProperty("galleryID", g.galleryID);
        o.addProperty("attr", "");
        o.addProperty("follower", g.followers.size());
        o.add("author", user(author, viewer));
        o.add("gallery", array(g.gallery));
        JsonArray tags = new JsonArray();
        g.tags.forEach(tags::add);
        o.add("tags", tags);
        return o;
    }

    static JsonObject comment(Comment c, User author, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", String.valueOf(c.id));
        o.addProperty("created", c.created);
        o.add("last_mod", null);
        o.add("author", user(author, viewer));
        o.add("comment", c.comment.deepCopy());
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(i.deepCopy()));
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double num(String s) {
        try { return s == null ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    // ---- helpers ----
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Phone as the app keys it: only letters, digits and '+' kept. */
    static String normPhone(String p) { return p == null ? "" : p.replaceAll("[^a-zA-Z0-9+]+", ""); }

    /** Same number: equal digits, or equal last 9 digits (local vs international form, e.g. 8029... / +37529...). */
    static boolean samePhone(String a, String b) {
        String x = a == null ? "" : a.replaceAll("[^0-9]+", ""), y = b == null ? "" : b.replaceAll("[^0-9]+", "");
        return !x.isEmpty() && (x.equals(y) || x.length() >= 9 && y.length() >= 9 && x.endsWith(y.substring(y.length() - 9)));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Reverses utils.EncryptionUtils: Base64 of AES/CBC/PKCS5Padding ciphertext, key = first 16 bytes
     * of SHA-256(cert), IV = 16 zero bytes.
     */
    static String decrypt(String base64, String cert) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(cert.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    /** The multipart part named "file", or null. */
    static Part filePart(Headers h, byte[] body) {
        String ct = h.getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r'; all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip CRLF after the delimiter
            int next = indexOf(all, delim, start);
            if (next < 0 || start > all.length) break;
            int hdrEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(all, start, hdrEnd - start, StandardCharsets.UTF_8);
            if (Pattern.compile("(?i)[;\\s]name=\"?file\"?(?=[;\\s]|$)").matcher(headers).find()) {
                Part p = new Part();
                p.data = Arrays.copyOfRange(all, hdrEnd + 4, next);
                Matcher m = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                p.filename = m.find() ? m.group(1) : "file";
                m = Pattern.compile("(?im)^content-type:\\s*([^\r\n;]+)").matcher(headers);
                p.type = m.find() ? m.group(1).trim() : null;
                return p;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String mimeOf(String ext, String fallback) {
        switch (ext.toLowerCase()) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mp3": return "audio/mpeg";
            case "txt": return "text/plain";
            case "pdf": return "application/pdf";
            default: return fallback == null ? "application/octet-stream" : fallback;
        }
    }
}
